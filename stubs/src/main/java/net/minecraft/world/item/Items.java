// Stand-in for Minecraft 1.20.1's Items: the vanilla items jobs use.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla items, registered in ForgeRegistries.ITEMS under minecraft ids. */
public final class Items {
    private Items() {}

    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_42615_ = reg("written_book", new WrittenBookItem(new Item.Properties()));
    public static final Item f_42616_ = reg("emerald", new Item(new Item.Properties()));
    /**
     * A plain Item here, so right-clicking does nothing, unlike vanilla's splash potion, a
     * ThrowablePotionItem that throws the potion.
     */
    public static final Item f_42736_ = reg("splash_potion", new Item(new Item.Properties()));
    /**
     * Sand is a plain Item here, as are the wool, planks, cobblestone and coal block, so using it
     * on a block passes and places nothing; in vanilla these are BlockItems that place their
     * block.
     */
    public static final Item f_41830_ = reg("sand", new Item(new Item.Properties()));
    public static final Item f_41870_ = reg("white_wool", new Item(new Item.Properties()));
    public static final Item f_151052_ = reg("copper_ingot", new Item(new Item.Properties()));

    // ---- what mines give and villages eat
    public static final Item f_42413_ = reg("coal", new Item(new Item.Properties()));
    public static final Item f_42200_ = reg("coal_block", new Item(new Item.Properties()));
    public static final Item f_42451_ = reg("redstone", new Item(new Item.Properties()));
    public static final Item f_42534_ = reg("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item f_151050_ = reg("raw_iron", new Item(new Item.Properties()));
    public static final Item f_151051_ = reg("raw_copper", new Item(new Item.Properties()));
    public static final Item f_151053_ = reg("raw_gold", new Item(new Item.Properties()));
    public static final Item f_42403_ = reg("gunpowder", new Item(new Item.Properties()));
    /**
     * A plain Item with no durability (m_41465_ gives false) and no main-hand attack modifiers,
     * unlike vanilla's netherite pickaxe, a PickaxeItem with 2031 durability.
     */
    public static final Item f_42395_ = reg("netherite_pickaxe", new Item(new Item.Properties()));

    // ---- materials and gear, with vanilla's armour, damage, speed, durability and enchantability
    public static final Item f_42416_ = reg("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = reg("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42415_ = reg("diamond", new Item(new Item.Properties()));
    public static final Item f_42454_ = reg("leather", new Item(new Item.Properties()));
    public static final Item f_42398_ = reg("stick", new Item(new Item.Properties()));
    public static final Item f_42401_ = reg("string", new Item(new Item.Properties()));
    public static final Item f_42647_ = reg("oak_planks", new Item(new Item.Properties()));
    public static final Item f_42594_ = reg("cobblestone", new Item(new Item.Properties()));
    public static final Item f_42407_ = armor("leather_helmet", EquipmentSlot.HEAD, 1, 0, 15, 55);
    public static final Item f_42408_ = armor("leather_chestplate", EquipmentSlot.CHEST, 3, 0, 15, 80);
    public static final Item f_42462_ = armor("leather_leggings", EquipmentSlot.LEGS, 2, 0, 15, 75);
    public static final Item f_42463_ = armor("leather_boots", EquipmentSlot.FEET, 1, 0, 15, 65);
    public static final Item f_42476_ = armor("golden_helmet", EquipmentSlot.HEAD, 2, 0, 25, 77);
    public static final Item f_42477_ = armor("golden_chestplate", EquipmentSlot.CHEST, 5, 0, 25, 112);
    public static final Item f_42478_ = armor("golden_leggings", EquipmentSlot.LEGS, 3, 0, 25, 105);
    public static final Item f_42479_ = armor("golden_boots", EquipmentSlot.FEET, 1, 0, 25, 91);
    public static final Item f_42468_ = armor("iron_helmet", EquipmentSlot.HEAD, 2, 0, 9, 165);
    public static final Item f_42469_ = armor("iron_chestplate", EquipmentSlot.CHEST, 6, 0, 9, 240);
    public static final Item f_42470_ = armor("iron_leggings", EquipmentSlot.LEGS, 5, 0, 9, 225);
    public static final Item f_42471_ = armor("iron_boots", EquipmentSlot.FEET, 2, 0, 9, 195);
    public static final Item f_42472_ = armor("diamond_helmet", EquipmentSlot.HEAD, 3, 2, 10, 363);
    public static final Item f_42473_ = armor("diamond_chestplate", EquipmentSlot.CHEST, 8, 2, 10, 528);
    public static final Item f_42474_ = armor("diamond_leggings", EquipmentSlot.LEGS, 6, 2, 10, 495);
    public static final Item f_42475_ = armor("diamond_boots", EquipmentSlot.FEET, 3, 2, 10, 429);
    public static final Item f_42420_ = reg("wooden_sword", new SwordItem(15, 3, -2.4F, new Item.Properties().m_41503_(59)));
    public static final Item f_42425_ = reg("stone_sword", new SwordItem(5, 4, -2.4F, new Item.Properties().m_41503_(131)));
    public static final Item f_42430_ = reg("golden_sword", new SwordItem(22, 3, -2.4F, new Item.Properties().m_41503_(32)));
    public static final Item f_42383_ = reg("iron_sword", new SwordItem(14, 5, -2.4F, new Item.Properties().m_41503_(250)));
    public static final Item f_42388_ = reg("diamond_sword", new SwordItem(10, 6, -2.4F, new Item.Properties().m_41503_(1561)));
    public static final Item f_42411_ = reg("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42717_ = reg("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
    public static final Item f_42740_ = reg("shield", new ShieldItem(new Item.Properties().m_41503_(336)));

    private static Item armor(String id, EquipmentSlot slot, int defense, float toughness, int enchantability, int durability) {
        return reg(id, new ArmorItem(slot, defense, toughness, 0, enchantability, new Item.Properties().m_41503_(durability)));
    }
    /**
     * Bread and the saddle are plain Items here: the bread has no food properties and cannot be
     * eaten, and the saddle cannot be put on an animal, as vanilla's SaddleItem can.
     */
    public static final Item f_42406_ = reg("bread", new Item(new Item.Properties()));
    public static final Item f_42450_ = reg("saddle", new Item(new Item.Properties()));

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
