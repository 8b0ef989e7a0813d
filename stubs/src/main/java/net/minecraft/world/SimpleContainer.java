// Stand-in for Minecraft 1.20.1's SimpleContainer: a plain list of item slots.
package net.minecraft.world;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A container of a fixed number of slots. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) { items = new ItemStack[size]; Arrays.fill(items, ItemStack.f_41583_); }

    public SimpleContainer(ItemStack... stacks) { items = stacks.clone(); }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public void m_6596_() {}

    /** countItem */
    public int m_18947_(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /** addItem: fills stacks of the same item up to 64, then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack left = stack.m_41777_();
        for (int i = 0; i < items.length && !left.m_41619_(); i++) {
            ItemStack s = items[i];
            if (s.m_41619_()) { items[i] = left; return ItemStack.f_41583_; }
            if (s.m_150930_(left.m_41720_()) && ItemStack.m_150942_(s, left)) {
                int move = Math.min(64 - s.m_41613_(), left.m_41613_());
                s.m_41764_(s.m_41613_() + move);
                left.m_41774_(move);
            }
        }
        return left.m_41619_() ? ItemStack.f_41583_ : left;
    }

    /** The stacks that are not empty, for printing. */
    public List<ItemStack> stacks() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : items) if (!s.m_41619_()) out.add(s);
        return out;
    }
}
