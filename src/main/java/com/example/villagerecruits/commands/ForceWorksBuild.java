package com.example.villagerecruits.commands;

import com.example.villagerecruits.faction.VillageCenterCluster;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.example.villagerecruits.util.VRWorldBorder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Re-tags one of a village's NOT-YET-BUILT plots as the requested works, picking the first
 * placement on the village's plots that fits and refusing anything that cannot physically be placed.
 */
public final class ForceWorksBuild {
    /**
     * Largest extra push tried per plot beyond the size difference. Steps go up by 2, so each plot
     * gets 13 offsets: 0, 2, 4 and so on up to 24.
     */
    private static final int MAX_PUSH = 24;

    private ForceWorksBuild() {
        // utility
    }

    /**
     * Forces one village's next build into a works of the given type. The structure comes from
     * {@link WorkerStructureProvider#resolveKey}.
     *
     * <p>Placement walks the village's plots and {@code HARD-REFUSES} anything that cannot
     * physically be placed:</p>
     * <ol>
     *   <li>It walks the village's <b>unbuilt plots</b> best-first (lowest {@code priority}) and
     *       takes the FIRST one that can take the works structure.</li>
     *   <li>At each candidate it also tries pushing the works <b>away from its street</b>
     *       ({@code anchor - connect}) in small steps, so a plot too small at the street may still
     *       fit a couple of blocks back.</li>
     *   <li>A candidate is skipped when the footprint would sit on a road, on another plot of the
     *       village, on the centre tower, or across the world border.</li>
     *   <li>If <i>no</i> plot and no step can hold it, NOTHING is changed and the player is told
     *       the first constraint that rejected an attempt.</li>
     * </ol>
     *
     * <p>Groups by one village, never the whole of a faction that happens to sit nearby.</p>
     *
     * @param src       the command source, for the report
     * @param level     the level to place into
     * @param f         the owning faction
     * @param center    the village centre, identifying the village
     * @param key       the works structure key
     * @param subtype   the production subtype of the works
     * @param label     a human name for the report
     * @param costLine  a short price/requirements line, or {@code null}
     * @return 1 if re-tagged or already present, 0 if nothing could be placed
     */
    public static int run(CommandSourceStack src, ServerLevel level, VillageFaction f, BlockPos center,
            String key, String subtype, String label, String costLine) {
        // Only this plan's plots can be re-tagged. Plans found for the village's other centres are
        // read solely for the one-per-village check below.
        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan == null) {
            src.m_81352_(Component.m_237113_(
                    "That village has no city plan yet - it has not started building."));
            return 0;
        }

        // One per VILLAGE. A village may keep several city plans ({@link VillageCenterCluster}),
        // so the works has to be looked for on EVERY one of them.
        List<Plot> villagePlots = new ArrayList<>(plan.plots);
        // Null entries and the given centre are skipped, because the centre's own plots are
        // already in the list.
        for (BlockPos vc : VillageCenterCluster.centersOfVillage(f, center)) {
            if (vc == null || vc.equals(center)) {
                continue;
            }
            CityPlan sib = CityPlanManager.getByCenter(vc);
            // The identity test keeps a plan that two centres share from being added twice.
            if (sib != null && sib != plan) {
                villagePlots.addAll(sib.plots);
            }
        }
        // A plot with the same key, built or only planned, already counts as the village's works.
        // Returning 1 reports success without changing anything.
        for (Plot p : villagePlots) {
            if (key.equals(p.structureKey)) {
                say(src, ChatFormatting.YELLOW, "That village "
                        + (p.built ? "already has" : "is already going to build") + " a "
                        + label.toLowerCase() + " at "
                        + p.anchor.m_123341_() + "," + p.anchor.m_123343_() + ". One per village.");
                return 1;
            }
        }
        // ...or a production site of the same subtype and faction already standing within
        // 160 blocks of the centre.
        for (VillageProductionManager.Site site : VillageProductionManager.allSites()) {
            if (site == null || site.anchor == null) {
                continue;
            }
            // A site with no subtype never matches. The squared distance is compared with 160 *
            // 160 = 25600, and the negated test means a site exactly 160 blocks away still counts.
            if (subtype.equals(site.subtype == null ? null : site.subtype.metaSubtype())
                    && f.id.equals(site.factionId)
                    && !(site.anchor.m_123331_(center) > 160.0 * 160.0)) {
                say(src, ChatFormatting.YELLOW, "That village already has its works at "
                        + site.anchor.m_123341_() + "," + site.anchor.m_123343_()
                        + ". One per village.");
                return 1;
            }
        }

        // Plots without an anchor are left out because they can neither be pushed nor checked.
        List<Plot> candidates = new ArrayList<>();
        for (Plot p : plan.plots) {
            if (!p.built && p.anchor != null) {
                candidates.add(p);
            }
        }
        if (candidates.isEmpty()) {
            src.m_81352_(Component.m_237113_("Every plot in that village is already built - "
                    + "nothing left to re-tag. Let it grow, or use a younger village."));
            return 0;
        }
        // Best-first: lowest priority first.
        candidates.sort(Comparator.comparingInt(p -> p.priority));
        // The structure is resolved once, at the best-ranked plot. Its width and depth are then
        // used for every candidate.
        WorkerStructureProvider.Chosen chosen =
                WorkerStructureProvider.resolveKey(level, candidates.get(0).anchor, key);
        if (chosen == null) {
            src.m_81352_(Component.m_237113_("The " + label.toLowerCase()
                    + " structure could not be loaded - nothing was changed."));
            return 0;
        }
        // The larger side gives a square box that covers either orientation. For example, an 11x7
        // structure gives 5, so the box is x-5..x+5, which is 11 blocks across.
        int newHalf = Math.max(chosen.width, chosen.depth) / 2;

        Plot target = null;
        BlockPos moved = null;
        String hits = null;
        for (Plot p : candidates) {
            int half = Math.max(p.width, p.depth) / 2;
            // 0 (the plot as drawn, pushed by the size difference) first, then further steps back
            // from the street when that is what buys the footprint room.
            for (int extra = 0; extra <= MAX_PUSH; extra += 2) {
                // The base offset is the growth in half-extent, so the street-side edge stays
                // about where it was. For example, newHalf 7 and half 4 push the anchor 3 blocks
                // back. If the offset is zero or less, the anchor is kept unchanged.
                BlockPos at = pushAwayFromRoad(p, (newHalf - half) + extra);
                // Every candidate is checked against this plan's roads.
                String why = blockedAt(level, plan, p, at, newHalf);
                if (why == null) {
                    target = p;
                    moved = at;
                    break;
                }
                // Only the first rejection is kept, and it is the one reported if nothing fits.
                if (hits == null) {
                    hits = why;
                }
            }
            if (target != null) {
                break;
            }
        }
        if (target == null) {
            src.m_81352_(Component.m_237113_("No plot in that village can hold a "
                    + chosen.width + "x" + chosen.depth + " " + label.toLowerCase() + ": "
                    + candidates.size() + " tried, the nearest problem being " + hits
                    + " (it is " + (newHalf * 2) + " blocks across). Nothing was changed - "
                    + "let the village grow, which plans one with the room reserved."));
            return 0;
        }

        // Re-tag the plot and move it to the spot that was found clear.
        BlockPos was = target.anchor;
        // The plot is edited in place. The manager is marked dirty only after all fields are set.
        target.structureKey = key;
        target.productionSubtype = subtype;
        target.anchor = moved;
        target.width = chosen.width;
        target.depth = chosen.depth;
        CityPlanManager.markDirtyExternal(level);

        say(src, ChatFormatting.GREEN, "Next build at " + f.id + " is now a " + label
                + ", at " + target.anchor.m_123341_() + "," + target.anchor.m_123343_() + ".");
        if (costLine != null) {
            say(src, ChatFormatting.GRAY, costLine);
        }
        // The push runs along one axis only, so the larger of the two deltas is the distance
        // stepped.
        int pushed = Math.max(Math.abs(moved.m_123341_() - was.m_123341_()),
                Math.abs(moved.m_123343_() - was.m_123343_()));
        say(src, ChatFormatting.GRAY, "Picked the first of " + candidates.size()
                + " unbuilt plots that can hold it, stepped " + pushed + " blocks back from its street"
                + " to make room, and checked clear of the roads, the neighbouring plots, the centre"
                + " tower and the world border.");
        return 1;
    }

    /**
     * Checks the footprint box {@code [x-h, x+h] x [z-h, z+h]} a works structure of half-extent
     * {@code h} would occupy at {@code at}.
     *
     * @return the reason {@code at} cannot take a {@code half}-sized works, or
     *         {@code null} if it is placeable right now
     */
    private static String blockedAt(ServerLevel level, CityPlan plan, Plot self, BlockPos at, int half) {
        // A 2-block gap is kept from roads, other plots and towers. The border check is given no
        // gap.
        int margin = 2;
        if (plan.overlapsRoad(at.m_123341_(), at.m_123343_(), half, margin)) {
            return "a road in the way";
        }
        // The plot being re-tagged is excluded so that its own old footprint does not block it.
        if (CityPlanManager.overlapsAnyVillagePlot(plan.factionId, plan.center, self,
                at.m_123341_(), at.m_123343_(), half, margin)) {
            return "the building next door in the way";
        }
        if (TowerFootprint.overlapsAnyTowerOfVillage(plan.factionId, plan.center,
                at.m_123341_(), at.m_123343_(), half, margin)) {
            return "the centre tower in the way";
        }
        if (!VRWorldBorder.areaInside(level, at.m_123341_(), at.m_123343_(), half)) {
            return "the world border in the way";
        }
        return null;
    }

    /**
     * Returns a plot's anchor pushed {@code by} blocks away from its street connection point, along
     * the dominant axis between them. With {@code by <= 0} it is the anchor unchanged.
     */
    private static BlockPos pushAwayFromRoad(Plot plot, int by) {
        // With no road connection there is no direction to push in.
        if (plot.anchor == null || plot.roadConnect == null || by <= 0) {
            return plot.anchor;
        }
        int dx = Integer.signum(plot.anchor.m_123341_() - plot.roadConnect.m_123341_());
        int dz = Integer.signum(plot.anchor.m_123343_() - plot.roadConnect.m_123343_());
        // An anchor that sits on its connection point has no away-from-street direction.
        if (dx == 0 && dz == 0) {
            return plot.anchor;
        }
        // Keep to one axis; never both at once (that walks diagonally).
        if (Math.abs(plot.anchor.m_123341_() - plot.roadConnect.m_123341_())
                >= Math.abs(plot.anchor.m_123343_() - plot.roadConnect.m_123343_())) {
            dz = 0;
        } else {
            dx = 0;
        }
        return plot.anchor.m_7918_(dx * by, 0, dz * by);
    }

    private static void say(CommandSourceStack src, ChatFormatting colour, String text) {
        src.m_288197_(() -> Component.m_237113_(text).m_130940_(colour), false);
    }
}
