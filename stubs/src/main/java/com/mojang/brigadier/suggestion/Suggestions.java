// Stand-in for Mojang Brigadier's com.mojang.brigadier.suggestion.Suggestions: a list of completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions a SuggestionsBuilder collected, in order. */
public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = List.copyOf(suggestions);
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    @Override
    public String toString() {
        return suggestions.toString();
    }
}
