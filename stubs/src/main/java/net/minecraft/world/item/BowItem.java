// Stand-in for Minecraft 1.20.1's BowItem.
package net.minecraft.world.item;

/** A bow: drawn while used. */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) { super(properties); }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }
}
