package com.example.villagerecruits.wiki;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The manual is a vanilla written book with a fixed title and author.
 *
 * <p>Identification is by {@link #isManual(ItemStack)}.
 */
public final class WikiManual
{
    public static final String TITLE  = "Village Recruits Manual";
    public static final String AUTHOR = "Village Council";
    private static final String TAG   = "VRManual";

    private WikiManual() {}

    /** Flags a book's tag as the manual. */
    public static void mark(CompoundTag tag)
    {
        // A null tag is ignored.
        if (tag != null) tag.m_128379_(TAG, true);
    }

    public static boolean isManual(ItemStack stack)
    {
        // Empty stacks and any other item are never the manual.
        if (stack == null || stack.m_41619_() || !stack.m_150930_(Items.f_42615_)) return false;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        // Books carrying the flag are the manual; books without it are recognised by title and author.
        if (tag.m_128471_(TAG)) return true;
        // Without the flag, both title and author must match exactly, so any such book with that
        // title and author counts.
        return TITLE.equals(tag.m_128461_("title")) && AUTHOR.equals(tag.m_128461_("author"));
    }
}
