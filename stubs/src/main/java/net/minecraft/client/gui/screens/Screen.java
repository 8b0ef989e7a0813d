// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen: a menu with a title, a size and widgets.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * A screen. {@code Minecraft.setScreen} lays it out through {@link #m_6575_}, which builds its widgets in
 * {@link #m_7856_}. A click goes to the first widget that takes it, which then has the focus; keys and
 * typed characters go to the focused widget, except Escape, which closes the screen.
 */
public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** The widgets, in the order they were added (for the host). */
    public List<AbstractWidget> widgets() { return Collections.unmodifiableList(widgets); }

    // ---- life cycle ----

    /** init(minecraft, width, height): takes the client's font and size, then builds the widgets afresh. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Init.Post(this));
    }

    /** init: adds the widgets. */
    protected void m_7856_() {}

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        focus(null);
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() { widgets.clear(); }

    /** tick */
    public void m_86600_() {}

    /** removed: the screen was replaced or closed. */
    public void m_7861_() {}

    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** shouldCloseOnEsc */
    public boolean m_6913_() { return true; }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** hasShiftDown: the sneak key is Shift, so the local player sneaking. */
    public static boolean m_96638_() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.f_91074_ != null && mc.f_91074_.m_6144_();
    }

    // ---- drawing ----

    /** render: the widgets, in order. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        for (AbstractWidget w : List.copyOf(widgets)) w.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    /** renderBackground: the dimmed world behind a menu. */
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    // ---- input ----

    /** mouseClicked: the first widget that takes the click gets the focus. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.m_6375_(mouseX, mouseY, button)) {
                focus(w);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    /** mouseReleased: ends a drag; the widget under the mouse may take it. */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        return at(mouseX, mouseY).filter(w -> w.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    /** mouseDragged: to the focused widget while a left drag is on. */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled: to the widget under the mouse. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return at(mouseX, mouseY).filter(w -> w.m_6050_(mouseX, mouseY, delta)).isPresent();
    }

    /** keyPressed: Escape (256) closes when allowed; other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped: to the focused widget. */
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    private Optional<AbstractWidget> at(double mouseX, double mouseY) {
        for (AbstractWidget w : widgets) if (w.m_5953_(mouseX, mouseY)) return Optional.of(w);
        return Optional.empty();
    }

    private void focus(AbstractWidget w) {
        if (focused != null && focused != w) focused.m_93692_(false);
        focused = w;
        if (w != null) w.m_93692_(true);
    }
}
