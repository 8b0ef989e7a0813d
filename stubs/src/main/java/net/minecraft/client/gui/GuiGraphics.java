// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: draws a screen headlessly into a Java2D image.
package net.minecraft.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Draws into an ARGB {@link BufferedImage} of the screen's size (one pixel per GUI pixel): fills, outlines,
 * scissor clips and text in a fixed-width AWT font, 6 px a character as {@link Font} measures it. Textures
 * are not loaded: an image or an item is drawn as a placeholder box. Every string drawn inside the clip is
 * also recorded, in order and without its "§x" codes (whose colours are used for the drawing).
 */
public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();

    /** A blank (transparent) canvas of {@code width} x {@code height} GUI pixels. */
    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(AWT_FONT);
    }

    /** What has been drawn so far. */
    public BufferedImage image() { return image; }

    /** The strings drawn so far, in order, without formatting codes. */
    public List<String> drawnText() { return drawn; }

    // ---- shapes ----

    /** fill: the rectangle between the corners, colour ARGB (alpha 0 draws nothing). */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** renderOutline: a one-pixel frame just inside the box. */
    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** enableScissor: later drawing is clipped to the box (inside any clip already on). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        g.setClip(r);
    }

    /** disableScissor: back to the clip before the last enableScissor. */
    public void m_280618_() {
        scissors.pop();
        g.setClip(scissors.peek());
    }

    /**
     * blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight): textures are
     * not loaded, so a crossed placeholder box of the drawn size.
     */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        m_280509_(x, y, x + width, y + height, 0xFF30303C);
        g.setColor(new Color(0xFF60607A, true));
        g.drawLine(x, y, x + width - 1, y + height - 1);
        g.drawLine(x, y + height - 1, x + width - 1, y);
        m_280637_(x, y, width, height, 0xFF8080A0);
    }

    /** renderItem: a 16x16 placeholder slot. */
    public void m_280480_(ItemStack stack, int x, int y) {
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
        m_280637_(x + 1, y + 1, 14, 14, 0xFF373737);
    }

    // ---- text ----

    /** drawString(font, text, x, y, color): with shadow; returns the x after the text. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    /** drawString(font, text, x, y, color, shadow): returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        Rectangle clip = scissors.peek();
        String plain = Font.strip(text);
        if (!plain.isBlank() && (clip == null || (y + font.f_92710_ > clip.y && y < clip.y + clip.height))) drawn.add(plain);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) run(text, x + 1, y + 1, color, true);
        run(text, x, y, color, false);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString(font, line, x, y, color): with shadow. */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280056_(font, Font.plain(text), x, y, color, true);
    }

    /** drawString(font, line, x, y, color, shadow). */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, Font.plain(text), x, y, color, shadow);
    }

    /** drawCenteredString(font, text, centreX, y, color): with shadow. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    /** drawCenteredString(font, line, centreX, y, color): with shadow. */
    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        m_280137_(font, Font.plain(text), x, y, color);
    }

    /** renderComponentTooltip: the lines in a dark box below and right of the mouse. */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component c : lines) w = Math.max(w, font.m_92895_(c.getString()));
        int x = mouseX + 12, y = mouseY - 12, h = lines.size() * 10 - 2;
        m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        m_280637_(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) m_280488_(font, lines.get(i).getString(), x, y + i * 10, 0xFFFFFFFF);
    }

    /** Draws the characters 6 px apart, switching colour at each "§x" code; a shadow is the colour at a quarter. */
    private void run(String text, int x, int y, int color, boolean shadow) {
        int current = color;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp == '\u00a7' && i + 1 < text.length()) {
                current = codeColor(Character.toLowerCase(text.charAt(i + 1)), current, color);
                i += 2;
                continue;
            }
            int c = shadow ? (current & 0xFF000000) | ((current & 0xFCFCFC) >> 2) : current;
            g.setColor(new Color(c, true));
            g.drawString(new String(Character.toChars(cp)), x, y + 7);
            x += Font.ADVANCE;
            i += Character.charCount(cp);
        }
    }

    /** The colour after code {@code c}: a colour code's colour, the base for reset, unchanged for a format. */
    private static int codeColor(char c, int current, int base) {
        if (c == 'r') return base;
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.toString().charAt(1) == c && f.m_126665_() != null) return (base & 0xFF000000) | f.m_126665_();
        }
        return current;
    }
}
