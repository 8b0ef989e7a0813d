// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Style: the colour, flags and events of chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An immutable style; a null field means "not set" (inherited, and left out of the JSON). */
public final class Style {
    static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

    final ChatFormatting color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final Boolean strikethrough;
    final Boolean obfuscated;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined,
            Boolean strikethrough, Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withColor(ChatFormatting): a format that is not a colour clears the colour, as in vanilla. */
    public Style m_131140_(ChatFormatting format) {
        ChatFormatting c = format != null && format.m_126665_() != null ? format : null;
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** withBold. */
    public Style m_131136_(Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** withUnderlined. */
    public Style m_131162_(Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** withClickEvent. */
    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent);
    }

    /** withHoverEvent. */
    public Style m_131144_(HoverEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event);
    }

    /** Vanilla's applyFormat: a colour sets the colour, a format turns its flag on, RESET gives the empty style. */
    Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent);
            case BOLD -> m_131136_(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent);
            case UNDERLINE -> m_131162_(true);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case RESET -> EMPTY;
            default -> m_131140_(f);
        };
    }
}
