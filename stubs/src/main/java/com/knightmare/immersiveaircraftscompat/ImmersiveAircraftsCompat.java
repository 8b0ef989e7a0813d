// Stand-in for the Immersive Aircraft Recruits compat mod's main class: it lets recruits pilot aircraft.
package com.knightmare.immersiveaircraftscompat;

import net.minecraftforge.fml.common.Mod;

/** The compat mod; its work is in AttackMissionManager and CompatConfig. */
@Mod("immersiveaircraftscompat")
public class ImmersiveAircraftsCompat {
    public ImmersiveAircraftsCompat() {}
}
