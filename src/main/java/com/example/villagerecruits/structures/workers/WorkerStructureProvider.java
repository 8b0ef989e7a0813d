package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.structures.production.ProductionStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

/**
 * The blueprints builders build: a structure key's blueprint (the {@code vr_production:} ones are
 * made in code by {@link ProductionStructures}), turned so its entrance faces a given side.
 * Blueprints are authored with their entrance to the south.
 */
public final class WorkerStructureProvider {

    private WorkerStructureProvider() {}

    /** A resolved blueprint, turned for its site; width and depth run along the world's X and Z. */
    public static final class Chosen {
        public final String key;
        public final CompoundTag nbt;
        public final int width, depth, height;
        /** The clockwise turn applied, in degrees. */
        public final int rotation;
        /** Row 0's world Y when it must not be worked out from the ground; MIN_VALUE for none. */
        public int groundOverride = Integer.MIN_VALUE;

        Chosen(String key, CompoundTag nbt, int rotation) {
            this.key = key;
            this.nbt = nbt;
            this.width = nbt.m_128451_("width");
            this.depth = nbt.m_128451_("depth");
            this.height = nbt.m_128451_("height");
            this.rotation = rotation;
        }
    }

    /** Degrees clockwise from south: south 0, west 90, north 180, east 270. */
    public static int degFromSouth(Direction d) {
        if (d == null) return 0;
        return switch (d) { case WEST -> 90; case NORTH -> 180; case EAST -> 270; default -> 0; };
    }

    /** The blueprint of a key as authored, or null when the key has none. */
    public static Chosen resolveKey(ServerLevel level, BlockPos pos, String key) {
        CompoundTag nbt = ProductionStructures.nbt(key);
        return nbt == null ? null : new Chosen(key, nbt, 0);
    }

    /** The blueprint of a key turned so its entrance faces {@code roadSide}; throws when the key has none. */
    public static Chosen resolveForRoad(ServerLevel level, BlockPos anchor, String key, Direction roadSide) {
        CompoundTag nbt = ProductionStructures.nbt(key);
        if (nbt == null) throw new IllegalArgumentException("no blueprint for structure key " + key);
        int rot = degFromSouth(roadSide);
        return new Chosen(key, rot == 0 ? nbt : WorkerNbtRotate.rotate(level, nbt, rot), rot);
    }
}
