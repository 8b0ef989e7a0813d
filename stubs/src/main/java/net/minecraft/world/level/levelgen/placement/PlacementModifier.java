// Stand-in for Minecraft 1.20.1's PlacementModifier: one step of where a placed feature is put, encoded as vanilla's JSON.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

/** A placement step. */
public abstract class PlacementModifier {
    /** CODEC: writes the modifier as the JSON of its placed-feature file. */
    public static final Codec<PlacementModifier> f_191842_ = new Codec<>() {
        @SuppressWarnings("unchecked")
        @Override public <T> DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, PlacementModifier m) {
            if (ops != JsonOps.INSTANCE) return DataResult.error();
            JsonObject json = new JsonObject();
            json.addProperty("type", "minecraft:" + m.type());
            m.write(json);
            return DataResult.success((T) json);
        }
    };

    /** The modifier's type id path. */
    protected abstract String type();

    /** Writes the modifier's fields. */
    protected void write(JsonObject json) {}
}
