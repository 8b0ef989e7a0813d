/*
 * Keeps a per-battle roster of armed aircraft sorties. tick visits each active battle that has a
 * site, and for its attacker and its defender, ensure launches aircraft from that side's hangar
 * until the side's count reaches the configured cap. tick then sweeps the roster, recalling whole
 * flights whose battle has ended and re-issuing expired attack missions to the rest. A launch
 * takes a craft from the hangar, spawns a pilot and seats it in a new aircraft aimed at the site,
 * and hands the craft back to the hangar if a later step fails. holdAltitude and sortieFactionNear
 * read the same static ACTIVE map, so they see a sortie only while tick keeps it registered.
 */
package com.example.villagerecruits.sky;

import com.example.villagerecruits.battles.Battle;
import com.example.villagerecruits.battles.BattleData;
import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.util.VRSpawn;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.ForgeEventFactory;

import org.slf4j.LoggerFactory;

/**
 * Launches each village's armed aircraft over active battles and recalls them
 * once the battle is over.
 */
public final class AirWingManager {
    private AirWingManager() {}

    public static final int INTERVAL_TICKS = 40;

    /**
     * Maps a key of the form "battle:" plus the battle id to the sorties of both sides of that
     * battle. ensure creates entries, tick removes them once the battle is gone, and reset clears
     * them.
     */
    private static final Map<String, List<Sortie>> ACTIVE = new HashMap<>();
    private static final String TAG_SORTIE = "vr_air_sortie";

    private static final class Sortie {
        String factionId;
        BlockPos homeCenter;
        AircraftBridge.Craft craft;
        UUID vehicleId;
        UUID pilotId;
        /**
         * Game-time tick at which the current attack mission lapses. It stays 0 until
         * assignMission succeeds, so a sortie whose mission was never accepted is retried on every
         * tick call.
         */
        long missionUntil;
    }

    /**
     * Why we refused to launch, per faction. A refusal is usually a standing
     * condition, so it is logged once and again only when the reason changes.
     */
    private static final Map<String, String> LAST_REFUSAL = new HashMap<>();

    private static void refuse(String factionId, String why) {
        if (why.isEmpty()) {
            LAST_REFUSAL.remove(factionId);
            return;
        }
        // Map.put returns the previous reason, so an unchanged reason returns here without
        // logging. A different reason, or a first reason, falls through to a single log line.
        if (why.equals(LAST_REFUSAL.put(factionId, why))) return;
        LoggerFactory.getLogger("village_recruits").info(
                "[sky] no sortie for {}: {}", factionId, why);
    }

    /**
     * Drops the tracked sorties without recalling their entities and without clearing
     * LAST_REFUSAL.
     */
    public static void reset() { ACTIVE.clear(); }

    public static void tick(ServerLevel level) {
        if (level == null) return;
        if (!AircraftBridge.usable()) return;
        if (!VRConfig.COMMON.SKY_ARMED_AIRCRAFT.get()) return;
        // A per-battle cap of zero or less turns the air wing off entirely, just like the two
        // switches above.
        if (VRConfig.COMMON.SKY_AIRWING_PER_BATTLE.get() <= 0) return;

        for (Battle b : BattleData.ACTIVE) {
            if (b == null || b.site == null) continue;
            String key = "battle:" + b.id;
            // Both sides are topped up for the same battle key, so one list holds the attacker's
            // and the defender's sorties. ensure counts only its own faction's entries against the
            // cap.
            ensure(level, key, b.attackerFactionId, b.attackerCenter, b.site);
            ensure(level, key, b.defenderFactionId, b.defenderCenter, b.site);
        }

        Iterator<Map.Entry<String, List<Sortie>>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Sortie>> e = it.next();
            // Keys whose battle is no longer in BattleData.ACTIVE have all their sorties recalled,
            // and the entry is dropped through the iterator so the map is not modified mid-loop.
            if (!battleStillOn(e.getKey())) {
                for (Sortie s : e.getValue()) recall(level, s);
                it.remove();
                continue;
            }
            for (Sortie s : e.getValue()) keepOnTask(level, s);
        }
    }

    /**
     * Keeps sortie aircraft under the configured ceiling and lifts any that sink
     * below the terrain clearance over loaded ground.
     */
    public static void holdAltitude(ServerLevel level) {
        if (level == null || ACTIVE.isEmpty()) return;
        int groundClear = VRConfig.COMMON.SKY_AIRWING_TERRAIN_CLEARANCE.get();
        int maxY = VRConfig.COMMON.SKY_AIRCRAFT_MAX_Y.get();

        for (List<Sortie> flight : ACTIVE.values()) {
            for (Sortie s : flight) {
                if (s.vehicleId == null) continue;
                Entity e = level.m_8791_(s.vehicleId);
                if (e == null) continue;

                // Only act where the column's chunk is loaded.
                int cx = e.m_20183_().m_123341_();
                // With cx = -17, cx >> 4 gives -2, so the shift floors negative coordinates onto
                // the right chunk column where division would not.
                int cz = e.m_20183_().m_123343_();
                if (!level.m_7232_(cx >> 4, cz >> 4)) continue;

                // Stop climbing above the configured ceiling.
                if (e.m_20186_() > maxY) {
                    Vec3 up = e.m_20184_();
                    // Only upward motion is zeroed, so an aircraft above the ceiling keeps its
                    // horizontal speed and can still descend.
                    if (up.f_82480_ > 0) e.m_20334_(up.f_82479_, 0, up.f_82481_);
                }

                // A clearance of zero or less switches off the ground floor below, while the
                // ceiling above still applies.
                if (groundClear <= 0) continue;
                double ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx, cz);
                double floor = ground + groundClear;
                if (e.m_20186_() >= floor) continue; // not low - leave it alone

                Vec3 v = e.m_20184_();
                // An upward speed of at least 0.25 is forced, keeping any faster climb already
                // under way. For example, with ground 64 and clearance 10 the floor is 74, so an
                // aircraft at 70 is pushed up.
                e.m_20334_(v.f_82479_, Math.max(v.f_82480_, 0.25), v.f_82481_);
                // Below ground + 2 the push alone is not trusted. At ground 64, an aircraft at 65
                // is moved straight to 67.
                if (e.m_20186_() < ground + 2.0) {
                    // Clear of the ground now, not on some later tick.
                    e.m_6034_(e.m_20185_(), ground + 3.0, e.m_20189_());
                }
                e.f_19789_ = 0.0F;
            }
        }
    }

    /**
     * The faction whose sortie aircraft sits nearest a point within {@code radius},
     * or {@code null} if none does.
     */
    public static String sortieFactionNear(ServerLevel level, Vec3 at, double radius) {
        if (level == null || at == null || ACTIVE.isEmpty()) return null;
        String best = null; double bestD = radius * radius;
        for (List<Sortie> flight : ACTIVE.values()) {
            for (Sortie s : flight) {
                if (s.vehicleId == null || s.factionId == null) continue;
                Entity ship = level.m_8791_(s.vehicleId);
                if (ship == null) continue;
                double d = ship.m_20182_().m_82557_(at);
                // Because the test is <=, a sortie exactly at the limit counts, and of equally
                // distant sorties the one visited last wins.
                if (d <= bestD) { bestD = d; best = s.factionId; }
            }
        }
        return best;
    }

    private static boolean battleStillOn(String key) {
        // Any key without the "battle:" prefix counts as over, so its sorties are recalled on the
        // next sweep.
        if (!key.startsWith("battle:")) return false;
        String id = key.substring("battle:".length());
        for (Battle b : BattleData.ACTIVE) {
            if (b != null && String.valueOf(b.id).equals(id)) return true;
        }
        return false;
    }

    private static void ensure(ServerLevel level, String key, String factionId,
                               BlockPos homeCenter, BlockPos site) {
        if (factionId == null || homeCenter == null) return;
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        if (faction == null) return;
        // Factions without armed flight are refused before a roster entry is created for them.
        if (!SkyVillages.mayFlyArmed(faction, homeCenter)) {
            refuse(factionId, "Aeronautics is not at level 2 (armed flight)");
            return;
        }
        List<Sortie> flight = ACTIVE.computeIfAbsent(key, k -> new ArrayList<>());

        final int CAP = VRConfig.COMMON.SKY_AIRWING_PER_BATTLE.get();

        int mine = 0;
        // Sorties already in the air count toward the cap, so repeated ticks only replace missing
        // slots and never stack extra aircraft.
        for (Sortie s : flight) if (factionId.equals(s.factionId)) mine++;

        // Checked lazily, only once a bomber is in the hangar - see mayBomb.
        Boolean bombingAllowed = null;

        while (mine < CAP) {
            AircraftBridge.Craft craft = null;
            // The hangar is re-read on every pass because each launch takes one craft. With a cap
            // of 2 and one bomber plus one interceptor, bombing allowed, the first pass sends the
            // bomber and the second the interceptor.
            boolean haveBomber = SkyHangar.at(homeCenter, AircraftBridge.Craft.BOMBER) > 0;
            if (haveBomber) {
                // mayBomb runs at most once per call, and only when a bomber is actually
                // available.
                if (bombingAllowed == null) bombingAllowed = mayBomb(level, factionId, site);
                if (bombingAllowed) craft = AircraftBridge.Craft.BOMBER;
            }
            if (craft == null
                    && SkyHangar.at(homeCenter, AircraftBridge.Craft.INTERCEPTOR) > 0) {
                craft = AircraftBridge.Craft.INTERCEPTOR;
            }
            // The message differs by case. With a bomber present, the only way to reach here is
            // that bombing was forbidden and no interceptor is left.
            if (craft == null) {
                refuse(factionId, haveBomber
                        ? "the fight at " + site.m_123344_() + " is over friendly"
                                + " ground (" + factionId + "'s own or an ally's claim),"
                                + " so only an interceptor may fly - and there is none"
                                + " in the hangar at " + homeCenter.m_123344_()
                                + " (sky.bomberSpareOwnClaim / sky.bomberSpareAllyClaims)"
                        : "no bomber or interceptor in the hangar at "
                                + homeCenter.m_123344_());
                return;
            }
            // A failed launch ends this call rather than trying again, so a persistent spawn
            // problem costs one attempt per tick.
            Sortie s = launch(level, faction, homeCenter, site, craft);
            if (s == null) {
                refuse(factionId, "a " + craft + " could not be put in the air"
                        + " (spawn failed)");
                return;
            }
            // Clearing the remembered refusal lets the same reason be logged again if it recurs
            // later.
            refuse(factionId, "");
            LoggerFactory.getLogger("village_recruits").info(
                    "[sky] {} launched a {} over {}", factionId, craft, site.m_123344_());
            flight.add(s);
            mine++;
        }
    }

    /**
     * May a bomber fly to this site? False when a spared claim - the faction's own
     * and/or an ally's, as configured - lies within the strike radius plus the
     * claim clearance.
     *
     * Always true when both switches are off.
     */
    private static boolean mayBomb(ServerLevel level, String factionId, BlockPos site) {
        boolean spareOwn = VRConfig.COMMON.SKY_BOMBER_SPARE_OWN_CLAIM.get();
        boolean spareAlly = VRConfig.COMMON.SKY_BOMBER_SPARE_ALLY_CLAIMS.get();
        if (!spareOwn && !spareAlly) return true;

        double radius = VRConfig.COMMON.SKY_AIRWING_RADIUS.get()
                + VRConfig.COMMON.SKY_BOMBER_CLAIM_CLEARANCE.get();
        // The predicate decides which claim owners are spared. With a strike radius of 32 and a
        // clearance of 16, any spared claim within 48 blocks of the site forbids the bomber.
        return !VillageClaimIntegration.claimWithin(level, site, radius, owner -> {
            boolean own = owner.equals(factionId);
            if (own) return spareOwn;
            // A claim owned by anyone else counts only when ally sparing is on and the two
            // factions are allied.
            return spareAlly && FactionTargeting.allied(factionId, owner);
        });
    }

    private static Sortie launch(ServerLevel level, VillageFaction faction,
                                 BlockPos homeCenter, BlockPos site,
                                 AircraftBridge.Craft craft) {
        // Take first: the aircraft comes out of the hangar and goes back on failure.
        if (!SkyHangar.take(level, homeCenter, craft)) return null;

        // A clear spot at a random angle around the site, or the site itself.
        BlockPos ground = VRSpawn.deploySpotAround(level, site, 6.0,
                level.f_46441_.m_188500_() * Math.PI * 2);
        // If no clear spot is found, the aircraft spawns above the battle site itself.
        if (ground == null) ground = site;

        // The aircraft spawns at the configured altitude above the chosen ground block, centred on
        // the block.
        Vec3 at = new Vec3(ground.m_123341_() + 0.5,
                ground.m_123342_() + VRConfig.COMMON.SKY_AIRWING_ALTITUDE.get(),
                ground.m_123343_() + 0.5);

        AbstractRecruitEntity pilot = spawnPilot(level, faction, ground);
        // Each failure after the hangar take returns the craft, so the hangar count is unchanged
        // by a failed launch.
        if (pilot == null) {
            SkyHangar.returnHome(level, homeCenter, craft);
            return null;
        }
        Entity ship = AircraftBridge.spawn(level, craft, at, pilot);
        if (ship == null) {
            // The pilot was already added to the world, so it is removed again when no vehicle
            // could carry it.
            pilot.m_146870_();
            SkyHangar.returnHome(level, homeCenter, craft);
            return null;
        }

        ship.getPersistentData().m_128379_(TAG_SORTIE, true);
        // Prime the boiler right after spawn.
        AirConvoy.primeBoiler(ship);
        // Horizontal heading from the launch point to the site.
        double dx = site.m_123341_() + 0.5 - at.f_82479_;
        double dz = site.m_123343_() + 0.5 - at.f_82481_;
        double flat = Math.sqrt(dx * dx + dz * dz);
        // atan2(-dx, dz) gives 0 when the site lies straight along +z and -90 when it lies along
        // +x with dz = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        // Face ship and pilot toward the site before it moves.
        ship.m_146922_(yaw);
        ship.m_5616_(yaw);
        pilot.m_146922_(yaw);
        pilot.m_5616_(yaw);
        pilot.f_20883_ = yaw;

        // Push it toward the site at take-off speed, horizontally only.
        double v = VRConfig.COMMON.SKY_AIRWING_TAKEOFF_SPEED.get();
        // The velocity is the unit heading scaled by the take-off speed. With dx 3, dz 4 and speed
        // 0.8, flat is 5 and the velocity is (0.48, 0, 0.64).
        if (flat > 1e-3) ship.m_20334_(dx / flat * v, 0.0, dz / flat * v);
        else ship.m_20334_(v, 0.0, 0.0); // directly over the site
        ship.f_19812_ = true;

        Sortie s = new Sortie();
        s.factionId = faction.id;
        s.homeCenter = homeCenter;
        s.craft = craft;
        s.vehicleId = ship.m_20148_();
        s.pilotId = pilot.m_20148_();

        // The sortie is returned even if the mission is refused. missionUntil then stays 0 and
        // keepOnTask retries it.
        assignMission(level, s, site);
        return s;
    }

    /**
     * Once a sortie's mission has run out, re-issues it over the active battle
     * whose flight it belongs to.
     */
    private static void keepOnTask(ServerLevel level, Sortie s) {
        if (level.m_46467_() < s.missionUntil) return;
        for (Battle b : BattleData.ACTIVE) {
            if (b != null && b.site != null
                    && ACTIVE.getOrDefault("battle:" + b.id, List.of()).contains(s)) {
                assignMission(level, s, b.site);
                return;
            }
        }
    }

    private static void assignMission(ServerLevel level, Sortie s, BlockPos site) {
        if (!(level.m_8791_(s.pilotId) instanceof AbstractRecruitEntity pilot)) return;
        long ticks = VRConfig.COMMON.SKY_AIRWING_MISSION_TICKS.get();
        if (AircraftBridge.assignAttack(List.of(pilot),
                new Vec3(site.m_123341_() + 0.5, site.m_123342_(), site.m_123343_() + 0.5),
                VRConfig.COMMON.SKY_AIRWING_RADIUS.get(), ticks)) {
            // missionUntil is advanced only on success. At time 1000 with 600 mission ticks it
            // becomes 1600.
            s.missionUntil = level.m_46467_() + ticks;
        }
    }

    private static void recall(ServerLevel level, Sortie s) {
        Entity ship =
                s.vehicleId == null ? null : level.m_8791_(s.vehicleId);
        if (ship != null) {
            // Back to the hangar it came out of.
            SkyHangar.returnHome(level, s.homeCenter, s.craft);
            ship.m_146870_();
        }
        Entity pilot =
                s.pilotId == null ? null : level.m_8791_(s.pilotId);
        if (pilot != null) {
            // The pilot leaves its scoreboard team before removal.
            leaveTeam(level, pilot);
            pilot.m_146870_();
        }
    }

    private static AbstractRecruitEntity spawnPilot(ServerLevel level, VillageFaction faction,
                                                    BlockPos at) {
        try {
            RecruitEntity pilot =
                    ModEntityTypes.RECRUIT.get().m_20615_(level);
            if (pilot == null) return null;
            pilot.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0f, 0f);
            // Let the spawn event equip the recruit.
            ForgeEventFactory.onFinalizeSpawn(pilot, level,
                    level.m_6436_(at),
                    MobSpawnType.EVENT, null, null);
            pilot.getPersistentData().m_128379_(TAG_SORTIE, true);
            pilot.getPersistentData().m_128359_("VillageFactionID",
                    faction.id);
            pilot.setOwnerUUID(Optional.of(VillageFactionManager.FAKE_OWNER));
            pilot.setIsOwned(true);
            pilot.m_21530_();
            pilot.m_6593_(Component.m_237113_("Pilot"));
            // If adding the pilot to the world fails, the pilot is never put on a team. The catch
            // below likewise turns any thrown error into null, which makes launch return the
            // craft.
            if (!level.m_7967_(pilot)) return null;
            joinTeam(level, pilot, faction);
            return pilot;
        } catch (Throwable t) {
            return null;
        }
    }

    // Scoreboard team membership; failures are ignored.
    private static void joinTeam(ServerLevel level, Entity body,
                                 VillageFaction faction) {
        try {
            PlayerTeam team =
                    level.m_6188_().m_83489_(faction.id);
            // When no scoreboard team carries the faction id, the pilot simply stays teamless.
            if (team != null) level.m_6188_().m_6546_(body.m_6302_(), team);
        } catch (Throwable ignored) {}
    }

    private static void leaveTeam(ServerLevel level, Entity body) {
        try { level.m_6188_().m_83495_(body.m_6302_()); } catch (Throwable ignored) {}
    }
}
