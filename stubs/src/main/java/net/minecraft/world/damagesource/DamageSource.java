// Stand-in for Minecraft 1.20.1's DamageSource: what hurt an entity, and who.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** The cause of a hit: its type id, who is to blame and the direct entity (a projectile, or the same). */
public class DamageSource {
    private final String type;
    private final Entity attacker;
    private final Entity direct;

    public DamageSource(Entity attacker) { this("minecraft:generic", attacker, attacker); }

    public DamageSource(String type, Entity direct, Entity attacker) { this.type = type; this.direct = direct; this.attacker = attacker; }

    /** getEntity: who is to blame; null for none. */
    public Entity m_7639_() { return attacker; }

    /** getDirectEntity */
    public Entity m_7640_() { return direct; }

    /** getMsgId */
    public String m_19385_() { return type; }
}
