// Stand-in for Minecraft 1.20.1's DamageSource: what hurt an entity, and who.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** A source of damage. */
public class DamageSource {
    private final Entity attacker;

    public DamageSource(Entity attacker) { this.attacker = attacker; }

    /** getEntity: who is to blame; null for none. */
    public Entity m_7639_() { return attacker; }
}
