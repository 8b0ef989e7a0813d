// Stand-in for Minecraft 1.20.1's DamageSource: what dealt a hit, and through what.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** The cause of a hit: its type id, the responsible entity and the direct one (a projectile, or the same). */
public class DamageSource {
    private final String type;
    private final Entity causing;
    private final Entity direct;

    public DamageSource(String type, Entity direct, Entity causing) { this.type = type; this.direct = direct; this.causing = causing; }

    /** getEntity: who is responsible. */
    public Entity m_7639_() { return causing; }

    /** getDirectEntity */
    public Entity m_7640_() { return direct; }

    /** getMsgId */
    public String m_19385_() { return type; }
}
