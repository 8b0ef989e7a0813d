// Stand-in for Forge's FMLClientSetupEvent (mod bus, client).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus on the client after common setup. */
public class FMLClientSetupEvent extends Event {
    /** Runs the work now: the stand-in loads on one thread. */
    public void enqueueWork(Runnable work) { work.run(); }
}
