/*
 * Links combat and interaction events to the air convoy service system. Harm to a convoy crew
 * member, its vehicle or its mount interrupts servicing through ServiceRouting.interrupt. A player
 * who hits crew or opens a convoy ship's hold near a service deck is recorded through
 * ServiceVisit.markRobbed. A teammate of the owning faction who opens the hold gets a snapshot
 * kept by player UUID in SEALED and SEALED_ON, and onContainerClose puts the hold back from it.
 * convoyOfVehicle and deckUnder are the shared lookups: one scans ConvoyData.ACTIVE for a vehicle
 * UUID, the other finds a service pad within the configured deck radius.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.convoy.Convoy;
import com.example.villagerecruits.convoy.ConvoyData;
import com.example.villagerecruits.sky.service.ServiceRouting;
import com.example.villagerecruits.sky.service.ServiceStation;
import com.example.villagerecruits.sky.service.ServiceStations;
import com.example.villagerecruits.sky.service.ServiceVisit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "village_recruits")
public final class ServiceStationEvents {

    private ServiceStationEvents() {}

    // Hurting a convoy member interrupts its fuelling and may count as a robbery
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();

        // Hurting a crew member should stop any fuelling it is doing.
        interruptFuelling(victim);
        // m_7639_ is the causing entity, so a projectile counts against the player who fired it.
        report(victim, event.getSource().m_7639_());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        report(event.getEntity(), event.getSource().m_7639_());
    }

    /** Attacking an air convoy's vehicle, a member or a member's mount interrupts its service. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Attacks come from players only, and the level must be server side for ServiceRouting.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!(p.m_9236_() instanceof ServerLevel level)) return;
        Entity target = event.getTarget();
        if (target == null) return;

        // Three lookups in turn: the target is the vehicle, the target is a crew member, or the
        // target rides something that is the vehicle.
        Convoy c = convoyOfVehicle(target.m_20148_());
        if (c == null) c = ConvoyData.byMember(target.m_20148_());
        if (c == null && target.m_20202_() != null) {
            c = convoyOfVehicle(target.m_20202_().m_20148_());
        }
        // Only air convoys are interrupted here, whereas onHurt interrupts any convoy whose member
        // was hurt.
        if (c == null || !c.air) return;

        ServiceRouting.interrupt(level, c);
    }

    private static void interruptFuelling(LivingEntity victim) {
        if (victim == null || !(victim.m_9236_() instanceof ServerLevel level)) return;
        Convoy c = ConvoyData.byMember(victim.m_20148_());
        if (c == null) return;
        ServiceRouting.interrupt(level, c);
    }

    private static void report(LivingEntity victim, Entity attacker) {
        // Only a player attacker counts; mob or environmental damage records no robbery.
        if (victim == null || !(attacker instanceof ServerPlayer robber)) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        if (!ServiceStations.enabled()) return;

        Convoy c = ConvoyData.byMember(victim.m_20148_());
        if (c == null || !c.air) return;

        // A hit counts as robbery only when the victim stands within the deck radius of a pad;
        // elsewhere it is plain combat.
        BlockPos pad = deckUnder(level, c, victim.m_20183_());
        if (pad == null) return;

        ServiceVisit.markRobbed(level, c, robber, pad);
    }

    /** A player opening a convoy ship's hold while it is at a service deck. */
    @SubscribeEvent
    public static void onOpenAircraft(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer robber)) return;
        if (!(robber.m_9236_() instanceof ServerLevel level)) return;
        if (!ServiceStations.enabled()) return;

        Entity target = event.getTarget();
        if (target == null) return;
        // This flag check filters out most entities before ConvoyData.ACTIVE is scanned.
        if (!target.getPersistentData().m_128471_("VR_SkyConvoy")) return;

        Convoy c = convoyOfVehicle(target.m_20148_());
        if (c == null) return;

        BlockPos pad = deckUnder(level, c, target.m_20183_());
        if (pad == null) return;

        // The station's owner may open it freely.
        ServiceStation st = ServiceStations.at(pad);
        // The owner check comes first, so an owner who is also a teammate is neither sealed nor
        // marked.
        if (st != null && robber.m_20148_().equals(st.owner)) return;

        // Members of the convoy's own faction may look but not take.
        if (ownFaction(robber, c)) {
            sealHold(robber, target);
            return;
        }

        ServiceVisit.markRobbed(level, c, robber, pad);
    }

    /** Whether the player's team is the convoy's owning faction. */
    private static boolean ownFaction(ServerPlayer player, Convoy c) {
        // A convoy without ownerFactionId matches nobody, so its opener falls through to
        // markRobbed.
        if (player == null || c == null || c.ownerFactionId == null) return false;
        Team team = player.m_5647_();
        return team != null && c.ownerFactionId.equals(team.m_5758_());
    }

    /** Who opened which hold, and what was in those holds when they looked. */
    private static final Map<UUID, List<ItemStack>> SEALED = new HashMap<>();
    /**
     * Both maps are keyed by player UUID, so a second open by the same player replaces the earlier
     * snapshot.
     */
    private static final Map<UUID, UUID> SEALED_ON = new HashMap<>();

    /**
     * A teammate may look at what the crew is carrying, but not take any of it.
     * The hold is snapshotted on open and restored on close, server side.
     */
    private static void sealHold(ServerPlayer player, Entity ship) {
        if (!(ship instanceof Container hold)) return;

        List<ItemStack> snap = new ArrayList<>();
        for (int i = 0; i < hold.m_6643_(); i++) {
            // Each stack is copied so later changes to the hold do not alter the snapshot.
            snap.add(hold.m_8020_(i).m_41777_());
        }
        SEALED.put(player.m_20148_(), snap);
        SEALED_ON.put(player.m_20148_(), ship.m_20148_());

        player.m_213846_(Component
                .m_237113_("[convoy] Your faction's cargo. You may look; nothing may be taken out.")
                .m_130940_(ChatFormatting.GRAY));
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;

        // Both entries are removed on every close, so closing any other container also drops the
        // seal.
        List<ItemStack> snap = SEALED.remove(p.m_20148_());
        UUID shipId = SEALED_ON.remove(p.m_20148_());
        if (snap == null || shipId == null) return;
        if (!(p.m_9236_() instanceof ServerLevel level)) return;

        Entity ship = level.m_8791_(shipId);
        if (!(ship instanceof Container hold)) return;
        // The snapshot is applied only if the closed menu has a slot backed by this hold.
        if (event.getContainer().f_38839_.stream().noneMatch(s -> s.f_40218_ == hold)) return;

        for (int i = 0; i < hold.m_6643_() && i < snap.size(); i++) {
            ItemStack was = snap.get(i);
            ItemStack now = hold.m_8020_(i);
            // Worked case: a snapshot of 10 bread with 4 left in the slot gives taken 6; any other
            // item in the slot gives taken 10.
            int taken = was.m_41613_() - (ItemStack.m_150942_(was, now) ? now.m_41613_() : 0);
            if (taken > 0) {
                // m_36022_ removes up to taken matching items from the player and returns the
                // count removed; the snapshot shrinks by the shortfall, e.g. taken 6, 4 recovered,
                // slot restored to 8.
                was.m_41774_(taken - p.m_150109_().m_36022_(s -> ItemStack.m_150942_(s, was), taken, p.f_36095_.m_39730_()));
            }
            // The slot is reset to the snapshot whether or not anything was taken.
            hold.m_6836_(i, was);
        }
        hold.m_6596_();
    }

    private static Convoy convoyOfVehicle(UUID vehicleId) {
        if (vehicleId == null) return null;
        for (Convoy c : ConvoyData.ACTIVE) {
            if (c != null && vehicleId.equals(c.vehicleId)) return c;
        }
        return null;
    }

    private static BlockPos deckUnder(ServerLevel level, Convoy c, BlockPos where) {
        if (where == null) return null;
        int r = VRConfig.COMMON.SKY_SERVICE_DECK_RADIUS.get();
        int r2 = r * r;

        // The convoy's own servicePad wins if in range, even when another station's pad is nearer.
        if (c.servicePad != null && c.servicePad.m_123331_(where) <= r2) {
            return c.servicePad;
        }

        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Otherwise the nearest registered pad within r wins, with ties keeping the first found.
        for (ServiceStation st : ServiceStations.STATIONS.values()) {
            if (st == null || st.pad == null) continue;
            double d = st.pad.m_123331_(where);
            if (d <= r2 && d < bestD) {
                bestD = d;
                best = st.pad;
            }
        }
        return best;
    }
}
