// Stand-in for Minecraft 1.20.1's Attributes: the vanilla attributes gear modifies.
package net.minecraft.world.entity.ai.attributes;

/** Vanilla attributes. */
public final class Attributes {
    private Attributes() {}

    /** generic.armor, armor_toughness, knockback_resistance, attack_damage, attack_speed */
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor");
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness");
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance");
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage");
    public static final Attribute f_22283_ = new Attribute("attribute.name.generic.attack_speed");
}
