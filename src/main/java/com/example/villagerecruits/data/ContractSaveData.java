/*
 * Saves and restores the contract system's static registries (offer boards, each player's accepted
 * contracts, faction standings and their reason ledgers) as one overworld save file. Saving walks
 * the static maps of ContractData and FactionReputation and writes three lists, with saveAll
 * turning each contract into a compound. Loading first resets both registries and then refills
 * them, with loadAll rebuilding the contracts. The live state sits in those static maps rather
 * than in the instance, so get's supplier also resets them. A world with no file therefore starts
 * empty instead of keeping entries from a world loaded earlier in the same process.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.contracts.Contract;
import com.example.villagerecruits.contracts.ContractData;
import com.example.villagerecruits.contracts.ContractType;
import com.example.villagerecruits.contracts.FactionReputation;
import com.example.villagerecruits.contracts.RepReason;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists {@link ContractData} (boards and accepted contracts) and
 * {@link FactionReputation} (standings and their ledgers) with the overworld:
 * {@code {Boards:[{Center, Offers:[..]}], Active:[{Player, Contracts:[..]}],
 * Standing:[{Player, Factions:{id:n}, Ledger:{id:{REASON:n}}}]}}.
 */
public class ContractSaveData extends SavedData {

    public static final String DATA_NAME = "village_contracts";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag boards = new ListTag();
        ContractData.BOARD.forEach((key, offers) -> {
            // Boards with no offers are left out of the file, so on load such a board simply gets
            // nothing added.
            if (offers.isEmpty()) return;
            CompoundTag t = new CompoundTag();
            t.m_128356_("Center", key);
            t.m_128365_("Offers", saveAll(offers));
            boards.add(t);
        });
        tag.m_128365_("Boards", boards);

        ListTag active = new ListTag();
        // Every player entry is written even when its contract list is empty; load drops empty
        // lists again instead of putting them back into ACTIVE.
        ContractData.ACTIVE.forEach((player, held) -> {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Player", player);
            t.m_128365_("Contracts", saveAll(held));
            active.add(t);
        });
        tag.m_128365_("Active", active);

        ListTag standing = new ListTag();
        FactionReputation.STANDING.forEach((player, factions) -> {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Player", player);
            CompoundTag values = new CompoundTag();
            factions.forEach(values::m_128405_);
            t.m_128365_("Factions", values);
            CompoundTag ledger = new CompoundTag();
            // A ledger is written only for players present in STANDING. A player with no ledger
            // gets an empty Ledger compound, which load turns into an empty map.
            FactionReputation.LEDGER.getOrDefault(player, Map.of()).forEach((f, reasons) -> {
                CompoundTag r = new CompoundTag();
                // Reasons are stored by enum constant name and read back with RepReason.valueOf,
                // so a name with no matching constant throws IllegalArgumentException and stops
                // the load.
                reasons.forEach((reason, n) -> r.m_128405_(reason.name(), n));
                ledger.m_128365_(f, r);
            });
            t.m_128365_("Ledger", ledger);
            standing.add(t);
        });
        tag.m_128365_("Standing", standing);
        return tag;
    }

    public static ContractSaveData load(CompoundTag tag) {
        // Clearing both registries first makes load a replacement rather than a merge, so entries
        // from a previously loaded world cannot leak into this one.
        ContractData.reset();
        FactionReputation.reset();
        // 10 is the NBT compound tag type. A missing or differently typed list comes back empty,
        // so an absent section loads nothing.
        ListTag boards = tag.m_128437_("Boards", 10);
        for (int i = 0; i < boards.size(); i++) {
            CompoundTag t = boards.m_128728_(i);
            // Offers are appended to whatever list board returns for the saved centre key.
            ContractData.board(t.m_128454_("Center")).addAll(loadAll(t.m_128437_("Offers", 10)));
        }
        ListTag active = tag.m_128437_("Active", 10);
        for (int i = 0; i < active.size(); i++) {
            CompoundTag t = active.m_128728_(i);
            List<Contract> held = loadAll(t.m_128437_("Contracts", 10));
            if (!held.isEmpty()) ContractData.ACTIVE.put(t.m_128342_("Player"), held);
        }
        ListTag standing = tag.m_128437_("Standing", 10);
        for (int i = 0; i < standing.size(); i++) {
            CompoundTag t = standing.m_128728_(i);
            UUID player = t.m_128342_("Player");
            CompoundTag values = t.m_128469_("Factions");
            Map<String, Integer> factions = new HashMap<>();
            for (String f : values.m_128431_()) factions.put(f, values.m_128451_(f));
            FactionReputation.STANDING.put(player, factions);
            CompoundTag ledger = t.m_128469_("Ledger");
            Map<String, Map<RepReason, Integer>> byFaction = new HashMap<>();
            for (String f : ledger.m_128431_()) {
                CompoundTag r = ledger.m_128469_(f);
                Map<RepReason, Integer> reasons = new EnumMap<>(RepReason.class);
                for (String reason : r.m_128431_()) reasons.put(RepReason.valueOf(reason), r.m_128451_(reason));
                byFaction.put(f, reasons);
            }
            FactionReputation.LEDGER.put(player, byFaction);
        }
        return new ContractSaveData();
    }

    // ---- one contract

    private static ListTag saveAll(List<Contract> contracts) {
        ListTag list = new ListTag();
        for (Contract c : contracts) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Id", c.id);
            t.m_128359_("Type", c.type.name());
            t.m_128359_("Faction", c.factionId);
            t.m_128356_("Center", c.centerKey);
            // Optional strings and UUIDs are written only when non-null. loadAll checks for each
            // key and leaves the field null when it is absent.
            if (c.targetFactionId != null) t.m_128359_("Target", c.targetFactionId);
            if (c.resKey != null) t.m_128359_("Res", c.resKey);
            t.m_128405_("Goal", c.goal);
            t.m_128405_("Emeralds", c.rewardEmeralds);
            t.m_128405_("Rep", c.rewardRep);
            t.m_128356_("OfferExpires", c.offerExpiresAt);
            t.m_128405_("Progress", c.progress);
            t.m_128405_("Counter", c.counter);
            t.m_128356_("Deadline", c.deadline);
            if (c.targetPlayer != null) t.m_128362_("TargetPlayer", c.targetPlayer);
            if (c.targetPlayerName != null) t.m_128359_("TargetName", c.targetPlayerName);
            list.add(t);
        }
        return list;
    }

    private static List<Contract> loadAll(ListTag list) {
        List<Contract> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // Progress, counter, deadline and the target player are not constructor arguments, so
            // they are assigned right after construction. An unknown Type name makes
            // ContractType.valueOf throw.
            Contract c = new Contract(t.m_128342_("Id"), ContractType.valueOf(t.m_128461_("Type")),
                    t.m_128461_("Faction"), t.m_128454_("Center"),
                    t.m_128441_("Target") ? t.m_128461_("Target") : null,
                    t.m_128441_("Res") ? t.m_128461_("Res") : null,
                    t.m_128451_("Goal"), t.m_128451_("Emeralds"), t.m_128451_("Rep"), t.m_128454_("OfferExpires"));
            c.progress = t.m_128451_("Progress");
            c.counter = t.m_128451_("Counter");
            c.deadline = t.m_128454_("Deadline");
            // TargetPlayer is written as a UUID, so its presence is tested with the UUID check
            // rather than the plain key check used for strings.
            if (t.m_128403_("TargetPlayer")) c.targetPlayer = t.m_128342_("TargetPlayer");
            if (t.m_128441_("TargetName")) c.targetPlayerName = t.m_128461_("TargetName");
            out.add(c);
        }
        return out;
    }

    /** The overworld's instance; a fresh world starts with no contracts and no standings. */
    public static ContractSaveData get(ServerLevel level) {
        // Always uses the overworld's data storage, whatever level is passed. The first call
        // either parses the stored file through load or runs this supplier, and later calls return
        // the cached instance.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(ContractSaveData::load, () -> {
            ContractData.reset();
            FactionReputation.reset();
            return new ContractSaveData();
        }, DATA_NAME);
    }
}
