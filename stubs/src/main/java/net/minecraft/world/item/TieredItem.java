// Stand-in for Minecraft 1.20.1's TieredItem: a tool or weapon of a material tier; the tier's enchantability is given directly.
package net.minecraft.world.item;

/** A tool or weapon made of a tier's material. */
public class TieredItem extends Item {
    private final int enchantability;

    public TieredItem(int enchantability, Properties properties) {
        super(properties);
        this.enchantability = enchantability;
    }

    @Override public int m_6473_() { return enchantability; }
}
