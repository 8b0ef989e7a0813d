// Stand-in for Minecraft 1.20.1's SwordItem: a tiered weapon with attack damage and attack speed in the main hand.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import java.util.UUID;

/** A sword. */
public class SwordItem extends TieredItem {
    /**
     * Both modifiers use this one UUID here, while vanilla gives attack speed its own UUID,
     * separate from attack damage's.
     */
    private static final UUID BASE_ATTACK = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    private final float attackDamage;
    private final float attackSpeed;

    public SwordItem(int enchantability, float attackDamage, float attackSpeed, Properties properties) {
        super(enchantability, properties);
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        return ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(BASE_ATTACK, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(BASE_ATTACK, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }
}
