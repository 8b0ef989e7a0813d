/*
 * Handles what a player does at a Noble's board and the periodic upkeep of contracts. A button
 * press finds the Noble and his nearest village centre, runs accept, ask-for-work or collect, and
 * then resends the board. Accepting moves an offer from the settlement's board into the player's
 * held list and starts its deadline. Collecting needs a finished contract and faction emeralds; it
 * then pays the player, adds standing and drops the contract. Kills by a holder advance matching
 * HUNT or BOUNTY contracts, and every ContractManager.INTERVAL_TICKS the overworld runs the
 * contract tick and then the bounty tick.
 */
package com.example.villagerecruits.contracts;

import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.network.C2SContractAction;
import com.example.villagerecruits.network.S2CContractData;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The Noble's side of the contracts: opening his board and its three buttons
 * (accept an offer, ask for work, collect pay), kills that count for a holder's
 * BOUNTY or HUNT, and the heartbeat of the boards and bounty parties.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class NobleContractEvents {

    private NobleContractEvents() {}

    // ---- the board

    public static void openBoard(ServerLevel level, ServerPlayer player, VillagerNobleEntity noble) {
        S2CContractData.send(level, player, noble, true);
    }

    /** A button of the board, pressed at the Noble {@code nobleId}. */
    public static void onAction(ServerPlayer player, C2SContractAction.Action action, UUID nobleId, UUID contractId) {
        if (player == null) return;
        ServerLevel level = player.m_284548_();
        // The Noble must be found in this level and alive; otherwise the press is ignored with no
        // reply and no board is resent.
        if (!(level.m_8791_(nobleId) instanceof VillagerNobleEntity noble) || !noble.m_6084_()) return;
        NobleVillage village = NobleVillage.of(level, noble);
        if (village == null) return;
        // Loads the saved contracts and standings before any board or held list is read.
        ContractData.ensureLoaded(level);
        switch (action) {
            case ACCEPT -> accept(level, player, village, contractId);
            case LOOK -> lookForWork(level, player, village);
            case COLLECT -> collect(level, player, village, contractId);
        }
        // Resent after every action, refused ones included, so the client sees offers that were
        // taken or posted meanwhile.
        S2CContractData.send(level, player, noble, false);
    }

    private static void accept(ServerLevel level, ServerPlayer player, NobleVillage village, UUID id) {
        List<Contract> board = ContractData.board(village.centerKey());
        Contract c = find(board, id);
        if (c == null) {
            tell(player, ChatFormatting.RED, "That offer is no longer on the board.");
            return;
        }
        // Example: standing 30 is FRIENDLY, contract tier 2, enough for a BOUNTY (tier 2);
        // standing -30 is HOSTILE, tier 0, so even a Night Watch is refused.
        ReputationTier tier = ReputationTier.of(FactionReputation.get(player.m_20148_(), c.factionId));
        if (tier.contractTier() < c.type.tier) {
            tell(player, ChatFormatting.RED, "The Noble will not give you this work: it needs contract tier "
                    + c.type.tier + ", and " + tier.display() + " with " + Contract.factionDisplay(level, c.factionId)
                    + " gives you " + tier.contractTier() + ".");
            return;
        }
        board.remove(c);
        // The deadline counts from acceptance, not from posting; the message divides by 24000 with
        // integer division, so a Night Watch of 48000 ticks shows 2 days and a HUNT or BOUNTY of
        // 72000 shows 3.
        c.deadline = level.m_46467_() + c.type.durationTicks;
        ContractData.ACTIVE.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>()).add(c);
        ContractData.markDirty(level);
        tell(player, ChatFormatting.GREEN, "Accepted: " + c.title() + ". You have "
                + c.type.durationTicks / 24000 + " days.");
    }

    private static void lookForWork(ServerLevel level, ServerPlayer player, NobleVillage village) {
        String said = switch (ContractManager.lookForWork(level, village.faction(), village.center())) {
            case POSTED -> "The Noble has posted new work.";
            case NOTHING_TO_OFFER -> "The Noble has no more work to give.";
            case TOO_SOON -> "The Noble has nothing new yet; ask again later.";
        };
        tell(player, ChatFormatting.GRAY, said);
    }

    private static void collect(ServerLevel level, ServerPlayer player, NobleVillage village, UUID id) {
        Contract c = find(ContractData.ACTIVE.getOrDefault(player.m_20148_(), List.of()), id);
        // Only the faction is compared, so a contract may be collected at any Noble of the faction
        // that posted it, but at no other faction's Noble.
        if (c == null || !c.factionId.equals(village.faction().id)) {
            tell(player, ChatFormatting.RED, "There is nothing to collect here.");
            return;
        }
        if (!c.isComplete()) {
            tell(player, ChatFormatting.RED, c.title() + " is not done yet.");
            return;
        }
        // Payment is taken from the faction before anything is given; when it fails the contract
        // stays held and nothing changes.
        if (!ContractPay.take(level, c.factionId, c.rewardEmeralds)) {
            tell(player, ChatFormatting.RED, "The Noble cannot pay you yet: his merchants hold too few emeralds.");
            return;
        }
        ItemStack pay = new ItemStack(Items.f_42616_, c.rewardEmeralds);
        // Adding to the inventory shrinks the stack by what fitted; any remainder is dropped at
        // the player.
        player.m_150109_().m_36054_(pay);
        if (!pay.m_41619_()) player.m_36176_(pay, false);
        // Standing is added before the contract is dropped, so a failure here leaves the contract
        // still held.
        FactionReputation.add(level, player.m_20148_(), c.factionId, c.rewardRep, RepReason.CONTRACT_REWARD);
        ContractData.dropActive(level, player.m_20148_(), c);
        tell(player, ChatFormatting.GREEN, "Paid " + c.rewardEmeralds + " emeralds for " + c.title()
                + " (+" + c.rewardRep + " standing).");
    }

    private static Contract find(List<Contract> list, UUID id) {
        for (Contract c : list) if (c.id.equals(id)) return c;
        return null;
    }

    private static void tell(ServerPlayer player, ChatFormatting color, String text) {
        player.m_213846_(ContractManager.line(color, text));
    }

    // ---- kills

    /** A holder's kill of the wanted player, or of a man of the faction he was sent against. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only kills credited to a server player count; other deaths and players holding no
        // contracts return at once.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        List<Contract> held = ContractData.ACTIVE.get(killer.m_20148_());
        if (held == null) return;
        LivingEntity victim = event.getEntity();
        String victimFaction = FactionTargeting.factionOf(victim);
        // Loops over a copy so ContractManager.advance may change the held list without breaking
        // the iteration.
        for (Contract c : new ArrayList<>(held)) {
            // A HUNT counts only the target player's own death, a BOUNTY any victim of the target
            // faction; a Night Watch never counts here.
            boolean counts = c.type == ContractType.HUNT ? victim.m_20148_().equals(c.targetPlayer)
                    : c.type == ContractType.BOUNTY && c.targetFactionId != null && c.targetFactionId.equals(victimFaction);
            if (counts) ContractManager.advance(killer.m_284548_(), killer, c, 1);
        }
    }

    // ---- heartbeat

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Loads the save at server start so contracts and standings exist before the first player
        // acts.
        ContractData.ensureLoaded(event.getServer().m_129783_());
    }

    /** Boards, night watches, expiry and hunting parties, every {@link ContractManager#INTERVAL_TICKS} on the overworld. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The server tick event fires in two phases; taking only END runs the upkeep once per
        // tick.
        if (event.phase != TickEvent.Phase.END || server == null) return;
        ServerLevel level = server.m_129783_();
        // Upkeep runs only when overworld game time is a multiple of the interval, so every board
        // and bounty uses the overworld clock.
        if (level.m_46467_() % ContractManager.INTERVAL_TICKS != 0) return;
        // Contracts are ticked before bounties within the same interval.
        ContractManager.tick(level);
        BountyManager.tick(level);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clears the bounty manager's state when the server stops.
        BountyManager.reset();
    }
}
