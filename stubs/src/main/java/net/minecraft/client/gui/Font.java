// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font: measures and wraps text for a fixed-width font.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's font, fixed-width: every character is 6 px wide and a line 9 px tall. A "§x" formatting
 * code takes no room. {@link GuiGraphics} draws with the same metrics.
 */
public class Font {
    /** Width of one character in GUI pixels. */
    static final int ADVANCE = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        if (text == null) return 0;
        String s = strip(text);
        return s.codePointCount(0, s.length()) * ADVANCE;
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(plain(text));
    }

    /** plainSubstrByWidth: the longest start of {@code text} that fits in {@code maxWidth}. */
    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, fit(text, 0, maxWidth));
    }

    /**
     * split: the text broken into lines of at most {@code maxWidth}, at spaces where it can and at
     * "\n" always. The formatting codes in force at a break are repeated at the start of the next line.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String carry = "";
        for (String para : text.getString().split("\n", -1)) {
            int start = 0;
            do {
                int end = fit(para, start, maxWidth);
                int next = end;
                if (end < para.length()) {
                    int space = para.lastIndexOf(' ', end);
                    if (space > start) { end = space; next = space + 1; }
                    else if (end == start) next = end = start + Character.charCount(para.codePointAt(start));
                }
                String line = carry + para.substring(start, end);
                lines.add(FormattedCharSequence.m_13714_(line, null));
                carry = codesInForce(line);
                start = next;
            } while (start < para.length());
        }
        return lines;
    }

    // ---- helpers shared with GuiGraphics ----

    /** The text without its "§x" codes. */
    static String strip(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /** The characters of a sequence as a string. */
    static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.m_13731_((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }

    /** Index after the longest run of {@code text} from {@code start} that fits in {@code maxWidth}. */
    private static int fit(String text, int start, int maxWidth) {
        int i = start, w = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) { i += 2; continue; }
            if (w + ADVANCE > maxWidth) break;
            w += ADVANCE;
            i += Character.charCount(text.codePointAt(i));
        }
        return i;
    }

    /** The codes still in force at the end of {@code line}: the last colour and the formats after it. */
    private static String codesInForce(String line) {
        String codes = "";
        for (int i = 0; i + 1 < line.length(); i++) {
            if (line.charAt(i) != '\u00a7') continue;
            char c = Character.toLowerCase(line.charAt(++i));
            if (c == 'r') codes = "";
            else if (Character.digit(c, 16) >= 0) codes = "\u00a7" + c;
            else codes += "\u00a7" + c;
        }
        return codes;
    }
}
