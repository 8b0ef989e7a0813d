package com.example.villagerecruits.structures;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Writes {@link RoadPlan}s into the world over the following server ticks, a few blocks a tick.
 * A road only replaces air, plants and natural ground, never a building or a protected block.
 * When a plan is fully written its {@link RoadPlan#whenPlaced} callbacks run.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class RoadPlacer {

    private RoadPlacer() {}

    /** Block writes per tick, over all plans. */
    private static final int WRITES_PER_TICK = 48;

    private static final Block STAIRS = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("cobblestone_stairs"));

    /** A plan being written: its remaining writes. */
    private static final class Placement {
        final RoadPlan plan;
        final ArrayDeque<Runnable> writes = new ArrayDeque<>();
        Placement(RoadPlan plan) { this.plan = plan; }
    }

    private static final List<Placement> ACTIVE = new ArrayList<>();

    /** Starts writing a plan. */
    public static void start(RoadPlan plan) {
        if (plan == null || plan.level == null) return;
        ServerLevel level = plan.level;
        Placement p = new Placement(plan);
        for (BlockPos pos : plan.pathBlocks) p.writes.add(() -> lay(level, pos, Blocks.f_152481_.m_49966_()));
        for (BlockPos pos : plan.stairClearBlocks) p.writes.add(() -> {
            if (level.m_8055_(pos).m_60734_() instanceof StairBlock) level.m_7731_(pos, Blocks.f_152481_.m_49966_(), 3);
        });
        for (RoadPlan.Stair s : plan.stairBlocks) p.writes.add(() -> {
            if (lay(level, s.pos(), STAIRS.m_49966_().m_61124_(StairBlock.f_56841_, s.facing())) && s.clearAbove()) {
                clear(level, s.pos().m_7494_());
                clear(level, s.pos().m_6630_(2));
            }
        });
        for (BlockPos pos : plan.fenceClearBlocks) p.writes.add(() -> clear(level, pos));
        ACTIVE.add(p);
    }

    /** True while a road of the village at {@code center} (or of no village) is being written. */
    public static boolean isBusyFor(BlockPos center) {
        for (Placement p : ACTIVE) {
            BlockPos o = p.plan.owner;
            if (o == null || center == null) return true;
            if (o.m_123341_() == center.m_123341_() && o.m_123343_() == center.m_123343_()) return true;
        }
        return false;
    }

    public static void reset() { ACTIVE.clear(); }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.side.isClient() || event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        int budget = WRITES_PER_TICK;
        Iterator<Placement> it = ACTIVE.iterator();
        List<Placement> done = new ArrayList<>();
        while (it.hasNext() && budget > 0) {
            Placement p = it.next();
            while (budget-- > 0 && !p.writes.isEmpty()) p.writes.poll().run();
            if (p.writes.isEmpty()) { it.remove(); done.add(p); }
        }
        for (Placement p : done) p.plan.placed();
    }

    /** Writes a road block where the ground may take one, clearing plants above it. */
    private static boolean lay(ServerLevel level, BlockPos pos, BlockState state) {
        if (!mayReplace(level.m_8055_(pos))) return false;
        level.m_7731_(pos, state, 3);
        BlockPos up = pos.m_7494_();
        if (RoadSoftTag.isSoft(level.m_8055_(up).m_60734_())) clear(level, up);
        return true;
    }

    private static void clear(ServerLevel level, BlockPos pos) {
        BlockState st = level.m_8055_(pos);
        if (!st.m_60795_() && mayReplace(st)) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    private static boolean mayReplace(BlockState st) {
        if (st.m_60795_() || st.m_247087_()) return true;
        Block b = st.m_60734_();
        return !RoadProtectedTag.isProtected(b) && (RoadSoftTag.isSoft(b) || RoadNaturalTag.isNaturalOrModded(b));
    }
}
