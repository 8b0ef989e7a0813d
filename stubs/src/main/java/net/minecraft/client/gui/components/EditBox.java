// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox: a one-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

/**
 * A text field with a maximum length (32 by default). While focused (a click focuses it) it takes typed
 * characters and Backspace at the end of its value, and tells its responder every change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength: a longer value is cut. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) changed(value.substring(0, length));
    }

    /** setValue: cut to the maximum length. */
    public void m_94144_(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** setResponder: told the new value on every change. */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    private void changed(String v) {
        value = v;
        if (responder != null) responder.accept(v);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || !f_93624_) return false;
        // What vanilla lets into chat: no section sign, no control characters.
        if (c != '\u00a7' && c >= ' ' && c != 127 && value.length() < maxLength) changed(value + c);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93624_ || keyCode != 259) return false;
        if (!value.isEmpty()) changed(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    /** A black box, white-framed while focused, showing the end of the value that fits and a caret. */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        String shown = value;
        while (font.m_92895_(shown) > width - 8) shown = shown.substring(1);
        int ty = y + (height - 8) / 2;
        int end = g.m_280488_(font, shown, x + 4, ty, 0xE0E0E0);
        if (m_93696_()) g.m_280509_(end, ty - 1, end + 1, ty + 9, 0xFFD0D0D0);
    }
}
