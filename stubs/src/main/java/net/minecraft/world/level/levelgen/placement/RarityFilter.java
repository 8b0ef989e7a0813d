// Stand-in for Minecraft 1.20.1's RarityFilter: places once in {@code chance} tries.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;

/** One in {@code chance}. */
public class RarityFilter extends PlacementModifier {
    private final int chance;

    /**
     * Unchecked here; vanilla requires a positive chance.
     */
    private RarityFilter(int chance) { this.chance = chance; }

    /** onAverageOnceEvery(chance) */
    public static RarityFilter m_191900_(int chance) { return new RarityFilter(chance); }

    @Override protected String type() { return "rarity_filter"; }

    @Override protected void write(JsonObject json) { json.addProperty("chance", chance); }
}
