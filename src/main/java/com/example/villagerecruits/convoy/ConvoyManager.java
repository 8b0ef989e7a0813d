package com.example.villagerecruits.convoy;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.ConvoySaveData;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.sky.AirConvoy;
import com.example.villagerecruits.sky.AircraftBridge;
import com.example.villagerecruits.sky.LaunchPoints;
import com.example.villagerecruits.sky.SkyHangar;
import com.example.villagerecruits.sky.SkyVillages;
import com.example.villagerecruits.sky.service.PilotPurse;
import com.example.villagerecruits.sky.service.ServiceRouting;
import com.mojang.logging.LogUtils;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import org.slf4j.Logger;

/**
 * Sends supply convoys between the centres of a faction and flies them: each tick an air convoy
 * heads for the service pad {@link ServiceRouting#divertTarget} picks, else for its destination,
 * on its ETA (no physics: its position moves along the route, the airship and pilot with it).
 * At a pad it dwells and is served; at its destination it unloads, the pilot is paid and the
 * airship parks there.
 */
public final class ConvoyManager {

    private ConvoyManager() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Blocks an air convoy covers per tick. */
    private static final double AIR_SPEED = 4.0;
    /** Ticks before a centre sends another convoy. */
    private static final long DISPATCH_COOLDOWN = 24000L;
    /** The most units of one line a convoy carries. */
    private static final int LINE_MAX = 64;

    // ---- dispatch ----

    /** Whether a convoy may run between the two centres: far enough apart, or one of them in the sky. */
    public static boolean longEnough(BlockPos from, BlockPos to) {
        if (from == null || to == null || from.equals(to)) return false;
        if (SkyVillages.isSkyCenter(from) != SkyVillages.isSkyCenter(to)) return true;
        return flat(from, to) >= VRConfig.COMMON.CONVOY_MIN_DISTANCE.get();
    }

    /**
     * Loads half of what the faction may spend of each material and stocked item (up to a stack a
     * line) and sends it from {@code from} to {@code to}; by air ({@code air}) in a cargo airship
     * from the origin's hangar with a recruit pilot, fuelled from the faction's aviation reserve.
     * Null, with nothing taken, when the centre's timer has not run out, nothing is spare or no
     * airship could be launched.
     */
    public static Convoy dispatch(ServerLevel level, VillageFaction faction, BlockPos from, BlockPos to, Boolean air) {
        if (level == null || faction == null || from == null || to == null) return null;
        ConvoySaveData.get(level);
        long now = level.m_46467_();
        long key = VillageFaction.centerKey(from);
        Long next = ConvoyData.NEXT_DISPATCH.get(key);
        if (next != null && now < next) return null;

        int eta = (int) Math.ceil(flat(from, to) / AIR_SPEED);
        Convoy c = new Convoy(UUID.randomUUID(), faction.id, faction.id, Convoy.Purpose.RESUPPLY,
                from, to, now, now + 4L * eta, eta);
        for (ResourceFamily f : ResourceFamily.values()) {
            int n = Math.min(LINE_MAX, VillageMaterialStock.spendable(faction, f) / 2);
            if (n > 0) c.cargo.add(ConvoyCargo.Line.material(f, VillageMaterialStock.take(level, faction, f, n)));
        }
        for (String item : new ArrayList<>(faction.oreCounts.keySet())) {
            int n = Math.min(LINE_MAX, VillageEquipmentStock.spendable(faction, item) / 2);
            if (n > 0) c.cargo.add(ConvoyCargo.Line.equipment(item, VillageEquipmentStock.take(level, faction, item, n)));
        }
        c.cargo.removeIf(l -> l.units <= 0);
        if (c.cargo.isEmpty()) return null;
        if (Boolean.TRUE.equals(air) && !launch(level, faction, c)) {
            unload(level, faction, c);
            return null;
        }
        ConvoyData.ACTIVE.add(c);
        ConvoyData.NEXT_DISPATCH.put(key, now + DISPATCH_COOLDOWN);
        ConvoySaveData.get(level).m_77762_();
        return c;
    }

    /** Takes a cargo airship out of the origin's hangar, seats a pilot, tags and fuels it. */
    private static boolean launch(ServerLevel level, VillageFaction faction, Convoy c) {
        AircraftBridge.Craft craft = AircraftBridge.Craft.CARGO_AIRSHIP;
        if (!SkyHangar.take(level, c.origin, craft)) return false;
        BlockPos pad = LaunchPoints.of(c.origin);
        BlockPos from = pad != null ? pad : c.origin.m_7494_();
        Vec3 at = new Vec3(from.m_123341_() + 0.5, from.m_123342_(), from.m_123343_() + 0.5);
        AbstractRecruitEntity pilot = ModEntityTypes.RECRUIT.get().m_20615_(level);
        pilot.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        pilot.getPersistentData().m_128359_("VillageFactionID", faction.id);
        pilot.setOwnerUUID(java.util.Optional.of(VillageFactionManager.FAKE_OWNER));
        pilot.setIsOwned(true);
        pilot.m_6593_(Component.m_237113_("Pilot"));
        level.m_7967_(pilot);
        PlayerTeam team = level.m_6188_().m_83489_(faction.id);
        if (team != null) level.m_6188_().m_6546_(pilot.m_6302_(), team);
        Entity ship = AircraftBridge.spawn(level, craft, at, pilot);
        if (ship == null) {
            pilot.m_146870_();
            SkyHangar.returnHome(level, c.origin, craft);
            return false;
        }
        ship.getPersistentData().m_128379_("VR_SkyConvoy", true);
        c.air = true;
        c.airframeTaken = true;
        c.launchPad = pad;
        c.vehicleId = ship.m_20148_();
        c.courierId = pilot.m_20148_();
        c.pos = from;
        int have = ServiceRouting.reserveBlocks(ship, pilot);
        int want = Math.max(0, VRConfig.COMMON.SKY_AIR_CONVOY_FUEL_STACK.get() - have);
        ServiceRouting.deliverToFlight(level, c, ServiceRouting.topUp(level, faction.id, want, have));
        return true;
    }

    // ---- the flight ----

    /** One tick of every convoy: dwell at a pad, fly to the pad or destination, arrive. */
    public static void tick(ServerLevel level) {
        if (level == null || ConvoyData.ACTIVE.isEmpty()) return;
        long now = level.m_46467_();
        for (Convoy c : new ArrayList<>(ConvoyData.ACTIVE)) {
            Entity ship = c.air ? AirConvoy.vehicleOf(level, c) : null;
            if (c.air && ServiceRouting.dwelling(c)) {
                if (now >= c.serviceDwellUntil) ServiceRouting.finishFuelling(level, c);
                continue;
            }
            BlockPos pad = c.air ? ServiceRouting.divertTarget(level, c, ship) : null;
            if (pad != null) {
                if (fly(level, c, ship, pad)) ServiceRouting.arriveAtStation(level, c);
            } else if (fly(level, c, ship, c.destination)) {
                arrive(level, c, ship);
            }
        }
    }

    /** Moves the convoy one tick toward {@code target}; true once it is there. */
    private static boolean fly(ServerLevel level, Convoy c, Entity ship, BlockPos target) {
        BlockPos at = c.pos == null ? c.origin : c.pos;
        double d = flat(at, target);
        c.abstractTicks++;
        if (d <= AIR_SPEED) {
            c.pos = target;
        } else {
            double t = AIR_SPEED / d;
            c.pos = new BlockPos((int) Math.round(at.m_123341_() + (target.m_123341_() - at.m_123341_()) * t),
                    (int) Math.round(at.m_123342_() + (target.m_123342_() - at.m_123342_()) * t),
                    (int) Math.round(at.m_123343_() + (target.m_123343_() - at.m_123343_()) * t));
        }
        if (ship != null) {
            ship.m_6034_(c.pos.m_123341_() + 0.5, c.pos.m_123342_() + 1, c.pos.m_123343_() + 0.5);
            if (c.courierId != null && level.m_8791_(c.courierId) instanceof AbstractRecruitEntity pilot) {
                pilot.m_6034_(ship.m_20185_(), ship.m_20186_() + 1, ship.m_20189_());
                AircraftBridge.flyTo(pilot, target);
                PilotPurse.sync(c, pilot);
            }
        }
        return c.pos.equals(target);
    }

    /** At the destination: the cargo goes into the faction's stock, the pilot is paid, the airship parks. */
    private static void arrive(ServerLevel level, Convoy c, Entity ship) {
        VillageFaction f = VillageFactionManager.getFaction(c.ownerFactionId);
        unload(level, f, c);
        AbstractRecruitEntity pilot = c.courierId != null && level.m_8791_(c.courierId) instanceof AbstractRecruitEntity p ? p : null;
        if (c.air) PilotPurse.payForDelivery(level, c, pilot, c.ownerFactionId);
        c.state = Convoy.State.ARRIVED;
        ConvoyData.ACTIVE.remove(c);
        ConvoySaveData.get(level).m_77762_();
        LOGGER.info("[sky] convoy {} of {} landed at {}", c.id, c.ownerFactionId, c.destination.m_123344_());
    }

    private static void unload(ServerLevel level, VillageFaction f, Convoy c) {
        if (f == null) return;
        for (ConvoyCargo.Line l : c.cargo) {
            if (l.isMaterial()) VillageMaterialStock.add(level, f, l.family, l.units);
            else VillageEquipmentStock.add(level, f, l.key, l.units);
        }
        c.cargo.clear();
    }

    private static double flat(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_(), dz = a.m_123343_() - b.m_123343_();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
