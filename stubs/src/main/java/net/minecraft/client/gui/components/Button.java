// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button: a labelled box that runs an action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import java.util.function.Supplier;

/** A push button: a click, Enter or Space while focused runs its {@link OnPress}. */
public class Button extends AbstractWidget {
    /** DEFAULT_NARRATION */
    public static final CreateNarration f_252438_ = Supplier::get;

    /** onPress */
    protected final OnPress f_93717_;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    /** onPress */
    public void m_5691_() { f_93717_.m_93750_(this); }

    @Override
    public void m_5716_(double mouseX, double mouseY) { m_5691_(); }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_ || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        m_5691_();
        return true;
    }

    /** A grey box, lighter under the mouse and dark when inactive, with the label centred. */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + width, y + height, !f_93623_ ? 0xFF2C2C2C : m_5953_(mouseX, mouseY) ? 0xFF7A84B0 : 0xFF6F6F6F);
        g.m_280637_(x, y, width, height, 0xFF000000);
        String label = font().m_92834_(m_6035_().getString(), Math.max(0, width - 4));
        g.m_280137_(font(), label, x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    /** What a press does. */
    public interface OnPress {
        /** onPress */
        void m_93750_(Button button);
    }

    /** Makes the narration of a button from its default one. */
    public interface CreateNarration {
        /** createNarrationMessage */
        MutableComponent m_253229_(Supplier<MutableComponent> defaultNarration);
    }

    /** Builds a button; 150x20 at 0,0 unless told otherwise. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        /** pos */
        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }

        /** size */
        public Builder m_253046_(int width, int height) { this.width = width; this.height = height; return this; }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) { return m_252794_(x, y).m_253046_(width, height); }

        /** build */
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress, f_252438_); }
    }
}
