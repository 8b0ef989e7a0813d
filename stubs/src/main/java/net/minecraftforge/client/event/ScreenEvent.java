// Stand-in for Forge's ScreenEvent: posted when a screen is laid out.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

/** Events of a screen. */
public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    /** A screen's init. */
    public static class Init extends ScreenEvent {
        public Init(Screen screen) { super(screen); }

        /** After the screen built its widgets. */
        public static class Post extends Init {
            public Post(Screen screen) { super(screen); }
        }
    }
}
