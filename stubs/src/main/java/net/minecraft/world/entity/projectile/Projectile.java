// Stand-in for Minecraft 1.20.1's Projectile: a thrown or shot entity that flies under gravity and drag.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A projectile with an owner and a velocity. */
public class Projectile extends Entity {
    private Entity owner;
    protected Vec3 motion = new Vec3(0, 0, 0);

    public Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** getOwner / setOwner */
    public Entity m_19749_() { return owner; }
    public void m_5602_(Entity e) { owner = e; }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return motion; }

    /** shoot(x, y, z, velocity, inaccuracy): along the direction, spread by the inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        var r = level instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_213780_() : null;
        double s = 0.0075 * inaccuracy;
        double gx = r == null ? 0 : r.m_188583_() * s, gy = r == null ? 0 : r.m_188583_() * s, gz = r == null ? 0 : r.m_188583_() * s;
        motion = new Vec3((x / len + gx) * velocity, (y / len + gy) * velocity, (z / len + gz) * velocity);
    }
}
