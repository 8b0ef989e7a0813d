// Stand-in for Minecraft 1.20.1's EquipmentSlot.
package net.minecraft.world.entity;

/** Where an item is worn or held. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND), OFFHAND(Type.HAND), FEET(Type.ARMOR), LEGS(Type.ARMOR), CHEST(Type.ARMOR), HEAD(Type.ARMOR);

    /** Hand or armour slot. */
    public enum Type { HAND, ARMOR }

    private final Type type;

    EquipmentSlot(Type type) { this.type = type; }

    /** getType */
    public Type m_20743_() { return type; }
}
