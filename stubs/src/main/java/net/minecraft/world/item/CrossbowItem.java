// Stand-in for Minecraft 1.20.1's CrossbowItem.
package net.minecraft.world.item;

/** A crossbow: loaded while used. */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) { super(properties); }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.CROSSBOW; }
}
