// Stand-in for Minecraft 1.20.1's Items: the vanilla items jobs use.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla items, registered in ForgeRegistries.ITEMS under minecraft ids. */
public final class Items {
    private Items() {}

    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_42615_ = reg("written_book", new WrittenBookItem(new Item.Properties()));
    public static final Item f_42616_ = reg("emerald", new Item(new Item.Properties()));
    public static final Item f_42416_ = reg("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = reg("gold_ingot", new Item(new Item.Properties()));

    // ---- what mines give and villages eat
    public static final Item f_151052_ = reg("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_42415_ = reg("diamond", new Item(new Item.Properties()));
    public static final Item f_42413_ = reg("coal", new Item(new Item.Properties()));
    public static final Item f_42451_ = reg("redstone", new Item(new Item.Properties()));
    public static final Item f_42534_ = reg("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item f_151050_ = reg("raw_iron", new Item(new Item.Properties()));
    public static final Item f_151051_ = reg("raw_copper", new Item(new Item.Properties()));
    public static final Item f_151053_ = reg("raw_gold", new Item(new Item.Properties()));
    public static final Item f_42403_ = reg("gunpowder", new Item(new Item.Properties()));
    public static final Item f_42406_ = reg("bread", new Item(new Item.Properties()));
    public static final Item f_42395_ = reg("netherite_pickaxe", new Item(new Item.Properties()));

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
