// Stand-in for Minecraft 1.20.1's CountPlacement: tries a feature a number of times per chunk.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;

/** A count, constant or uniform between two bounds. */
public class CountPlacement extends PlacementModifier {
    private final int min, max;

    /**
     * Unchecked here; vanilla's codec rejects counts outside 0 to 256.
     */
    private CountPlacement(int min, int max) { this.min = min; this.max = max; }

    /** of(count) */
    public static CountPlacement m_191628_(int count) { return new CountPlacement(count, count); }

    /** of(UniformInt.of(min, max)) */
    public static CountPlacement uniform(int min, int max) { return new CountPlacement(min, max); }

    @Override protected String type() { return "count"; }

    @Override protected void write(JsonObject json) {
        if (min == max) { json.addProperty("count", min); return; }
        JsonObject value = new JsonObject();
        value.addProperty("min_inclusive", min);
        value.addProperty("max_inclusive", max);
        JsonObject provider = new JsonObject();
        provider.addProperty("type", "minecraft:uniform");
        provider.add("value", value);
        json.add("count", provider);
    }
}
