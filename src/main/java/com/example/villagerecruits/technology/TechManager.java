package com.example.villagerecruits.technology;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Running research: starting a project (checks, payment, a slot), the research rate, and the
 * server tick that advances every faction's projects.
 *
 * <p>Every {@link #WINDOW_TICKS} ticks each running slot gains the faction's
 * {@link #researchRate}; a slot that has banked {@link TechState#required} points gains its
 * level and frees up. The rate is a base plus the faction's ledger villagers and workers; enough
 * villagers open a second slot.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class TechManager {

    private TechManager() {}

    /** Ticks between two research credits. */
    private static final int WINDOW_TICKS = 20;
    /** Points a window earns with no villagers or workers at all. */
    private static final int BASE_RATE = 10;
    /** Points a window earns per ledger villager. */
    private static final int PER_VILLAGER = 1;
    /** Points a window earns per worker. */
    private static final int PER_WORKER = 2;
    /** Ledger villagers that open the second research slot. */
    private static final int SECOND_SLOT_VILLAGERS = 20;

    /** Outcome of {@link #startResearch}. */
    public enum StartResult {
        OK,
        TREE_DISABLED,
        NOT_AVAILABLE,
        BANNED,
        MAXED,
        ALREADY_RESEARCHING,
        MISSING_PREREQUISITES,
        NO_FREE_SLOT,
        CANNOT_AFFORD
    }

    // ---------------------------------------------------------------- starting / cancelling

    /** Start the faction's next level of {@code tech} in a free slot, paying its price. */
    public static StartResult startResearch(ServerLevel level, VillageFaction faction, Technology tech) {
        if (!TechAccess.treeEnabled()) return StartResult.TREE_DISABLED;
        if (faction == null || tech == null || !TechAccess.isOffered(tech)) return StartResult.NOT_AVAILABLE;
        if (TechAccess.isDisabledByAdmin(tech)) return StartResult.BANNED;
        if (TechState.isMaxed(faction, tech)) return StartResult.MAXED;
        if (TechState.slotOf(faction, tech) >= 0) return StartResult.ALREADY_RESEARCHING;
        if (!TechState.prerequisitesMet(faction, tech)) return StartResult.MISSING_PREREQUISITES;
        int slot = TechState.firstFreeSlot(faction, researchSlots(faction));
        if (slot < 0) return StartResult.NO_FREE_SLOT;
        if (!TechCosts.pay(level, faction, TechCosts.nextLevelPrice(faction, tech))) return StartResult.CANNOT_AFFORD;
        TechState.beginResearch(level, faction, tech, slot);
        return StartResult.OK;
    }

    /** Cancel every running project and give its materials back. */
    public static void cancelAllResearch(ServerLevel level, VillageFaction faction) {
        if (faction == null) return;
        for (int slot = 0; slot < TechState.MAX_SLOTS; slot++) cancelResearch(level, faction, slot);
    }

    /** Cancel the project in {@code slot}, if any, and give its materials back. */
    public static void cancelResearch(ServerLevel level, VillageFaction faction, int slot) {
        Technology tech = TechState.researching(faction, slot);
        if (tech == null) return;
        // The level under way: the next one, or the last when it has been granted meanwhile.
        int target = Math.min(tech.maxLevel, TechState.level(faction, tech) + 1);
        TechCosts.refund(level, faction, TechCosts.priceAt(tech, target));
        TechState.clearResearch(level, faction, slot);
    }

    // ---------------------------------------------------------------- slots and rate

    /** Slots the faction may run: one, two with enough ledger villagers. */
    public static int researchSlots(VillageFaction faction) {
        return countLedgerVillagers(faction) >= SECOND_SLOT_VILLAGERS ? TechState.MAX_SLOTS : 1;
    }

    /** Villagers still needed for the next slot, 0 when every slot is open. */
    public static int villagersToSecondSlot(VillageFaction faction) {
        if (researchSlots(faction) >= TechState.MAX_SLOTS) return 0;
        return SECOND_SLOT_VILLAGERS - countLedgerVillagers(faction);
    }

    /** Villagers on the ledger of the faction's centres. */
    public static int countLedgerVillagers(VillageFaction faction) {
        if (faction == null) return 0;
        int total = 0;
        for (BlockPos center : VillageFactionManager.getAllCentersOfFaction(faction)) {
            if (center == null) continue;
            total += Math.max(0, faction.getLedgerPop(center));
        }
        return total;
    }

    /** Points each running slot earns per {@link #WINDOW_TICKS}-tick window. */
    public static int researchRate(VillageFaction faction) {
        if (faction == null) return 0;
        return BASE_RATE + PER_VILLAGER * countLedgerVillagers(faction) + PER_WORKER * Math.max(0, faction.workers);
    }

    /** Ticks until {@code slot} completes at the current rate, or -1 when it is not advancing. */
    public static int ticksRemaining(VillageFaction faction, int slot) {
        if (TechState.researching(faction, slot) == null || !TechAccess.treeEnabled()) return -1;
        int rate = researchRate(faction);
        if (rate <= 0) return -1;
        int left = Math.max(0, TechState.required(faction, slot) - TechState.progress(faction, slot));
        return ((left + rate - 1) / rate) * WINDOW_TICKS;
    }

    // ---------------------------------------------------------------- tick

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerLevel level = server.m_129783_();
        if (level == null || level.m_46467_() % WINDOW_TICKS != 0) return;
        advance(level);
    }

    /** One window: credit every running slot and complete the ones that have enough points. */
    private static void advance(ServerLevel level) {
        if (!TechAccess.treeEnabled()) return;
        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            if (faction == null || !TechState.isResearchingAnything(faction)) continue;
            int rate = researchRate(faction);
            for (int slot = 0; slot < TechState.MAX_SLOTS; slot++) {
                Technology tech = TechState.researching(faction, slot);
                if (tech == null) continue;
                TechState.addProgress(level, faction, rate, slot);
                if (TechState.isComplete(faction, slot)) {
                    TechState.addLevel(level, faction, tech);
                    TechState.clearResearch(level, faction, slot);
                }
            }
        }
    }
}
