// Stand-in for Mojang Brigadier's com.mojang.brigadier.suggestion.Suggestion: one completion text.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

/** A suggested text, with an optional tooltip. */
public class Suggestion {
    private final String text;
    private final Message tooltip;

    public Suggestion(String text, Message tooltip) {
        this.text = text;
        this.tooltip = tooltip;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    @Override
    public String toString() {
        return text;
    }
}
