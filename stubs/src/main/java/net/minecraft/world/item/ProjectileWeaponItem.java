// Stand-in for Minecraft 1.20.1's ProjectileWeaponItem: a weapon that shoots, enchantable at 1.
package net.minecraft.world.item;

/** A bow or crossbow. */
public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) { super(properties); }

    @Override public int m_6473_() { return 1; }
}
