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
    public static final Item f_42736_ = reg("splash_potion", new Item(new Item.Properties()));

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
