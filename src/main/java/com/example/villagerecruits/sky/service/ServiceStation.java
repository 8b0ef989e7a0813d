/*
 * Holds one player-registered service pad with its owner, its fee terms, its running counters and
 * its last observed stock, and converts it to and from an NBT tag. save skips counters, flags and
 * stock fields that are zero or false. load reads absent keys back as zero or false, so those
 * values come through unchanged. load returns null when the tag has no pad or no owner, and
 * callers must handle that.
 */
package com.example.villagerecruits.sky.service;

import com.example.villagerecruits.config.VRConfig;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * A player-registered aviation service station: a pad, its owner, the fee it charges (emeralds or a share of the cargo), and
 * its running statistics.
 */
public final class ServiceStation {

    public enum Fee { EMERALDS, GOODS }

    public final BlockPos pad;
    public final UUID owner;
    public String ownerName;
    public Fee fee;
    public int amount;
    /** Charge the owning faction for fuel too. */
    public boolean chargeOwnFaction;
    public long registeredAt;
    public int visits;
    public int totalPaid;
    public int fuelSold;
    /** Last observed stock at the station. */
    public boolean stockKnown;
    public int stockFuel;
    public int stockChests;
    public long stockSeenAt;

    /**
     * Null arguments are replaced: a missing owner name becomes an empty string and a missing fee
     * becomes EMERALDS. The amount is stored exactly as given.
     */
    public ServiceStation(BlockPos pad, UUID owner, String ownerName, Fee fee, int amount, long registeredAt) {
        this.pad = pad == null ? null : pad.m_7949_();
        this.owner = owner;
        this.ownerName = ownerName == null ? "" : ownerName;
        this.fee = fee == null ? Fee.EMERALDS : fee;
        this.amount = amount;
        this.registeredAt = registeredAt;
    }

    /**
     * A new station charges emeralds at the configured default fee, and all of its counters start
     * at zero.
     */
    public static ServiceStation fresh(BlockPos pad, UUID owner, String ownerName, long now) {
        return new ServiceStation(pad, owner, ownerName, Fee.EMERALDS,
                VRConfig.COMMON.SKY_SERVICE_DEFAULT_FEE.get(), now);
    }

    public String priceText() {
        // Examples: GOODS with 10 gives "10% of cargo"; EMERALDS with 0 gives "free", with 1 gives
        // "1 emerald", and with 3 gives "3 emeralds".
        return fee == Fee.GOODS ? amount + "% of cargo"
                : (amount == 0 ? "free" : amount + " emerald" + (amount == 1 ? "" : "s"));
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128356_("Pad", pad.m_121878_());
        if (owner != null) t.m_128362_("Owner", owner);
        t.m_128359_("OwnerName", ownerName);
        t.m_128359_("Fee", fee.name());
        t.m_128405_("Amount", amount);
        t.m_128356_("At", registeredAt);
        if (visits != 0) t.m_128405_("Visits", visits);
        if (totalPaid != 0) t.m_128405_("Paid", totalPaid);
        if (fuelSold != 0) t.m_128405_("Sold", fuelSold);
        if (chargeOwnFaction) t.m_128379_("ChargeOwn", true);
        // The stock fields are written only while stockKnown is true. Otherwise they load back as
        // zero.
        if (stockKnown) {
            t.m_128379_("StockKnown", true);
            t.m_128405_("StockFuel", stockFuel);
            t.m_128405_("StockChests", stockChests);
            t.m_128356_("StockAt", stockSeenAt);
        }
        return t;
    }

    public static ServiceStation load(CompoundTag t) {
        if (t == null || !t.m_128441_("Pad")) return null;
        BlockPos pad = BlockPos.m_122022_(t.m_128454_("Pad"));
        UUID owner = t.m_128403_("Owner") ? t.m_128342_("Owner") : null;
        // A station with no owner is dropped, even when its pad is present.
        if (owner == null) return null;
        Fee fee;
        // An unrecognised fee name falls back to EMERALDS instead of failing the whole load.
        try { fee = Fee.valueOf(t.m_128461_("Fee")); } catch (IllegalArgumentException e) { fee = Fee.EMERALDS; }
        ServiceStation st = new ServiceStation(pad, owner, t.m_128461_("OwnerName"), fee,
                t.m_128451_("Amount"), t.m_128454_("At"));
        st.visits = t.m_128451_("Visits");
        st.totalPaid = t.m_128451_("Paid");
        st.fuelSold = t.m_128451_("Sold");
        st.chargeOwnFaction = t.m_128471_("ChargeOwn");
        st.stockKnown = t.m_128471_("StockKnown");
        st.stockFuel = t.m_128451_("StockFuel");
        st.stockChests = t.m_128451_("StockChests");
        st.stockSeenAt = t.m_128454_("StockAt");
        return st;
    }
}
