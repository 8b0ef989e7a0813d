// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Tooltip: the text a widget shows on hover.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A hover text. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    /** create */
    public static Tooltip m_257550_(Component message) { return new Tooltip(message); }

    /** The hover text. */
    public Component message() { return message; }
}
