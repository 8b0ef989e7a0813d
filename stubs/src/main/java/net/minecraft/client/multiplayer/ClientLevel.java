// Stand-in for Minecraft 1.20.1's ClientLevel: the client's view of the level (client side, no blocks of its own here).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The level as a client sees it. */
public class ClientLevel extends Level {
    public ClientLevel() { super(true); }
}
