// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence: a line of text fed character by character.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/**
 * Text handed out one code point at a time, as Font.split returns its lines. Legacy "§x" codes stay in
 * the characters here (the stand-in's styles are not read back), so drawing the line still colours it.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    /** accept: feeds each code point to the sink until it returns false; false if it stopped early. */
    boolean m_13731_(FormattedCharSink sink);

    /** forward: the code points of {@code text}, each with {@code style}. */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                if (!sink.m_6411_(i, style, text.codePointAt(i))) return false;
            }
            return true;
        };
    }
}
