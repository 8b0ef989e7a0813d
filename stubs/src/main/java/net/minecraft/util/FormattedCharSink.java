// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSink: what a FormattedCharSequence feeds.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Takes one code point of formatted text; returning false stops the feed. */
@FunctionalInterface
public interface FormattedCharSink {
    /** accept(index, style, codePoint) */
    boolean m_6411_(int index, Style style, int codePoint);
}
