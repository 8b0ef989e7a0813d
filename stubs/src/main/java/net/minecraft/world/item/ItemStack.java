// Stand-in for Minecraft 1.20.1's ItemStack: an item, a count and an NBT tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.Objects;

/** A stack of items. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** is(Item) */
    public boolean m_150930_(Item i) { return m_41720_() == i; }

    /** getCount / setCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }

    /** getTag / setTag */
    public CompoundTag m_41783_() { return tag; }
    public void m_41751_(CompoundTag t) { tag = t; }

    /** grow / getMaxStackSize */
    public void m_41769_(int n) { count += n; }
    public int m_41741_() { return 64; }

    /** shrink */
    public void m_41774_(int n) { count -= n; }

    /** of(tag): the stack saved as {id, Count, tag}; empty when the id is no registered item. */
    public static ItemStack m_41712_(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128425_("tag", 10)) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    /** getHoverName: the item's id (the stand-in has no translations). */
    public net.minecraft.network.chat.Component m_41786_() { return net.minecraft.network.chat.Component.m_237113_(m_41720_().toString()); }

    /** getMaxDamage / getUseAnimation / getAttributeModifiers(slot), from the item */
    public int m_41776_() { return m_41720_().m_41462_(); }
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); }
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier>
            m_41638_(net.minecraft.world.entity.EquipmentSlot slot) { return m_41720_().m_7167_(slot); }

    /** Forge's getEquipmentSlot: the slot the item says it goes in, null when it leaves that to its type. */
    public net.minecraft.world.entity.EquipmentSlot getEquipmentSlot() { return null; }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }

    /** hasTag / getOrCreateTag */
    public boolean m_41782_() { return tag != null; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
}
