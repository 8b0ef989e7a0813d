// Stand-in for Forge's RenderGuiEvent: posted around the drawing of the in-game HUD (the console host has none).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Before and after the HUD is drawn. */
public class RenderGuiEvent extends Event {
    /** Before. */
    public static class Pre extends RenderGuiEvent {}

    /** After. */
    public static class Post extends RenderGuiEvent {}
}
