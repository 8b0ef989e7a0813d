package com.example.villagerecruits.armory;

import com.example.villagerecruits.armory.auto.VillageAutoGear;
import com.example.villagerecruits.economy.VillageEquipmentTiers;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-player armory diagnostics ({@code /vrarmorydiag}): while a player has it on, right-clicking
 * a recruit tells him what the armory sees for it instead of opening the recruit: its faction,
 * rank, loadout and tier, the gear filed for it, and per slot the item or why there is none.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class ArmoryDiagSession {

    private ArmoryDiagSession() {}

    /** Players with diagnostics on. */
    private static final Set<UUID> ACTIVE = new HashSet<>();

    /** Turns the player's diagnostics on or off; returns whether they are now on. */
    public static boolean toggle(UUID player) {
        if (ACTIVE.remove(player)) return false;
        ACTIVE.add(player);
        return true;
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !ACTIVE.contains(player.m_20148_())) return;
        if (!(event.getTarget() instanceof AbstractRecruitEntity recruit)) return;
        event.setCanceled(true);
        String factionId = FactionTargeting.factionOf(recruit);
        VillageFaction faction = factionId == null ? null : VillageFactionManager.getFaction(factionId);
        if (faction == null) {
            player.m_213846_(Component.m_237113_("§6Armory: §fthis recruit belongs to no village faction"
                    + (factionId == null ? "" : " (" + factionId + ")")));
            return;
        }
        TroopClass rank = recruit.getPersistentData().m_128471_("VR_Commander") ? TroopClass.COMMANDER
                : recruit.getPersistentData().m_128471_("VR_VillageLeader") ? TroopClass.LEADER : TroopClass.SOLDIER;
        Loadout loadout = ArmoryAccess.loadoutFor(faction, rank);
        int best = VillageEquipmentTiers.bestTierFor(faction);
        int tier = loadout.effectiveTier(rank, best);
        GearKey key = new GearKey(rank, TroopKind.MELEE, GearKey.clampTier(tier));
        GearSet set = ArmoryAccess.gearFor(faction, key);
        player.m_213846_(Component.m_237113_("§6Armory: §f" + faction.id + ", " + rank + ", " + loadout));
        player.m_213846_(Component.m_237113_("§7tier " + tier + " of best " + best + "; gear filed for " + key + ": "
                + (set == null ? "none" : set.isEmpty() ? "empty" : "yes")));
        for (ArmorySlot slot : ArmorySlot.values()) {
            String pins = set == null ? "" : String.join(", ", set.pins(slot)).strip();
            if (!pins.isEmpty()) player.m_213846_(Component.m_237113_("§7" + slot + " pinned: §f" + pins));
        }
        for (String line : VillageAutoGear.explain(player.m_284548_(), faction, rank, TroopKind.MELEE)) {
            player.m_213846_(Component.m_237113_(line));
        }
    }
}
