package com.example.villagerecruits.armory.auto;

import com.example.villagerecruits.armory.ArmorySlot;
import com.google.common.collect.Multimap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.UseAnim;

/**
 * The armoury's evaluator of "how good is this piece" in a given slot, read from
 * the item's own attribute modifiers, durability and enchantability.
 *
 * <ul>
 *   <li>Armour: armour, plus toughness and knockback resistance weighted up.</li>
 *   <li>Melee: damage times attack speed, with a sword bonus and a penalty for
 *       non-tiered items.</li>
 *   <li>Bows and crossbows: a flat base.</li>
 *   <li>Off-hand: only items that block.</li>
 * </ul>
 */
public final class GearStats {

    private GearStats() {}

    /** score[slot] per item, computed once. NaN = not yet computed. */
    private static final Map<Item, double[]> CACHE = new ConcurrentHashMap<>();

    /**
     * The evaluator's score for {@code item} in {@code slot}, or {@code 0} when it
     * cannot serve there or either argument is null.
     */
    public static double score(Item item, ArmorySlot slot) {
        if (item == null || slot == null) return 0;
        double[] row = CACHE.computeIfAbsent(item, i -> {
            double[] fresh = new double[ArmorySlot.values().length];
            Arrays.fill(fresh, Double.NaN);
            return fresh;
        });
        int idx = slot.ordinal();
        double cached = row[idx];
        if (!Double.isNaN(cached)) return cached;
        double scored = compute(item, slot);
        // Zero is cached as well, so an item that cannot serve in a slot is not scored again. Only
        // NaN means unscored.
        row[idx] = scored;
        return scored;
    }

    private static double compute(Item item, ArmorySlot slot) {
        try {
            ItemStack stack = new ItemStack(item);
            return slot.isWeapon() ? weaponScore(stack, slot) : armorScore(stack, slot);
        } catch (Throwable ignored) {
            // Any exception while building the stack or reading its stats scores 0, and that 0 is
            // cached.
            return 0;
        }
    }

    // ---- armour --------------------------------------------------------------

    private static double armorScore(ItemStack stack, ArmorySlot slot) {
        EquipmentSlot head = slot.vanillaSlot();
        // Only slots that map to a vanilla armour slot score here. A missing mapping or a hand
        // slot gives 0.
        if (head == null || head.m_20743_() != EquipmentSlot.Type.ARMOR) return 0;
        if (stack.m_41720_() instanceof ArmorItem ai) {
            // An ArmorItem must be made for this exact slot. Any other item counts only when its
            // own equipment slot matches.
            if (ai.m_40402_() != head) return 0;
        } else if (stack.getEquipmentSlot() != head) {
            return 0;
        }
        Multi mods = modifiers(stack, head);
        double armor     = mods.get(Attributes.f_22284_); // generic.armor
        double toughness = mods.get(Attributes.f_22285_); // generic.armor_toughness
        double kb        = mods.get(Attributes.f_22278_); // generic.knockback_resistance
        if (armor <= 0 && toughness <= 0 && kb <= 0) return 0;

        // Toughness and knockback resistance are weighted up against flat armour.
        double s = armor + toughness * 2.0 + kb * 8.0;
        s += durabilityBonus(stack);
        s += enchantBonus(stack);
        return s;
    }

    // ---- weapons / ranged ----------------------------------------------------

    private static double weaponScore(ItemStack stack, ArmorySlot slot) {
        if (slot == ArmorySlot.OFFHAND) return offhandScore(stack);

        Item item = stack.m_41720_();
        // Bows and crossbows score only in RANGED, and nothing else scores there.
        if ((item instanceof BowItem || item instanceof CrossbowItem) != (slot == ArmorySlot.RANGED)) return 0;
        // Bows and crossbows get a flat base score.
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            return 6.0 + durabilityBonus(stack) + enchantBonus(stack);
        }

        Multi mods = modifiers(stack, EquipmentSlot.MAINHAND);
        double damage = mods.get(Attributes.f_22281_);
        if (damage <= 0) return 0;
        // Damage 6 with a speed modifier of -2.4 gives speed 1.6 and (6+1)*1.6 = 11.2. A sword
        // then scores 12.88.
        double speed = 4.0 + mods.get(Attributes.f_22283_); // attack_speed is an offset from 4
        // The 0.4 floor keeps very slow weapons from scoring 0 or below.
        speed = Math.max(0.4, speed);

        double s = (damage + 1.0) * speed; // +1 base hand damage
        if (item instanceof SwordItem) s *= 1.15;
        else if (!(item instanceof TieredItem)) s *= 0.85;
        return s + durabilityBonus(stack) + enchantBonus(stack);
    }

    /** Only an item that blocks scores as an off-hand. */
    private static double offhandScore(ItemStack stack) {
        if (stack.m_41780_() != UseAnim.BLOCK) return 0;
        // Off-hand items get no enchantability bonus.
        return 4.0 + durabilityBonus(stack);
    }

    // ---- shared terms --------------------------------------------------------

    private static double durabilityBonus(ItemStack stack) {
        int max = stack.m_41776_();
        if (max <= 0) return 0;
        // A durability of 250 adds about 1.44 and 1561 adds about 1.92. The log keeps durability a
        // small term.
        return Math.log10(1 + max) * 0.6;
    }

    private static double enchantBonus(ItemStack stack) {
        // An enchantability of 15 adds 0.45. The cap of 1.0 is reached from 34 upward.
        return Math.min(1.0, stack.m_41720_().getEnchantmentValue(stack) * 0.03);
    }

    private static Multi modifiers(ItemStack stack, EquipmentSlot slot) {
        return new Multi(stack.m_41638_(slot));
    }

    /** The summed ADDITION amounts of one attribute from a multimap, or 0. Other
     *  operations are ignored. */
    private record Multi(Multimap<Attribute, AttributeModifier> map) {
        double get(Attribute attr) {
            if (map == null || attr == null) return 0;
            Collection<AttributeModifier> mods = map.get(attr);
            if (mods == null || mods.isEmpty()) return 0;
            double sum = 0;
            for (AttributeModifier m : mods) {
                // Only ADDITION amounts are summed. Multiplier modifiers change nothing here.
                if (m.m_22217_() == AttributeModifier.Operation.ADDITION) sum += m.m_22218_();
            }
            return sum;
        }
    }
}
