// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: an item type and its right-click use.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item type. */
public class Item {
    private final int maxDamage;

    public Item(Properties properties) { this.maxDamage = properties.durability; }

    /** use: right-click with the item in hand; does nothing by default. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** getMaxDamage / canBeDepleted */
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }

    /** getEnchantmentValue: 0, the item cannot be enchanted at a table; Forge's form with the stack. */
    public int m_6473_() { return 0; }
    public int getEnchantmentValue(ItemStack stack) { return m_6473_(); }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    /** getDefaultAttributeModifiers: what the item adds while in that slot; nothing by default. */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }

    @Override public String toString() { return String.valueOf(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this)); }

    /** Item settings: the durability of a tool, weapon or armour piece. */
    public static class Properties {
        private int durability;

        /** durability */
        public Properties m_41503_(int durability) { this.durability = durability; return this; }
    }

    // ---- use on a block, the inventory tick, the look in hand

    /** useOn: a right-click on a block; a block item places its block beside the clicked face. */
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext ctx) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** inventoryTick: each tick the stack is in an inventory. */
    public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity holder, int slot, boolean selected) {}

    /** isFoil / appendHoverText */
    public boolean m_5812_(ItemStack stack) { return false; }
    public void m_7373_(ItemStack stack, Level level, java.util.List<net.minecraft.network.chat.Component> tip, TooltipFlag flag) {}
}
