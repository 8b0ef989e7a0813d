// Stand-in for Forge's ExtendedButton: a Button built straight from its bounds, label and action.
package net.minecraftforge.client.gui.widget;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A button with a public constructor and the default narration. */
public class ExtendedButton extends Button {
    public ExtendedButton(int x, int y, int width, int height, Component message, Button.OnPress handler) {
        super(x, y, width, height, message, handler, Button.f_252438_);
    }
}
