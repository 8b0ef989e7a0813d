/*
 * Saves the live convoy list and dispatch cooldown map from ConvoyData to NBT and rebuilds both on
 * load. Saving walks ConvoyData.ACTIVE and writes one compound per convoy, flattening positions
 * with putPos and handing cargo to ConvoyCargo, then writes each cooldown as a Center/Next pair.
 * Loading resets ConvoyData first, so the save replaces whatever was held, and reads each field
 * back with defaults that match what the save leaves out. get binds the store to the overworld,
 * and a world with no saved file resets the live state too.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.convoy.Convoy;
import com.example.villagerecruits.convoy.ConvoyCargo;
import com.example.villagerecruits.convoy.ConvoyData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Packs every live convoy -- including its full cargo manifest -- and the dispatch
 * cooldowns into SavedData, so a shipment in transit survives a server restart.
 *
 * The data is stored on the overworld: {@code get()} always resolves the overworld
 * instance, whichever dimension it is called from.
 */
public class ConvoySaveData extends SavedData {
    public static final String DATA_NAME = "village_convoys";

    /**
     * Several fields are written only when they differ from a default: Air when true, DescY when
     * not Integer.MIN_VALUE, UpFuel when not 1.0, and zero for the numeric rest. Load restores
     * exactly those defaults when a key is absent, so both sides must change together.
     */
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Convoy c : ConvoyData.ACTIVE) {
            if (c == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128362_("Id", c.id);
            t.m_128359_("Owner", c.ownerFactionId);
            t.m_128359_("Dest", c.destFactionId);
            t.m_128359_("Purpose", c.purpose.name());
            putPos(t, "From", c.origin);
            putPos(t, "To", c.destination);
            putPos(t, "At", c.pos);
            t.m_128365_("Cargo", ConvoyCargo.save(c.cargo));
            t.m_128359_("State", c.state.name());
            t.m_128356_("Started", c.startedAt);
            t.m_128356_("Deadline", c.deadline);
            t.m_128405_("Eta", c.etaTicks);
            t.m_128405_("Done", c.abstractTicks);
            t.m_128356_("Forget", c.forgetAt);
            t.m_128356_("LastRaid", c.lastRaidCheck);
            t.m_128405_("Kills", c.raidersKilledByEscort);
            if (c.escortPlayer != null) t.m_128362_("Escort", c.escortPlayer);
            if (c.air) t.m_128379_("Air", true);
            if (c.vehicleId != null) t.m_128362_("Vehicle", c.vehicleId);
            if (c.airframeTaken) t.m_128379_("Airframe", true);
            if (c.airOverheadSince != 0L) t.m_128356_("Overhead", c.airOverheadSince);
            if (c.airDescendY != Integer.MIN_VALUE) t.m_128405_("DescY", c.airDescendY);
            if (c.pilotPurse != 0) t.m_128405_("Purse", c.pilotPurse);
            if (c.servicingTicks != 0L) t.m_128356_("Serviced", c.servicingTicks);
            if (c.urgency != null && !c.urgency.isEmpty()) t.m_128359_("Urgency", c.urgency);
            // The launch pad is packed into one long here and unpacked with BlockPos.of on load.
            if (c.launchPad != null) t.m_128356_("LaunchPad", c.launchPad.m_121878_());
            if (c.fuelDebt != 0.0) t.m_128347_("FuelDebt", c.fuelDebt);
            if (c.upgradeFuel != 1.0) t.m_128347_("UpFuel", c.upgradeFuel);
            list.add(t);
        }
        tag.m_128365_("Convoys", list);
        // The next-dispatch cooldowns, keyed by center, so a restart does not re-arm them.
        ListTag cooldowns = new ListTag();
        for (java.util.Map.Entry<Long, Long> e : ConvoyData.NEXT_DISPATCH.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Center", e.getKey());
            t.m_128356_("Next", e.getValue());
            cooldowns.add(t);
        }
        tag.m_128365_("Cooldowns", cooldowns);
        return tag;
    }

    public static ConvoySaveData load(CompoundTag tag) {
        ConvoyData.reset();
        ListTag list = tag.m_128437_("Convoys", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // Each convoy is read inside its own try, so a malformed entry is skipped while the
            // other convoys and the cooldowns still load.
            try {
                // A convoy saved without an Id gets a fresh random UUID, so it still loads, but
                // under a new identity.
                UUID id = t.m_128403_("Id") ? t.m_128342_("Id") : UUID.randomUUID();
                Convoy.Purpose purpose;
                // A missing or unknown Purpose name falls back to RESUPPLY instead of dropping the
                // convoy; State below falls back to TRAVELLING the same way.
                try { purpose = Convoy.Purpose.valueOf(t.m_128461_("Purpose")); }
                catch (IllegalArgumentException e) { purpose = Convoy.Purpose.RESUPPLY; }
                Convoy c = new Convoy(id, t.m_128461_("Owner"), t.m_128461_("Dest"), purpose,
                        getPos(t, "From"), getPos(t, "To"),
                        t.m_128454_("Started"), t.m_128454_("Deadline"), t.m_128451_("Eta"));
                c.pos = getPos(t, "At");
                // Cargo is appended to the list the constructor created, and if that list ends up
                // empty the convoy is discarded at the end.
                c.cargo.addAll(ConvoyCargo.load(t.m_128437_("Cargo", 10)));
                try { c.state = Convoy.State.valueOf(t.m_128461_("State")); }
                catch (IllegalArgumentException e) { c.state = Convoy.State.TRAVELLING; }
                c.abstractTicks = t.m_128451_("Done");
                c.forgetAt = t.m_128454_("Forget");
                c.lastRaidCheck = t.m_128454_("LastRaid");
                c.raidersKilledByEscort = t.m_128451_("Kills");
                if (t.m_128403_("Escort")) c.escortPlayer = t.m_128342_("Escort");
                // Air flags -- a convoy caught mid-flight must resume flying, not come back down.
                c.air = t.m_128471_("Air");
                if (t.m_128403_("Vehicle")) c.vehicleId = t.m_128342_("Vehicle");
                c.airframeTaken = t.m_128471_("Airframe");
                c.airOverheadSince = t.m_128454_("Overhead");
                // Integer.MIN_VALUE marks no descent height, which matches the save side's guard.
                c.airDescendY = t.m_128441_("DescY") ? t.m_128451_("DescY") : Integer.MIN_VALUE;
                c.pilotPurse = t.m_128451_("Purse");
                c.servicingTicks = t.m_128454_("Serviced");
                c.urgency = t.m_128461_("Urgency");
                if (t.m_128441_("LaunchPad")) c.launchPad = BlockPos.m_122022_(t.m_128454_("LaunchPad"));
                c.fuelDebt = t.m_128459_("FuelDebt");
                // The default is 1.0, not 0, because the save leaves UpFuel out exactly when it
                // equals 1.0.
                c.upgradeFuel = t.m_128441_("UpFuel") ? t.m_128459_("UpFuel") : 1.0;
                // A convoy with no cargo is not kept.
                if (!c.cargo.isEmpty()) ConvoyData.ACTIVE.add(c);
            } catch (Throwable ignored) { /* one bad convoy must never poison the rest */ }
        }
        ListTag cooldowns = tag.m_128437_("Cooldowns", 10);
        for (int i = 0; i < cooldowns.size(); i++) {
            CompoundTag t = cooldowns.m_128728_(i);
            // Entries go into the map that was just reset, so if two entries share a Center key,
            // the last one read wins.
            ConvoyData.NEXT_DISPATCH.put(t.m_128454_("Center"), t.m_128454_("Next"));
        }
        return new ConvoySaveData();
    }

    /**
     * A null position writes nothing, so the three keys are either all present or all absent.
     */
    private static void putPos(CompoundTag t, String key, BlockPos p) {
        if (p == null) return;
        t.m_128405_(key + "X", p.m_123341_());
        t.m_128405_(key + "Y", p.m_123342_());
        t.m_128405_(key + "Z", p.m_123343_());
    }

    /**
     * Absent coordinates read as 0, so this always returns a position and never null.
     */
    private static BlockPos getPos(CompoundTag t, String key) {
        return new BlockPos(t.m_128451_(key + "X"), t.m_128451_(key + "Y"), t.m_128451_(key + "Z"));
    }

    public static ConvoySaveData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        // An existing file goes through load, which resets ConvoyData itself. A missing file runs
        // this factory, which also resets, so a world without convoy data never inherits another
        // world's convoys.
        return overworld.m_8895_().m_164861_(ConvoySaveData::load, () -> {
            ConvoyData.reset();
            return new ConvoySaveData();
        }, DATA_NAME);
    }
}
