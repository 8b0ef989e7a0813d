package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.BuildApron;
import com.example.villagerecruits.structures.BuildFloorY;
import com.example.villagerecruits.structures.PlotHazards;
import com.example.villagerecruits.structures.PlotOccupancy;
import com.example.villagerecruits.structures.VillageAutoBuilder;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.CityRoadPlanner;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionSiteGeometry;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.workarea.BuildArea;
import com.talhanation.workers.init.ModEntityTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A village's building jobs. A job a builder works is a Workers worksite ({@link BuildArea}) tagged
 * with its village and plot; a build nobody watches is placed at once ({@link #placeAbstractBuild}).
 */
public final class VillageBuilderManager {

    private VillageBuilderManager() {}

    /** How far from a centre a builder may be to take the village's jobs. */
    private static final int BUILDER_RADIUS = 96;
    private static final String TAG_CENTER = "VRCenter", TAG_SLOT = "VRSlot";
    /** Worksites handed to builders, each with what finishes its plot once all its blocks stand. */
    private static final Map<BuildArea, Runnable> HANDED = new HashMap<>();

    public static void reset() { HANDED.clear(); }

    // ---- live jobs

    /** Whether a worksite of the village at {@code center} is still being built. */
    public static boolean buildJobLive(ServerLevel level, BlockPos center) {
        return center != null && findJob(level, TAG_CENTER, center.m_121878_()) != null;
    }

    /** Whether a worksite for the plot at {@code anchor} is still being built. */
    public static boolean buildJobLiveForSlot(ServerLevel level, BlockPos anchor) {
        return anchor != null && findJob(level, TAG_SLOT, anchor.m_121878_()) != null;
    }

    private static BuildArea findJob(ServerLevel level, String key, long value) {
        if (level == null) return null;
        for (Entity e : level.entities()) {
            if (e instanceof BuildArea a && !a.m_213877_() && a.getPersistentData().m_128441_(key)
                    && a.getPersistentData().m_128454_(key) == value) return a;
        }
        return null;
    }

    /** Opens a worksite at a plot for a blueprint turned for its road, with row 0 at {@code floorY}. */
    private static BuildArea openJob(ServerLevel level, BlockPos center, BlockPos anchor, WorkerStructureProvider.Chosen chosen,
                                     CompoundTag nbt, int floorY) {
        BuildArea area = ModEntityTypes.BUILD_AREA.get().m_20615_(level);
        BlockPos origin = ProductionSiteGeometry.placedCell(new BlockPos(anchor.m_123341_(), floorY, anchor.m_123343_()),
                chosen.width, chosen.depth, 0, chosen.width - 1, 0, 0);
        area.m_7678_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), 0, 0);
        area.setFacing(Direction.SOUTH);
        area.setStructureNBT(nbt);
        area.getPersistentData().m_128356_(TAG_CENTER, center.m_121878_());
        area.getPersistentData().m_128356_(TAG_SLOT, anchor.m_121878_());
        level.m_7967_(area);
        return area;
    }

    // ---- handing bookings to builders

    /** Gives a finished booking to a free builder of the village as a worksite; false when none is free. */
    public static boolean handOffToBuilder(ServerLevel level, Plot plot, BlockPos center, BlockPos slot) {
        BuilderEntity builder = null;
        String faction = CityPlanManager.getByCenter(center).factionId;
        for (Entity e : level.entities()) {
            if (e instanceof BuilderEntity w && !w.m_213877_() && w.getCurrentWorkArea() == null
                    && faction.equals(FactionTargeting.factionOf(w))
                    && w.m_20183_().m_123331_(center) <= (double) BUILDER_RADIUS * BUILDER_RADIUS) { builder = w; break; }
        }
        if (builder == null) return false;
        WorkerStructureProvider.Chosen chosen;
        try {
            chosen = WorkerStructureProvider.resolveForRoad(level, slot, plot.pendingKey,
                    VillageAutoBuilder.roadDirectionOf(CityPlanManager.getByCenter(center), plot));
        } catch (RuntimeException e) {
            return false;
        }
        int floor = floorOf(level, plot);
        plot.structureKey = plot.pendingKey;
        BuildArea area = openJob(level, center, slot, chosen, chosen.nbt, floor);
        builder.setCurrentWorkArea(area);
        HANDED.put(area, () -> {
            finishPlot(level, CityPlanManager.getByCenter(center), plot, center, slot, chosen, floor);
            CityPlanManager.setDirty(level);
        });
        return true;
    }

    /** Finishes the plot of each handed-off worksite that is gone with all its blocks standing. */
    public static void followHandOffs() {
        for (Iterator<Map.Entry<BuildArea, Runnable>> it = HANDED.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BuildArea, Runnable> job = it.next();
            if (!job.getKey().m_213877_()) continue;
            it.remove();
            if (job.getKey().isDone()) job.getValue().run();
        }
    }

    // ---- unfinished builds

    /**
     * Counts the blocks of a built plot's blueprint missing from the world; at {@code minMissing}
     * or more, opens a worksite of just those blocks (already paid for) and returns the count, else 0.
     */
    public static int resumeUnfinishedBuild(ServerLevel level, VillageFaction faction, BlockPos anchor,
                                            WorkerStructureProvider.Chosen chosen, int minMissing) {
        if (level == null || anchor == null || chosen == null || buildJobLiveForSlot(level, anchor)) return 0;
        int floorY = chosen.groundOverride != Integer.MIN_VALUE ? chosen.groundOverride : anchor.m_123342_();
        BlockPos at = new BlockPos(anchor.m_123341_(), floorY, anchor.m_123343_());
        ListTag missing = new ListTag();
        ListTag blocks = chosen.nbt.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            BlockPos p = ProductionSiteGeometry.placedCell(at, chosen.width, chosen.depth, 0,
                    b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
            if (level.m_8055_(p) != state(level, b)) missing.add(b.m_6426_());
        }
        if (missing.size() < Math.max(1, minMissing)) return 0;
        CompoundTag rest = chosen.nbt.m_6426_();
        rest.m_128365_("blocks", missing);
        BlockPos center = faction != null && faction.center != null ? faction.center : anchor;
        for (CityPlan plan : CityPlanManager.getAll().values()) {
            for (Plot p : plan.plots) if (anchor.equals(p.anchor)) center = plan.center;
        }
        openJob(level, center, anchor, chosen, rest, floorY);
        return missing.size();
    }

    // ---- builds nobody watches

    /**
     * Places a finished booking at once, as a closing worksite would: unless the site is taken or
     * near a hazard (the ground is checked again), the blueprint goes on the booked ground (or the
     * floor at the road connection), the ring around it is graded, the plot is marked built and its
     * connector laid. False when refused.
     */
    public static boolean placeAbstractBuild(ServerLevel level, Plot plot, BlockPos center, BlockPos slot) {
        WorkerStructureProvider.Chosen chosen;
        CityPlan plan = CityPlanManager.getByCenter(center);
        try {
            chosen = WorkerStructureProvider.resolveForRoad(level, slot, plot.pendingKey, VillageAutoBuilder.roadDirectionOf(plan, plot));
        } catch (RuntimeException e) {
            return false;
        }
        int floorY = floorOf(level, plot);
        int half = Math.max(chosen.width, chosen.depth) / 2;
        if (PlotOccupancy.isOccupied(level, slot.m_123341_(), slot.m_123343_(), half, floorY)
                || PlotHazards.footprintHasHazard(level, slot.m_123341_(), slot.m_123343_(), half)) return false;
        BlockPos at = new BlockPos(slot.m_123341_(), floorY, slot.m_123343_());
        ListTag blocks = chosen.nbt.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            level.m_7731_(ProductionSiteGeometry.placedCell(at, chosen.width, chosen.depth, 0,
                    b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z")), state(level, b), 3);
        }
        BuildApron.grade(level, ProductionSiteGeometry.placedCell(at, chosen.width, chosen.depth, 0, chosen.width - 1, 0, 0),
                chosen.nbt, Direction.SOUTH, floorY, 3);
        plot.structureKey = plot.pendingKey;
        finishPlot(level, plan, plot, center, slot, chosen, floorY);
        return true;
    }

    /** Marks a plot built as {@code chosen} at {@code floorY}: its production site, its size and its connector. */
    private static void finishPlot(ServerLevel level, CityPlan plan, Plot plot, BlockPos center, BlockPos slot,
                                   WorkerStructureProvider.Chosen chosen, int floorY) {
        plot.built = true;
        ProductionSubtype kind = ProductionSubtype.parse(plot.productionSubtype);
        if (kind != null && plan != null) {
            VillageProductionManager.registerSite(level, plan.factionId, center, slot, kind, chosen.rotation, plot.structureKey);
        }
        plot.builtWidth = chosen.width;
        plot.builtDepth = chosen.depth;
        plot.builtGroundY = floorY;
        CityPlanManager.markBuiltColumnsStale();
        if (CityRoadPlanner.layConnector(level, plan, plot, chosen, true)) plot.roadBuilt = true;
    }

    /** Row 0's Y for a booking: the booked ground, else the floor at its road connection, else the anchor's. */
    private static int floorOf(ServerLevel level, Plot plot) {
        if (plot.pendingGroundY != Integer.MIN_VALUE) return plot.pendingGroundY;
        if (plot.roadConnect != null) return BuildFloorY.resolve(level, plot.roadConnect);
        return plot.anchor.m_123342_();
    }

    private static BlockState state(ServerLevel level, CompoundTag b) {
        return NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), b.m_128469_("state"));
    }
}
