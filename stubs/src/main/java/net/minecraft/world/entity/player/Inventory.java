// Stand-in for Minecraft 1.20.1's player Inventory: 36 slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.Arrays;

/** The player's main inventory. */
public class Inventory implements net.minecraft.world.Container {
    public final ItemStack[] items = new ItemStack[36];
    /** selected */
    public int f_35977_;

    public Inventory() { Arrays.fill(items, ItemStack.f_41583_); }

    /** getItem(slot) */
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }

    /** getContainerSize / setItem / setChanged */
    public int m_6643_() { return items.length; }
    public void m_6836_(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.f_41583_ : stack; }
    public void m_6596_() {}

    /** getSelected */
    public ItemStack m_36056_() { return items[f_35977_]; }

    /** add: moves the stack into the first free slot, leaving it empty; false, and the stack as it was, when full. */
    public boolean m_36054_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        // The game tops up matching stacks first; this takes only an empty slot.
        for (int i = 0; i < items.length; i++)
            if (items[i].m_41619_()) { items[i] = stack.m_41777_(); stack.m_41764_(0); return true; }
        return false;
    }

    /** clearOrCountMatchingItems: takes up to {@code max} matching items out of the slots, then the crafting grid; how many it took. */
    public int m_36022_(java.util.function.Predicate<ItemStack> match, int max, net.minecraft.world.Container craftSlots) {
        // In the game, max 0 counts matches and -1 takes all; here both give 0.
        int taken = 0;
        for (net.minecraft.world.Container c : new net.minecraft.world.Container[] {this, craftSlots}) {
            for (int i = 0; i < c.m_6643_() && taken < max; i++) {
                ItemStack s = c.m_8020_(i);
                if (s.m_41619_() || !match.test(s)) continue;
                int n = Math.min(max - taken, s.m_41613_());
                s.m_41774_(n);
                taken += n;
            }
        }
        return taken;
    }

    /** Saves the stacks as a list of {Slot, id, Count, tag}. */
    public ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128405_("Slot", i);
            t.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(items[i].m_41720_())));
            t.m_128405_("Count", items[i].m_41613_());
            if (items[i].m_41783_() != null) t.m_128365_("tag", items[i].m_41783_());
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        Arrays.fill(items, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            ItemStack s = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(t.m_128461_("id"))), t.m_128451_("Count"));
            if (t.m_128441_("tag")) s.m_41751_(t.m_128469_("tag"));
            items[t.m_128451_("Slot")] = s;
        }
    }
}
