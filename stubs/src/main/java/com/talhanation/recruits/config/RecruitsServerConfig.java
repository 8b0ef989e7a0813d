// Stand-in for the Recruits mod's RecruitsServerConfig: the server options the mod reads.
package com.talhanation.recruits.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Recruits' server config. */
public final class RecruitsServerConfig {
    private RecruitsServerConfig() {}

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /** Recruits' fog of war switch (on). */
    public static final ForgeConfigSpec.BooleanValue FogOfWarEnabled = BUILDER.define("FogOfWarEnabled", true);
}
