package com.example.villagerecruits.structures;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * The blocks of a road to be written ({@link RoadPlacer}): path surface, stairs at each rise,
 * stairs to turn back into flat road, and the room to clear above steps; and what to run once
 * it is all in the world.
 */
public class RoadPlan {
    public final ServerLevel level;
    /** The village centre the road belongs to; null for none. */
    public final BlockPos owner;
    /** Road surface positions (the path block sits there). */
    public final Set<BlockPos> pathBlocks = new LinkedHashSet<>();
    public final List<Stair> stairBlocks = new ArrayList<>();
    /** Stairs to be flattened back into road surface. */
    public final Set<BlockPos> stairClearBlocks = new LinkedHashSet<>();
    /** Positions to be cleared to air (room above a step). */
    public final Set<BlockPos> fenceClearBlocks = new LinkedHashSet<>();
    private final List<Runnable> placed = new ArrayList<>();

    public RoadPlan(ServerLevel level, BlockPos owner) {
        this.level = level;
        this.owner = owner;
    }

    /** A stair at {@code pos} whose tall side faces {@code facing}; {@code clearAbove} frees the two blocks over it. */
    public record Stair(BlockPos pos, Direction facing, boolean clearAbove) {}

    /** Runs {@code r} once the road has been written. */
    public void whenPlaced(Runnable r) { placed.add(r); }

    /** Called by the placer when every block is written. */
    void placed() {
        for (Runnable r : placed) r.run();
        placed.clear();
    }

    public boolean isEmpty() {
        return pathBlocks.isEmpty() && stairBlocks.isEmpty() && stairClearBlocks.isEmpty() && fenceClearBlocks.isEmpty();
    }

    @Override public String toString() {
        return "RoadPlan[" + pathBlocks.size() + " path, " + stairBlocks.size() + " stairs, owner " + owner + "]";
    }
}
