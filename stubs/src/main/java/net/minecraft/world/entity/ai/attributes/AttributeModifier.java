// Stand-in for Minecraft 1.20.1's AttributeModifier: an amount added to an attribute, and how.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A modifier of one attribute. */
public class AttributeModifier {
    /** How the amount is applied. */
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** getOperation / getAmount */
    public Operation m_22217_() { return operation; }
    public double m_22218_() { return amount; }

    @Override public String toString() { return name + " " + operation + " " + amount + " (" + id + ")"; }
}
