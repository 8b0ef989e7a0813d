// Stand-in for Forge's LevelEvent and its Load event.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** An event about a level. */
public class LevelEvent extends Event {
    private final Level level;

    public LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    /** Posted when the server has loaded a level. */
    public static class Load extends LevelEvent {
        public Load(Level level) { super(level); }
    }
}
