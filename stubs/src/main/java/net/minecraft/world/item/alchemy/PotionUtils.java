// Stand-in for Minecraft 1.20.1's PotionUtils: the potion kept in an item's "Potion" tag.
package net.minecraft.world.item.alchemy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/** Reads and writes an item's potion. */
public final class PotionUtils {
    private PotionUtils() {}

    /** setPotion */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        CompoundTag tag = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_();
        tag.m_128359_("Potion", "minecraft:" + potion.name());
        stack.m_41751_(tag);
        return stack;
    }

    /** getMobEffects: the effects of the stack's potion. */
    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return List.of();
        for (Potion p : Potions.ALL) if (("minecraft:" + p.name()).equals(tag.m_128461_("Potion"))) return p.m_43488_();
        return List.of();
    }
}
