package com.example.villagerecruits.convoy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * One supply convoy between two centres of a faction: its route, where it is now, what it
 * carries, and (for an air convoy) its airship, pilot and service-station visit.
 * Saved by {@link com.example.villagerecruits.data.ConvoySaveData}.
 */
public class Convoy {

    public enum Purpose { RESUPPLY }

    public enum State { TRAVELLING, ARRIVED }

    // ---- route ----
    public final UUID id;
    public final String ownerFactionId;
    public final String destFactionId;
    public final Purpose purpose;
    public final BlockPos origin;
    public final BlockPos destination;
    public BlockPos pos;
    public final List<ConvoyCargo.Line> cargo = new ArrayList<>();
    public State state = State.TRAVELLING;
    public final long startedAt;
    public final long deadline;
    /** Ticks the whole journey takes, and ticks flown so far. */
    public int etaTicks;
    public int abstractTicks;
    public long forgetAt;
    public long lastRaidCheck;
    public int raidersKilledByEscort;
    public UUID escortPlayer;

    // ---- air ----
    public boolean air;
    public UUID vehicleId;
    public UUID courierId;
    public boolean airframeTaken;
    public long airOverheadSince;
    public int airDescendY = Integer.MIN_VALUE;
    public int pilotPurse;
    public boolean purseLoaded;
    public long servicingTicks;
    public String urgency = "";
    public BlockPos launchPad;
    public double fuelDebt;
    public double upgradeFuel = 1.0;

    // ---- service station visit ----
    public BlockPos servicePad;
    public long serviceCheckAt;
    public final Set<BlockPos> serviceRefused = new HashSet<>();
    public int serviceQuote = -1;
    public long serviceDwellUntil;
    public BlockPos robbedAt;
    public long serviceOverheadSince;
    public int serviceDescendY = Integer.MIN_VALUE;
    /** The faction's own aerodromes are barred: it must use a player's station. */
    public boolean testPlayerStationsOnly;

    public Convoy(UUID id, String ownerFactionId, String destFactionId, Purpose purpose,
                  BlockPos origin, BlockPos destination, long startedAt, long deadline, int etaTicks) {
        this.id = id;
        this.ownerFactionId = ownerFactionId;
        this.destFactionId = destFactionId;
        this.purpose = purpose;
        this.origin = origin;
        this.destination = destination;
        this.pos = origin;
        this.startedAt = startedAt;
        this.deadline = deadline;
        this.etaTicks = etaTicks;
    }
}
