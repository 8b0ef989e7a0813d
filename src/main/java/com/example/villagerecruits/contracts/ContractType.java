package com.example.villagerecruits.contracts;

/**
 * The kinds of work a Noble posts: a watch over the village at night, a hunt
 * for a wanted player, and a bounty against an enemy faction's men. Each needs
 * a contract tier (see {@link ReputationTier#contractTier()}) to be accepted and
 * gives its holder a number of ticks to finish once accepted.
 */
public enum ContractType {
    NIGHT_WATCH("Night Watch", 1, 48_000L),
    HUNT("Hunt", 1, 72_000L),
    BOUNTY("Bounty", 2, 72_000L);

    /** The name shown on the board. */
    public final String display;
    /** The lowest contract tier that may accept this work. */
    public final int tier;
    /** Ticks from acceptance to the deadline. */
    public final long durationTicks;

    ContractType(String display, int tier, long durationTicks) {
        this.display = display;
        this.tier = tier;
        this.durationTicks = durationTicks;
    }
}
