// Stand-in for Forge's IEventBus: register listeners, post events.
package net.minecraftforge.eventbus.api;

/** An event bus. */
public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);
    /** Posts the event; true when it ended cancelled. */
    boolean post(Event event);
}
