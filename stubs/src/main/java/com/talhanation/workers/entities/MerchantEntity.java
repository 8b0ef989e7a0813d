// Stand-in for the Workers mod's MerchantEntity: a worker who trades, with an inventory of item slots.
package com.talhanation.workers.entities;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.Arrays;

/** A merchant; he keeps what he is given in his inventory and does not move by himself. */
public class MerchantEntity extends LivingEntity {
    private final ItemStack[] items = new ItemStack[18];
    private final Container inventory = new Container() {
        public int m_6643_() { return items.length; }
        public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }
        public void m_6836_(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.f_41583_ : stack; }
        public void m_6596_() {}
    };

    public MerchantEntity(EntityType<? extends MerchantEntity> type, Level level) {
        super(type, level);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    /** The merchant's inventory. */
    public Container getInventory() { return inventory; }
}
