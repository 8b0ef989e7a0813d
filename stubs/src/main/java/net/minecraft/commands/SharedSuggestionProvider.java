// Stand-in for Minecraft 1.20.1's SharedSuggestionProvider: offers the matching words of a list.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Suggestion helpers. */
public interface SharedSuggestionProvider {
    /** suggest: every word that starts with what has been typed. */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> words, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Prefix only; vanilla also matches after underscores.
        for (String w : words) if (w.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(w);
        return builder.buildFuture();
    }
}
