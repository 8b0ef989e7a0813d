// Stand-in for Minecraft 1.20.1's ArmorItem: a piece worn in one armour slot, with its armour, toughness and knockback resistance.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import java.util.UUID;

/** An armour piece; its material's numbers are given directly. */
public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final int defense;
    private final float toughness;
    private final float knockbackResistance;
    private final int enchantability;

    public ArmorItem(EquipmentSlot slot, int defense, float toughness, float knockbackResistance, int enchantability, Properties properties) {
        super(properties);
        this.slot = slot;
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.enchantability = enchantability;
    }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() { return slot; }

    @Override public int m_6473_() { return enchantability; }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot s) {
        if (s != slot) return super.m_7167_(s);
        // Vanilla uses a fixed UUID for each armour slot; this stub derives one from the slot's
        // name.
        UUID id = UUID.nameUUIDFromBytes(("armor " + slot).getBytes());
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        // Toughness is added here only when it is above zero, unlike vanilla, which puts a
        // toughness modifier on every armour piece.
        if (toughness > 0) b.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (knockbackResistance > 0) b.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance", knockbackResistance, AttributeModifier.Operation.ADDITION));
        return b.build();
    }
}
