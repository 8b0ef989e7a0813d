package com.example.villagerecruits.sky;

import com.mojang.logging.LogUtils;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Bridge to Immersive Aircraft's vehicle registry and to the
 * immersiveaircraftscompat mod that lets Recruits pilot them.
 *
 * The compat's mission method is looked up by reflection, lazily, so a missing
 * or changed compat disables the feature with a message instead of crashing.
 */
public final class AircraftBridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    private AircraftBridge() {}

    public static final String MOD_ID = "immersive_aircraft";
    public static final String COMPAT_ID = "immersiveaircraftscompat";

    /** Persistent-data flag set on a recruit seated as an aircraft's pilot. */
    public static final String PILOT_TAG = "iaccompat_is_pilot";

    public enum Craft {
        AIRSHIP("airship", Role.TRANSPORT),
        CARGO_AIRSHIP("cargo_airship", Role.CARGO),
        WARSHIP("warship", Role.MILITARY),
        BIPLANE("biplane", Role.MILITARY),
        GYRODYNE("gyrodyne", Role.TRANSPORT),
        QUADROCOPTER("quadrocopter", Role.SCOUT),
        BAMBOO_HOPPER("bamboo_hopper", Role.SCOUT),
        /** Armed bomber, built on the bamboo hopper airframe. */
        BOMBER("bamboo_hopper", Role.MILITARY),
        /** Armed interceptor, built on the biplane airframe. */
        INTERCEPTOR("biplane", Role.MILITARY);

        /**
         * The registry path only. BOMBER and INTERCEPTOR share it with BAMBOO_HOPPER and BIPLANE,
         * so they resolve to the same entity type and differ only in this enum.
         */
        public final String path;
        public final Role role;

        /**
         * Role MILITARY does not make a craft armed. WARSHIP and BIPLANE are military, but armed()
         * is false for them.
         */
        public enum Role { TRANSPORT, CARGO, MILITARY, SCOUT }

        Craft(String path, Role role) { this.path = path; this.role = role; }

        /** True for the armed roles, bomber and interceptor. */
        public boolean armed() { return this == BOMBER || this == INTERCEPTOR; }

        public ResourceLocation id() {
            return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        }

        public EntityType<?> type() {
            return ForgeRegistries.ENTITY_TYPES.getValue(id());
        }
    }

    public static boolean aircraftModPresent() {
        // Null-guarded so an early call reads as "not present" instead of throwing.
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    public static boolean compatPresent() {
        return ModList.get() != null && ModList.get().isLoaded(COMPAT_ID);
    }

    /** True when piloting can actually work in this pack. */
    public static boolean usable() {
        // Checked in this order, so the reflective lookup is tried only once both mods are loaded.
        return aircraftModPresent() && compatPresent() && missionMethod() != null;
    }

    // -- AttackMissionManager.assignMission(Collection, Vec3, double, long, long)

    private static boolean resolved;
    private static Method assignMission;
    private static String failure;

    /**
     * resolved is set only on success, so a failed lookup is retried on every call, including each
     * usable() check. failure keeps the last reason for describe.
     */
    private static synchronized Method missionMethod() {
        if (resolved) return assignMission;
        if (!compatPresent()) { failure = "compat mod not loaded"; return null; }
        try {
            Class<?> mgr = Class.forName(
                    "com.knightmare.immersiveaircraftscompat.AttackMissionManager");
            // Parameter types must match exactly, with primitive double and long. invoke unboxes
            // the arguments passed later.
            assignMission = mgr.getMethod("assignMission",
                    Collection.class,
                    Vec3.class,
                    double.class, long.class, long.class);
            resolved = true;
        } catch (Throwable t) {
            assignMission = null; failure = t.getClass().getSimpleName() + ": " + t.getMessage();
        }
        return assignMission;
    }

    /**
     * Raises the compat's BASE_ALTITUDE_ABOVE_GROUND setting to {@code blocks} if it
     * is currently lower. It never lowers it.
     */
    public static void raiseCompatCruiseAltitude(double blocks) {
        // Zero or less is ignored, so the compat setting is never written with it.
        if (blocks <= 0) return;
        try {
            Class<?> cfg = Class.forName(
                    "com.knightmare.immersiveaircraftscompat.CompatConfig");
            Object value = cfg.getField("BASE_ALTITUDE_ABOVE_GROUND").get(null);
            if (value == null) return;
            Object cur = value.getClass().getMethod("get").invoke(value);
            // Anything but a Double is left untouched.
            if (!(cur instanceof Double d)) return;
            if (d >= blocks) return; // never undo a higher setting
            value.getClass().getMethod("set", Object.class).invoke(value, blocks);
            Object now = value.getClass().getMethod("get").invoke(value);
            // If the read-back is not a Double, the old value is used, which then logs as a clamp.
            double got = (now instanceof Double g) ? g : d;
            // Example: asked for 80 but read back 64 gives the warning. The 1e-3 margin absorbs
            // rounding.
            if (got + 1e-3 < blocks) {
                // The value read back is lower than asked: the spec clamped it.
                LOGGER.warn("[sky] asked the aircraft compat to cruise at {} blocks "
                        + "above ground but it clamped to {} - that mod declares a "
                        + "maximum of 64, so this is its ceiling, not ours",
                        blocks, got);
            } else {
                LOGGER.info("[sky] raised the aircraft compat's cruise altitude "
                        + "{} -> {} blocks above ground", d, got);
            }
        } catch (Throwable t) {
            LOGGER.warn("[sky] could not raise the compat's cruise altitude ({}) "
                    + "- aircraft will fly at its default height", t.toString());
        }
    }

    // -- diagnostics (one line) ---------------------------------------------

    public static String describe() {
        if (!aircraftModPresent()) return "Immersive Aircraft NOT installed - sky villages disabled";
        if (!compatPresent()) return "Immersive Aircraft present but its Recruits compat "
                + "(" + COMPAT_ID + ") is MISSING - aircraft cannot be piloted, sky villages disabled";
        if (missionMethod() == null) return "Immersive Aircraft + compat present but "
                + "AttackMissionManager.assignMission did not resolve (" + failure + ") - "
                + "aircraft fly but will not attack";
        int have = 0;
        // Counted per enum constant, so shared airframes count twice. With all registered this
        // reads 9/9.
        for (Craft c : Craft.values()) if (c.type() != null) have++;
        return "Immersive Aircraft + compat OK - " + have + "/" + Craft.values().length
                + " airframes registered";
    }

    // -- operations ---------------------------------------------------------

    /**
     * Spawns an aircraft at {@code where} and seats {@code pilot} in it.
     *
     * Returns the new vehicle, or null on failure; a vehicle whose pilot could
     * not be seated is discarded again.
     */
    public static Entity spawn(ServerLevel level,
                               Craft craft, Vec3 where,
                               LivingEntity pilot) {
        if (level == null || craft == null || where == null) return null;
        if (!usable()) return null;

        EntityType<?> type = craft.type();
        if (type == null) {
            LOGGER.warn("[sky] airframe {} is not registered in this pack", craft.id());
            return null;
        }
        Entity vehicle;
        try {
            vehicle = type.m_20615_(level);
            if (vehicle == null) return null;
            vehicle.m_7678_(where.f_82479_, where.f_82480_, where.f_82481_, 0f, 0f);
            // The vehicle is in the level before the pilot is seated, so a failed seat must
            // discard it again.
            if (!level.m_7967_(vehicle)) return null;
        } catch (Throwable t) {
            LOGGER.warn("[sky] could not spawn {}: {}", craft.id(), t.toString());
            return null;
        }

        // A null pilot is allowed: the vehicle stays unmanned and the livery gets a null faction.
        if (pilot != null && !seatPilot(pilot, vehicle)) {
            vehicle.m_146870_();
            return null;
        }
        // An arming failure is not fatal. The vehicle is still returned.
        if (craft.armed() && !BomberLoadout.fit(vehicle, craft)) {
            // Built but unarmed: it still flies.
            LOGGER.warn("[sky] {} was built but could not be armed - the weapon item"
                    + " or an upgrade slot is missing. It will fly and carry nothing.",
                    craft);
        }
        // Unarmed craft get their cargo loadout instead.
        if (!craft.armed()) CargoLoadout.fit(vehicle, craft);
        // Livery from the pilot's scoreboard team.
        AircraftLivery.apply(vehicle, factionOf(pilot));
        return vehicle;
    }

    /** Tags the pilot with {@link #PILOT_TAG} and mounts it on the vehicle; false on failure. */
    public static boolean seatPilot(LivingEntity pilot,
                                    Entity vehicle) {
        if (pilot == null || vehicle == null) return false;
        try {
            // The tag is set before mounting and stays on the pilot even if mounting fails.
            pilot.getPersistentData().m_128379_(PILOT_TAG, true);
            return pilot.m_7998_(vehicle, true);
        } catch (Throwable t) {
            return false;
        }
    }

    /** The pilot's scoreboard team name, or null. Null-safe; never throws. */
    static String factionOf(LivingEntity pilot) {
        if (pilot == null) return null;
        try {
            Team t = pilot.m_5647_();
            return t == null ? null : t.m_5758_();
        } catch (Throwable t) { return null; }
    }

    public static boolean isAircraft(Entity e) {
        if (e == null) return false;
        ResourceLocation id =
                ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        // Any entity type registered under MOD_ID counts, not only the airframes listed in Craft.
        return id != null && MOD_ID.equals(id.m_135827_());
    }

    /** Sends a pilot toward a position through the recruit's move-order state. */
    public static void flyTo(AbstractRecruitEntity pilot,
                             BlockPos to) {
        if (pilot == null || to == null) return;
        pilot.setMovePos(to);
        pilot.setShouldMovePos(true);
        pilot.setShouldHoldPos(false);
        pilot.setFollowState(0);
    }

    /**
     * Hands the recruit pilots an attack mission around {@code target} through the
     * compat's AttackMissionManager. True if the mission was assigned.
     */
    public static boolean assignAttack(Collection<? extends LivingEntity> pilots,
            Vec3 target, double radius, long forTicks) {
        Method m = missionMethod();
        if (m == null || pilots == null || pilots.isEmpty() || target == null) return false;
        List<Object> crew = new ArrayList<>();
        for (LivingEntity e : pilots) {
            // Non-recruit entries are dropped. If none remain, no mission is sent.
            if (e instanceof AbstractRecruitEntity r) crew.add(r);
        }
        if (crew.isEmpty()) return false;
        try {
            // The time is read from the first entry passed in, which need not be a recruit.
            long now = pilots.iterator().next().m_9236_().m_46467_();
            // Arguments follow the looked-up signature: crew, target, radius, start time,
            // duration. The method's own return value is ignored; true only means the call did not
            // throw.
            m.invoke(null, crew, target, radius, now, forTicks);
            return true;
        } catch (Throwable t) {
            LOGGER.warn("[sky] assignMission failed: {}", t.toString());
            return false;
        }
    }

}
