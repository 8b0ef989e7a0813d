package com.example.villagerecruits.network;

import net.minecraft.core.BlockPos;

/**
 * One faction cluster of marker data: centre column, faction id, observed recruit count, and the
 * viewer-relative relation code (OWN/ALLY/NEUTRAL/ENEMY). {@code capital} flags a capital marker.
 * {@code stale} flags a marker whose data has not been refreshed for {@code secondsSinceSeen}
 * seconds. Both stale fields default to {@code false}/{@code 0}, so markers that are never stale
 * can use the shorter constructors.
 */
public class Marker {
    // Relation codes.
    public static final byte REL_OWN = 0;
    /**
     * The numeric values are own 0, enemy 1, neutral 2, ally 3. This is not the order in the class
     * comment, so anything that ranks relations by value must use these numbers.
     */
    public static final byte REL_ENEMY = 1;
    public static final byte REL_NEUTRAL = 2;
    public static final byte REL_ALLY = 3;

    public final BlockPos center;
    public final String factionId;
    public final int recruitCount;
    /** Viewer-relative relation code ({@link #REL_OWN} … {@link #REL_ALLY}). */
    public final byte relation;
    /** Faction capital marker. */
    public final boolean capital;
    /** True if this marker is an aging snapshot rather than live data. */
    public final boolean stale;
    /** Seconds since this marker's faction cluster was last seen (only meaningful when {@link #stale}). */
    public final int secondsSinceSeen;

    /**
     * A plain live marker: not a capital, not stale, zero seconds.
     */
    public Marker(BlockPos center, String factionId, int recruitCount, byte relation) {
        this(center, factionId, recruitCount, relation, false, false, 0);
    }

    /**
     * Sets only the capital flag; the marker is still live data.
     */
    public Marker(BlockPos center, String factionId, int recruitCount, byte relation, boolean capital) {
        this(center, factionId, recruitCount, relation, capital, false, 0);
    }

    /**
     * Values are stored as given. Relation is not checked to lie in 0..3, and secondsSinceSeen is
     * kept even when stale is false.
     */
    public Marker(BlockPos center, String factionId, int recruitCount, byte relation, boolean capital,
                  boolean stale, int secondsSinceSeen) {
        this.center = center;
        this.factionId = factionId;
        this.recruitCount = recruitCount;
        this.relation = relation;
        this.capital = capital;
        this.stale = stale;
        this.secondsSinceSeen = secondsSinceSeen;
    }

    /** Battle marker: a site contested by {@code attackerFactionId} vs {@code defenderFactionId}. */
    public record BattleMarker(BlockPos site, String attackerFactionId, String defenderFactionId,
                        boolean battlefield, int attackers, int defenders,
                        int attackersStart, int defendersStart,
                        boolean attackersRouted, boolean defendersRouted,
                        boolean armour) { }

    /** Per-route convoy snapshot. */
    public record ConvoyMarker(BlockPos at, String ownerFactionId, String destFactionId, BlockPos destination,
                        String cargo, int guards, int progress, byte relation,
                        boolean owned, boolean escorted, boolean air, int fuelPct) { }
}
