package com.example.villagerecruits.tanks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Repairs tank factory plots that are flagged built but have nothing standing on them, and
 * adopts standing works that never had a production site registered.
 *
 * <p>{@link #check} walks factory plots that are flagged built, have no site registered and no
 * live build job. If the footprint is dry and holds fewer than {@link #STANDING_BLOCKS} blocks
 * above the floor for longer than the configured grace period, the plot goes back to unbuilt so
 * the village builder picks it up again.
 *
 * <p>{@link #adoptStandingWorks} handles the opposite case: a dry works with enough blocks
 * standing but no site registered gets one.
 *
 * <p>Both are gated on {@code TANK_FACTORY_HEAL_MISSING}; {@link #check} also does nothing while
 * tanks are disabled or the tank bridge is unavailable.
 */
public final class TankFactoryHeal {
    private TankFactoryHeal() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Anchors already put back this session, so a plot is not flipped twice. */
    private static final Set<BlockPos> DONE = new HashSet<>();

    /**
     * Anchors that read as empty, with the game time they were first seen that way. A plot is
     * only reopened once it has stayed empty for the configured grace period.
     */
    private static final Map<BlockPos, Long> SUSPECT = new HashMap<>();

    /** How many blocks above the anchor are probed. */
    private static final int SCAN_UP = 3;
    /** Blocks above the floor at which a site counts as standing. */
    private static final int STANDING_BLOCKS = 12;
    /** Upper bound on the half-width of the probed footprint. */
    private static final int MAX_HALF = 8;

    /**
     * Clears both maps. Plots already reopened become eligible again, and pending grace timers
     * start over.
     */
    public static void reset() {
        DONE.clear();
        SUSPECT.clear();
    }

    /**
     * Find claimed-but-empty factory plots on this plan and hand them back to the builder.
     *
     * @return {@code true} if a plot was reopened this call.
     */
    public static boolean check(ServerLevel level, CityPlan plan) {
        if (level == null || plan == null || plan.plots == null) return false;
        if (!VRConfig.COMMON.TANK_FACTORY_HEAL_MISSING.get()) return false;
        // Only the heal needs tanks enabled and the bridge. Adoption runs whenever the heal
        // setting is on.
        if (!(VRConfig.COMMON.TANKS_ENABLED.get() && TankBridge.available())) return false;

        String want = ProductionSubtype.TANK_FACTORY.metaSubtype();
        boolean changed = false;
        for (Plot p : plan.plots) {
            if (p == null || !p.built || p.anchor == null) continue;
            if (!want.equals(p.productionSubtype)) continue;
            if (DONE.contains(p.anchor)) continue;
            // Never from an unloaded chunk: an unloaded site looks exactly like a missing one.
            if (!level.m_46749_(p.anchor)) continue;
            // A registered site is in service.
            if (siteRegisteredAt(p.anchor)) continue;
            // Already being built: leave it alone.
            if (VillageBuilderManager.buildJobLiveForSlot(level, p.anchor)
                    || VillageBuilderManager.buildJobLive(level, plan.center)) { SUSPECT.remove(p.anchor); continue; }

            Probe probe = probe(level, p);
            // Flooded footprints are not reopened.
            if (probe.wet) { SUSPECT.remove(p.anchor); continue; }
            // Something is standing on the site.
            if (probe.blocks >= STANDING_BLOCKS) { SUSPECT.remove(p.anchor); continue; }

            // Nothing standing and no work live: wait out the grace period before believing it.
            int grace = VRConfig.COMMON.TANK_FACTORY_HEAL_GRACE_TICKS.get();
            // A grace of zero or less skips the wait, so the first empty reading reopens the plot.
            if (grace > 0) {
                long now = level.m_46467_();
                Long since = SUSPECT.get(p.anchor);
                // A recorded time later than now restarts the clock, so the age computed below is
                // never negative.
                if (since == null || since > now) {
                    SUSPECT.put(p.anchor.m_7949_(), now);
                    continue;
                }
                // The grace period counts from the first empty reading. With a grace of 1200 first
                // seen at 5000, the plot is reopened on the first check at or after 6200.
                if (now - since < grace) continue;
            }
            SUSPECT.remove(p.anchor);

            // Only the flag is changed, and the builder is left to pick the plot up again. Because
            // of DONE, the plot is flipped at most once per session even if it comes back built
            // and still empty.
            p.built = false;
            DONE.add(p.anchor.m_7949_());
            changed = true;
            LOGGER.info("[tanks] {} claims a tank factory at {} that was never built ({} blocks"
                    + " above the floor) - putting it back in the build queue",
                    plan.factionId, p.anchor.m_123344_(), probe.blocks);
        }
        // The plan is marked dirty once, after the loop, however many plots were reopened.
        if (changed) CityPlanManager.setDirty(level);
        return changed;
    }

    /**
     * Notice a standing works that has no site registered, and register one for it.
     *
     * @return {@code true} if a site was adopted this call.
     */
    public static boolean adoptStandingWorks(ServerLevel level, CityPlan plan) {
        if (level == null || plan == null || plan.plots == null) return false;
        if (!VRConfig.COMMON.TANK_FACTORY_HEAL_MISSING.get()) return false;
        String want = ProductionSubtype.TANK_FACTORY.metaSubtype();
        // No faction record means there is nobody to own the site.
        VillageFaction faction = VillageFactionManager.getFaction(plan.factionId);
        if (faction == null) return false;
        // A tank factory site already sits on this plan's centre.
        if (worksSiteAtCentre(plan.center)) return false;

        boolean changed = false;
        for (Plot p : plan.plots) {
            if (p == null || !p.built || p.anchor == null) continue;
            if (!want.equals(p.productionSubtype)) continue;
            if (!level.m_46749_(p.anchor)) continue;
            if (siteRegisteredAt(p.anchor)) continue;
            // The builder is still working on this plan.
            if (VillageBuilderManager.buildJobLive(level, plan.center)) continue;
            Probe probe = probe(level, p);
            // Same test the heal uses for a standing works.
            if (probe.wet || probe.blocks < STANDING_BLOCKS) continue;
            VillageProductionManager.registerSite(level, faction.id, plan.center,
                    p.anchor.m_7949_(), ProductionSubtype.TANK_FACTORY, -1, p.structureKey);
            changed = true;
            LOGGER.info("[tanks] {} has a works standing at {} ({} blocks) with no site registered"
                    + " - adopting it so its crew and guards can be posted",
                    plan.factionId, p.anchor.m_123344_(), probe.blocks);
            // At most one site is adopted per call.
            return true;
        }
        return changed;
    }

    /** Is a tank factory site registered at this centre? Compares X and Z only. */
    private static boolean worksSiteAtCentre(BlockPos centre) {
        if (centre == null) return false;
        for (VillageProductionManager.Site s : VillageProductionManager.SITES.values()) {
            if (s == null || s.center == null) continue;
            if (s.subtype != ProductionSubtype.TANK_FACTORY) continue;
            // Any height at the same X and Z counts, so one tank factory per plan centre is enough
            // to stop adoption.
            if (s.center.m_123341_() == centre.m_123341_() && s.center.m_123343_() == centre.m_123343_()) {
                return true;
            }
        }
        return false;
    }

    /** Is any site registered with this anchor? Compares X and Z only. */
    private static boolean siteRegisteredAt(BlockPos anchor) {
        for (VillageProductionManager.Site s : VillageProductionManager.SITES.values()) {
            if (s == null || s.anchor == null) continue;
            // Any subtype at the same X and Z counts, whatever its height.
            if (s.anchor.m_123341_() == anchor.m_123341_() && s.anchor.m_123343_() == anchor.m_123343_()) return true;
        }
        return false;
    }

    /** What the footprint holds right now. */
    private static final class Probe {
        int blocks;
        boolean wet;
    }

    private static Probe probe(ServerLevel level, Plot p) {
        Probe out = new Probe();
        // Square around the anchor, half the plot's smaller side, clamped to 1..MAX_HALF.
        int half = Math.max(1, Math.min(MAX_HALF,
                Math.min(p.width, p.depth) / 2));
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                for (int dy = 0; dy <= SCAN_UP; dy++) {
                    m.m_122178_(p.anchor.m_123341_() + dx, p.anchor.m_123342_() + dy, p.anchor.m_123343_() + dz);
                    if (level.m_151570_(m)) continue;
                    BlockState st = level.m_8055_(m);
                    // Fluid is tested before the floor layer is skipped, so fluid in the floor
                    // layer alone marks the footprint wet.
                    if (!st.m_60819_().m_76178_()) { out.wet = true; continue; }
                    // The floor layer, air and replaceable blocks are not counted.
                    if (dy == 0 || st.m_60795_() || st.m_247087_()) continue;
                    out.blocks++;
                }
            }
        }
        return out;
    }

    /** One-line diagnostic for the first tank factory plot of the plan at this centre. */
    public static String describe(ServerLevel level, VillageFaction faction, BlockPos center) {
        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan == null || plan.plots == null) return "no city plan at " + center.m_123344_();
        String want = ProductionSubtype.TANK_FACTORY.metaSubtype();
        for (Plot p : plan.plots) {
            // Only the first matching plot is described, because every path inside the loop
            // returns.
            if (p == null || p.anchor == null || !want.equals(p.productionSubtype)) continue;
            StringBuilder sb = new StringBuilder("factory plot ").append(p.anchor.m_123344_());
            sb.append(" built=").append(p.built);
            sb.append(" site=").append(siteRegisteredAt(p.anchor));
            if (!level.m_46749_(p.anchor)) return sb.append(" (chunk not loaded)").toString();
            Probe probe = probe(level, p);
            sb.append(" blocksAboveFloor=").append(probe.blocks).append('/').append(STANDING_BLOCKS);
            sb.append(probe.wet ? " WATER (consumed on purpose)" : "");
            sb.append(" jobLive=").append(VillageBuilderManager.buildJobLive(level, plan.center));
            sb.append(DONE.contains(p.anchor) ? " (already repaired this session)" : "");
            return sb.toString();
        }
        return "the plan at " + center.m_123344_() + " has no tank factory plot";
    }
}
