/*
 * Runs the mod's recurring server work once per server tick, after the tick's updates, walking
 * every level the server holds. In the overworld, siege, side-commitment and combat-outline passes
 * run on one interval, and fog plus marker broadcast run on another, both timed by the level's
 * tick counter. In every level it then advances the recruit group queue and sanity pass, and runs
 * leader, elite and tech ticks on each loaded soldier recruit. When the server stops, the battle,
 * fog, hostility and medic managers are reset.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.battles.CombatHighlight;
import com.example.villagerecruits.battles.SideCommitment;
import com.example.villagerecruits.battles.SiegeWatch;
import com.example.villagerecruits.entities.ai.PlayerHostilityTracker;
import com.example.villagerecruits.fog.FogManager;
import com.example.villagerecruits.network.S2CMarkerData;
import com.example.villagerecruits.npcgroups.EliteRecruitManager;
import com.example.villagerecruits.npcgroups.LeaderEnhancementManager;
import com.example.villagerecruits.npcgroups.RecruitTravelBoost;
import com.example.villagerecruits.npcgroups.RecruitWaterSpeed;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.npcgroups.VillageRecruitGroupQueue;
import com.example.villagerecruits.npcgroups.VillageRecruitGroupSanity;
import com.example.villagerecruits.technology.BattleMedics;
import com.example.villagerecruits.technology.CombatMedics;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class VillageEvents {

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {

        // Server tick events should not come from the client side; this guard keeps the work
        // server-only if one does.
        if (event.side.isClient()) return;
        // Each server tick fires both START and END phases, so without this check every pass below
        // would run twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        var server = event.getServer();
        if (server == null) return;

        for (var dimLevel : server.m_129785_()) {

            if (dimLevel == null) continue;

            // Sieges, side commitments, combat outlines and the fog of war run on the overworld.
            if (dimLevel.m_46472_() == Level.f_46428_) {
                // now is the level's tick counter, so a modulo gives a fixed cadence: with an
                // interval of 20 a pass fires when now is 0, 20, 40 and so on.
                long now = dimLevel.m_46467_();
                if (now % SiegeWatch.INTERVAL_TICKS == 0) {
                    // Within one pass these three always run in this order, on the same tick.
                    SideCommitment.tick(dimLevel);
                    SiegeWatch.tick(dimLevel);
                    CombatHighlight.tickPlayers(dimLevel);
                }
                if (now % FogManager.INTERVAL_TICKS == 0) {
                    FogManager.tick(dimLevel);
                    // Markers are sent after the fog pass in the same tick, so clients receive
                    // data built from the updated fog state.
                    S2CMarkerData.sendAll(dimLevel);
                }
            }

            // ------------------------------------------------------------
            // Continuous tick systems
            // ------------------------------------------------------------

            // Task queue per recruits
            VillageRecruitGroupQueue.process(dimLevel);

            // aggiornamento team
            VillageRecruitGroupSanity.processSanityTick(dimLevel);

            // ------------------------------------------------------------
            // Iterate recruits loaded in world
            // SKIP villagers and others
            // ------------------------------------------------------------

            var managed = dimLevel.m_142646_().m_142273_();           for (var entity : managed) {

                // Entities that are not recruits, villagers among them, are skipped here.
                if (!(entity instanceof AbstractRecruitEntity recruit))
                    continue;

                // Non-soldier recruits get none of the leader, elite or tech ticks below.
                if (VillageNPCGroupManager.isNonSoldierRecruit(recruit))
                    continue;

                // For each recruit, investiture is ticked before that recruit's leader buffs and
                // abilities.
                LeaderEnhancementManager.tickInvestiture(dimLevel, recruit);

                // Leader enhancement buffs
                LeaderEnhancementManager.tickLeaderBuffs(dimLevel, recruit);

                // Leader tech abilities
                LeaderEnhancementManager.tickLeaderAbilities(dimLevel, recruit);

                // Elite recruit abilities
                EliteRecruitManager.tickEliteAbilities(dimLevel, recruit);

                // Tech system ticks
                CombatMedics.tick(dimLevel, recruit);
                // The travel and water speed ticks run after the medic tick for the same recruit.
                RecruitTravelBoost.tick(dimLevel, recruit);
                RecruitWaterSpeed.tick(dimLevel, recruit);
            }
        }
    }

    /** The runtime state of battles, fog passes and medics ends with the server. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Each manager's reset is called in turn, with no argument.
        SideCommitment.reset();
        SiegeWatch.reset();
        FogManager.reset();
        PlayerHostilityTracker.reset();
        CombatMedics.reset();
        BattleMedics.reset();
    }
}
