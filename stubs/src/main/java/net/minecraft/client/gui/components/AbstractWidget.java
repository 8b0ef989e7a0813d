// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget: a box on a screen that draws and takes input.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget: position, size, a message, active and visible flags, focus and a tooltip. A left click inside
 * an active, visible widget goes to {@link #m_5716_}; the other inputs are not taken unless a subclass does.
 */
public abstract class AbstractWidget {
    private int x, y;
    protected int width, height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    // ---- drawing ----

    /** render: the widget, then its tooltip while the mouse is over it. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        if (!f_93624_) return;
        m_87963_(g, mouseX, mouseY, partialTicks);
        if (tooltip != null && m_5953_(mouseX, mouseY)) {
            Font font = font();
            List<Component> lines = new ArrayList<>();
            font.m_92923_(tooltip.message(), 170).forEach(l -> lines.add(Component.m_237113_(plain(l))));
            g.m_280666_(font, lines, mouseX, mouseY);
        }
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTicks);

    /** The client's font, as vanilla widgets use it. */
    protected static Font font() { return Minecraft.m_91087_().f_91062_; }

    private static String plain(net.minecraft.util.FormattedCharSequence line) {
        StringBuilder sb = new StringBuilder();
        line.m_13731_((i, s, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }

    // ---- input ----

    /** mouseClicked: a left click inside an active, visible widget is taken. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !m_93680_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {}

    /** clicked: active, visible and inside. */
    protected boolean m_93680_(double mouseX, double mouseY) { return m_5953_(mouseX, mouseY); }

    /** isMouseOver: active, visible and inside. */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    /** keyPressed */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    /** charTyped */
    public boolean m_5534_(char c, int modifiers) { return false; }

    /** setFocused */
    public void m_93692_(boolean focused) { this.focused = focused; }

    /** isFocused */
    public boolean m_93696_() { return focused; }

    // ---- properties ----

    /** getX */
    public int m_252754_() { return x; }
    /** getY */
    public int m_252907_() { return y; }
    /** getWidth */
    public int m_5711_() { return width; }
    /** getHeight */
    public int m_93694_() { return height; }
    /** getMessage */
    public Component m_6035_() { return message; }
    /** setMessage */
    public void m_93666_(Component message) { this.message = message; }
    /** setTooltip */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
}
