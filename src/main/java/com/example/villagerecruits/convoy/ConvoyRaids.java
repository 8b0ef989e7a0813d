package com.example.villagerecruits.convoy;

import net.minecraft.server.level.ServerLevel;

/** The raid clock of a convoy. */
public final class ConvoyRaids {

    private ConvoyRaids() {}

    /** A convoy that sits on a station's pad is checked for raids from there: its raid clock restarts. */
    public static void raidStation(ServerLevel level, Convoy convoy) {
        if (level == null || convoy == null) return;
        convoy.lastRaidCheck = level.m_46467_();
    }
}
