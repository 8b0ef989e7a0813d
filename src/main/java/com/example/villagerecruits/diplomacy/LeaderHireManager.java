package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.RecruitBuyPricing;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Hiring soldiers through the village leader: a page of troop types with their price (the leader-hire
 * base, plus the faction's recruit tax for every member but the leader), then a page of the player's
 * groups; the soldiers are paid in emeralds and spawn at the village, his, in the group he chose.
 */
public final class LeaderHireManager {

    private LeaderHireManager() {}

    /** The most soldiers one order hires. */
    public static final int MAX_PER_PURCHASE = 25;

    /** A troop type the leader hires out, and its price in emeralds for the player asking. */
    public record Offer(String typeId, String label, int cost) {}

    // ---------------------------------------------------------------- offers

    /** Every type with a leader-hire price whose soldier exists in this game, at its base price. */
    static List<Offer> offers(String factionId) {
        List<Offer> out = new ArrayList<>();
        for (Map.Entry<String, String> e : RecruitBuyPricing.LABELS.entrySet()) {
            int base = RecruitBuyPricing.leaderHireBaseFor(e.getKey());
            if (base >= 0 && typeOf(e.getKey()) != null) out.add(new Offer(e.getKey(), e.getValue(), base));
        }
        return out;
    }

    /** The offers with the price this player pays: the faction's tax on top unless he leads it. */
    private static List<Offer> offersFor(ServerPlayer player, String factionId) {
        boolean leader = LeaderInteractionManager.isFactionLeader(player, factionId);
        List<Offer> out = new ArrayList<>();
        for (Offer o : offers(factionId)) {
            out.add(new Offer(o.typeId(), o.label(), o.cost() + (leader ? 0 : MerchantData.recruitTaxFor(factionId, o.typeId()))));
        }
        return out;
    }

    private static EntityType<?> typeOf(String type) {
        return ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("recruits", type));
    }

    // ---------------------------------------------------------------- pages

    /** Opens the panel on its hire page. */
    public static void openHireMenu(ServerPlayer player) {
        LeaderInteractionManager.Village v = LeaderInteractionManager.ownVillage(player);
        if (v == null) return;
        LeaderPanel.send(player, LeaderInteractionManager.panel(player, v, List.of(),
                offersFor(player, v.faction().id), List.of(), List.of()));
    }

    /** Opens the panel on the group page of one troop type. */
    public static void openGroupSelection(ServerPlayer player, String type) {
        LeaderInteractionManager.Village v = LeaderInteractionManager.ownVillage(player);
        if (v == null) return;
        Offer offer = offer(player, v.faction().id, type);
        if (offer == null) return;
        List<LeaderPanel.Group> groups = new ArrayList<>();
        for (RecruitsGroup g : RecruitEvents.recruitsGroupsManager.getPlayerGroups(player)) {
            groups.add(new LeaderPanel.Group(g.getUUID().toString(), g.getName(), sizeOf(player, g)));
        }
        if (groups.isEmpty()) {
            LeaderInteractionManager.tell(player, "You have no group to put soldiers in: make one first.");
            return;
        }
        LeaderPanel.send(player, LeaderInteractionManager.panel(player, v, List.of(), List.of(offer), groups, List.of()));
    }

    private static Offer offer(ServerPlayer player, String factionId, String type) {
        for (Offer o : offersFor(player, factionId)) if (o.typeId().equals(type)) return o;
        LeaderInteractionManager.tell(player, "The leader of " + LeaderInteractionManager.nameOf(factionId)
                + " has no '" + type + "' to hire.");
        return null;
    }

    private static int sizeOf(ServerPlayer player, RecruitsGroup g) {
        int n = 0;
        for (Entity e : player.m_284548_().entities()) {
            if (e instanceof AbstractRecruitEntity r && player.m_20148_().equals(r.getOwnerUUID())
                    && g.getUUID().equals(r.getGroupUUID())) n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- hire

    /**
     * Hires up to {@code count} soldiers of {@code type} (at most {@link #MAX_PER_PURCHASE}), as many as
     * his emeralds pay for, into his group {@code group} (its id or name).
     */
    public static void hire(ServerPlayer player, String type, String group, int count) {
        LeaderInteractionManager.Village v = LeaderInteractionManager.ownVillage(player);
        if (v == null) return;
        Offer offer = offer(player, v.faction().id, type);
        if (offer == null) return;
        RecruitsGroup g = null;
        for (RecruitsGroup x : RecruitEvents.recruitsGroupsManager.getPlayerGroups(player)) {
            if (x.getUUID().toString().equals(group) || x.getName().equals(group)) g = x;
        }
        if (g == null) {
            LeaderInteractionManager.tell(player, "You have no group '" + group + "'.");
            return;
        }
        int wanted = Math.min(count, MAX_PER_PURCHASE);
        int emeralds = 0;
        for (ItemStack s : player.m_150109_().items) if (s.m_150930_(Items.f_42616_)) emeralds += s.m_41613_();
        int n = offer.cost() <= 0 ? wanted : Math.min(wanted, emeralds / offer.cost());
        if (n == 0) {
            LeaderInteractionManager.tell(player, "A " + offer.label() + " costs " + offer.cost()
                    + " emeralds; you have " + emeralds + ".");
            return;
        }
        int due = n * offer.cost();
        for (ItemStack s : player.m_150109_().items) {
            if (due <= 0) break;
            if (!s.m_150930_(Items.f_42616_)) continue;
            int take = Math.min(due, s.m_41613_());
            s.m_41774_(take);
            due -= take;
        }
        ServerLevel level = player.m_284548_();
        for (int i = 0; i < n; i++) {
            Entity e = typeOf(type).m_20615_(level);
            e.m_7678_(v.center().m_123341_() + 0.5, v.center().m_123342_() + 1, v.center().m_123343_() + 0.5, 0, 0);
            if (e instanceof AbstractRecruitEntity r) {
                r.setOwnerUUID(Optional.of(player.m_20148_()));
                r.setGroupUUID(g.getUUID());
            }
            level.m_7967_(e);
        }
        String what = n + " " + offer.label() + (n == 1 ? "" : "s") + " for " + n * offer.cost() + " emeralds, in " + g.getName();
        if (n < count) {
            LeaderInteractionManager.tell(player, "You asked for " + count + " but "
                    + (n < wanted ? "your emeralds pay for " : "one order hires at most ") + n + ": hired " + what + ".");
        } else {
            LeaderInteractionManager.tell(player, "Hired " + what + ".");
        }
    }
}
