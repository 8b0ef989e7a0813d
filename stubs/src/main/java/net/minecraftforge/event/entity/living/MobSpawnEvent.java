// Stand-in for Forge's MobSpawnEvent: a mob about to spawn, its spot checked, then finalized.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

/** A spawn of a mob at a spot. */
public class MobSpawnEvent extends LivingEvent {
    private final Level level;
    private final double x, y, z;

    public MobSpawnEvent(Mob mob, Level level, double x, double y, double z) {
        super(mob);
        this.level = level;
        this.x = x; this.y = y; this.z = z;
    }

    @Override public Mob getEntity() { return (Mob) super.getEntity(); }
    public Level getLevel() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /** Whether the spot may take the mob: DENY refuses it, DEFAULT leaves it to the game. */
    public static class PositionCheck extends MobSpawnEvent {
        public PositionCheck(Mob mob, Level level, double x, double y, double z) { super(mob, level, x, y, z); }
    }

    /** The mob is about to be added; a cancelled spawn never joins the level. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, Level level, double x, double y, double z) { super(mob, level, x, y, z); }

        public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
        public boolean isSpawnCancelled() { return spawnCancelled; }
    }
}
