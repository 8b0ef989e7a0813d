// Stand-in for Forge's FMLCommonSetupEvent (mod bus).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once mods are constructed. */
public class FMLCommonSetupEvent extends Event {
    /** Runs the work now: the stand-in loads on one thread. */
    public void enqueueWork(Runnable work) { work.run(); }
}
