package com.example.villagerecruits.contracts;

import com.example.villagerecruits.data.ContractSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * The contracts of the world: each settlement's board of offers and each
 * player's accepted work, persisted through {@link ContractSaveData}.
 */
public final class ContractData {

    private ContractData() {}

    /** centerKey -> offers on that settlement's board. */
    public static final Map<Long, List<Contract>> BOARD = new HashMap<>();
    /** holder -> accepted contracts. */
    public static final Map<UUID, List<Contract>> ACTIVE = new HashMap<>();
    /** centerKey -> game time of the next automatic refill. */
    public static final Map<Long, Long> NEXT_REFRESH = new HashMap<>();
    /** centerKey -> game time from which a player may ask for work again. */
    public static final Map<Long, Long> NEXT_MANUAL = new HashMap<>();

    /** Forgets everything (a fresh world). */
    public static void reset() {
        BOARD.clear();
        ACTIVE.clear();
        NEXT_REFRESH.clear();
        NEXT_MANUAL.clear();
    }

    // ---- boards and holders

    /** The board of a settlement, made when missing; changes go straight to the board. */
    public static List<Contract> board(long centerKey) {
        return BOARD.computeIfAbsent(centerKey, k -> new ArrayList<>());
    }

    /** The contracts {@code player} holds for {@code factionId}. */
    public static List<Contract> activeFor(UUID player, String factionId) {
        List<Contract> out = new ArrayList<>();
        for (Contract c : ACTIVE.getOrDefault(player, List.of())) {
            if (c.factionId.equals(factionId)) out.add(c);
        }
        return out;
    }

    /** Drops a held contract. */
    public static void dropActive(ServerLevel level, UUID player, Contract c) {
        List<Contract> mine = ACTIVE.get(player);
        if (mine == null || !mine.remove(c)) return;
        if (mine.isEmpty()) ACTIVE.remove(player);
        markDirty(level);
    }

    /** Whether a hunt on {@code player} stands at this settlement, posted or accepted. */
    public static boolean hasBountyOn(long centerKey, UUID player) {
        for (Contract c : BOARD.getOrDefault(centerKey, List.of())) {
            if (c.type == ContractType.HUNT && player.equals(c.targetPlayer)) return true;
        }
        for (List<Contract> held : ACTIVE.values()) {
            for (Contract c : held) {
                if (c.type == ContractType.HUNT && c.centerKey == centerKey && player.equals(c.targetPlayer)) return true;
            }
        }
        return false;
    }

    // ---- persistence

    /** Loads the world's contracts and standings, once. */
    public static void ensureLoaded(ServerLevel level) {
        ContractSaveData.get(level);
    }

    public static void markDirty(ServerLevel level) {
        ContractSaveData.get(level).m_77762_();
    }
}
