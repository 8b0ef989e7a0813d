package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.economy.materials.FamilyBill;

import net.minecraft.core.BlockPos;

/**
 * Mutable planning record for one building slot; audits and planners update its public fields in
 * place.
 */
public class Plot {

    public BlockPos anchor;
    public int width, depth;
    /** Footprint of the structure as built; 0 when not measured. */
    public int builtWidth, builtDepth;
    /** Ground level the structure was placed on; {@link Integer#MIN_VALUE}
     *  when unknown. */
    public int builtGroundY = Integer.MIN_VALUE;
    /** True once the plot's road ramp has been laid. */
    public boolean rampLaid;
    public String structureKey;
    public String productionSubtype;
    public int priority;
    /** Point where the plot joins the road network. */
    public BlockPos roadConnect;
    /**
     * -1 when the plot is tied to no street index.
     */
    public int streetIndex = -1;

    /** Offset of the anchor and road connection from their planned positions. */
    public int slideX, slideZ;
    /** Additional offset of the anchor only (not of the road connection). */
    public int nudgeX, nudgeZ;
    public boolean built;
    /** True once the plot's road connection has been laid. */
    public boolean roadBuilt;
    /** True while a placement of a structure on this plot is pending. */
    public boolean pendingPlacement;
    /** Structure key of the pending placement. */
    public String pendingKey;
    /** Facing of the pending placement in degrees. */
    public int pendingFacingDeg;
    /** Faction that owns the pending placement. */
    public String pendingFactionId;

    /** Anchor with slide and nudge removed, or null without an anchor. */
    public BlockPos plannedAnchor() {
        // The anchor removes both offsets: anchor x 10 with slideX 2 and nudgeX 1 gives planned x
        // 7.
        return anchor == null ? null : anchor.m_7918_(-slideX - nudgeX, 0, -slideZ - nudgeZ);
    }

    /** Road connection with slide removed, or null without one. */
    public BlockPos plannedRoadConnect() {
        return roadConnect == null ? null : roadConnect.m_7918_(-slideX, 0, -slideZ);
    }

    /** Ground level of the pending placement; {@link Integer#MIN_VALUE} when unset. */
    public int pendingGroundY = Integer.MIN_VALUE;
    /** Block count and start/finish ticks of the pending placement. */
    public int pendingBlocks;
    public long pendingStartTick, pendingFinishTick;
    /** Material bill of the pending placement. */
    public FamilyBill pendingBill;

    /** True while a placement is pending and its finish tick is not reached. */
    public boolean pendingUnderConstruction(long now) {
        // At the finish tick itself this is already false; with no pending placement the ticks are
        // ignored.
        return pendingPlacement && now < pendingFinishTick;
    }

    /**
     * Resets every pending field to its initial value; built, roadBuilt and the slide and nudge
     * offsets are left alone.
     */
    public void clearPending() {
        pendingPlacement = false;
        pendingKey = null;
        pendingFactionId = null;
        pendingBill = null;
        pendingGroundY = Integer.MIN_VALUE;
        pendingBlocks = 0;
        pendingStartTick = 0L;
        pendingFinishTick = 0L;
        pendingFacingDeg = 0;
    }

    public Plot() {}

    /**
     * builtWidth and builtDepth stay 0, so ConnectorAudit treats the plot as unmeasured until they
     * are set.
     */
    public Plot(BlockPos anchor, int width, int depth,
                String structureKey, int priority,
                BlockPos roadConnect, int streetIndex) {
        this.anchor = anchor;
        this.width = width;
        this.depth = depth;
        this.structureKey = structureKey;
        this.priority = priority;
        this.roadConnect = roadConnect;
        this.streetIndex = streetIndex;
    }

}
