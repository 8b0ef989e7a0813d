// Stand-in for Minecraft 1.20.1's Attribute: a named, numeric property of a living entity.
package net.minecraft.world.entity.ai.attributes;

/** An attribute such as armour or attack damage. */
public class Attribute {
    private final String descriptionId;

    public Attribute(String descriptionId) { this.descriptionId = descriptionId; }

    @Override public String toString() { return descriptionId; }
}
