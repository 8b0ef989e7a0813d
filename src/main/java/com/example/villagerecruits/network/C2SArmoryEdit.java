/*
 * Handles the client's Armory packet on the server. A request-only packet (empty rank) just
 * answers with the faction's armoury data. A pin packet first runs pin and then answers the same
 * way, so the client gets fresh data even when the pin was refused or malformed. The sender's
 * faction is found by his scoreboard team name. pin checks edit rights, parses rank and slot,
 * gates the item by technology and price, then rewrites the rank's GearSet in f.gear. send
 * rebuilds every rank's row and pinned gear, and quotes both the player's inventory items and all
 * pinned ids.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.armory.ArmoryAccess;
import com.example.villagerecruits.armory.ArmoryIds;
import com.example.villagerecruits.armory.ArmorySlot;
import com.example.villagerecruits.armory.GearKey;
import com.example.villagerecruits.armory.GearSet;
import com.example.villagerecruits.armory.Loadout;
import com.example.villagerecruits.armory.TechRequirements;
import com.example.villagerecruits.armory.TroopClass;
import com.example.villagerecruits.armory.TroopKind;
import com.example.villagerecruits.armory.cost.ArmoryPricing;
import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.curios.CuriosBridge;
import com.example.villagerecruits.diplomacy.LeaderInteractionManager;
import com.example.villagerecruits.economy.VillageEquipmentTiers;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.technology.Technology;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Team;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C→S: the Armory of the player's faction. With no rank it only asks for the armoury data; with a
 * rank, a slot and an item id it pins that item on the rank's slot, once the server has checked the
 * leader of a player faction, the technology gate and the price. The answer is {@link S2CArmoryData},
 * sent when asked and after each change; a refusal comes in chat with its reason.
 */
public class C2SArmoryEdit {

    /**
     * Empty strings in all three fields mark a data request; handle only tests rank.
     */
    private final String rank;
    private final String slot;
    private final String itemId;

    private C2SArmoryEdit(String rank, String slot, String itemId) {
        this.rank = rank;
        this.slot = slot;
        this.itemId = itemId;
    }

    /** Asks for the armoury data. */
    public static C2SArmoryEdit request() {
        return new C2SArmoryEdit("", "", "");
    }

    /** Pins {@code itemId} on the slot of the rank. */
    public static C2SArmoryEdit pin(String rank, String slot, String itemId) {
        return new C2SArmoryEdit(rank, slot, itemId);
    }

    /**
     * Writes the three strings in the order decode reads them back; changing one side alone shifts
     * every field.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(rank);
        buf.m_130070_(slot);
        buf.m_130070_(itemId);
    }

    public static C2SArmoryEdit decode(FriendlyByteBuf buf) {
        return new C2SArmoryEdit(buf.m_130277_(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(C2SArmoryEdit msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The work is queued onto the server thread because it reads and changes faction state;
        // the network thread only marks the packet handled.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            Team team = sp.m_5647_();
            // The faction is looked up by the team's name, so a player whose team name is not a
            // registered faction id counts as factionless.
            VillageFaction f = team == null ? null : VillageFactionManager.getFaction(team.m_5758_());
            if (f == null) {
                tell(sp, "You are not in a faction.");
                return;
            }
            // send runs after pin whatever pin decided, so a refused or malformed pin still
            // refreshes the client's view.
            if (!msg.rank.isEmpty()) pin(sp, f, msg);
            send(sp, f);
        });
        ctx.setPacketHandled(true);
    }

    // ---------------------------------------------------------------- pin

    private static void pin(ServerPlayer sp, VillageFaction f, C2SArmoryEdit msg) {
        if (!canEdit(sp, f)) {
            tell(sp, "Only the leader of a player faction can change its Armory.");
            return;
        }
        TroopClass rank;
        try {
            rank = TroopClass.valueOf(msg.rank);
        } catch (IllegalArgumentException e) {
            // An unknown rank name is dropped without a chat message, as is an unknown slot below.
            return;
        }
        ArmorySlot slot = ArmorySlot.byName(msg.slot);
        if (slot == null) return;
        // The id is reduced by ArmoryIds.baseId before gating and pricing, and that reduced id is
        // what gets pinned.
        String id = ArmoryIds.baseId(msg.itemId);
        Technology gate = TechRequirements.blockingTech(f, id);
        if (gate != null) {
            tell(sp, "Refused: " + id + " needs the research " + gate.display + ".");
            return;
        }
        ItemPrice price = ArmoryPricing.priceOf(sp.m_284548_(), id);
        // A null price is reported as no such item; a refused price carries its own reason.
        if (price == null || price.isRefused()) {
            tell(sp, "Refused: " + id + " cannot be supplied - " + (price == null ? "no such item" : price.refusal()) + ".");
            return;
        }
        // The key comes from the rank's loadout before the change, at its effective tier clamped
        // by GearKey.
        GearKey key = keyOf(f, rank);
        // Copies every slot's existing pins, then overwrites the chosen slot with the single new
        // id: with HEAD pinned to [a, b], pinning c on HEAD leaves HEAD as [c] while other slots
        // keep theirs. Slots without pins are left out of the map.
        Map<ArmorySlot, List<String>> pins = new EnumMap<>(ArmorySlot.class);
        GearSet old = ArmoryAccess.gearFor(f, key);
        for (ArmorySlot s : ArmorySlot.values()) {
            List<String> ids = new ArrayList<>();
            if (old != null) old.pins(s).forEach(ids::add);
            if (!ids.isEmpty()) pins.put(s, ids);
        }
        pins.put(slot, List.of(id));
        f.gear.put(key, new GearSet(pins));
        // After the gear changes, the rank's current loadout is handed back to setLoadout
        // unchanged.
        ArmoryAccess.setLoadout(sp.m_284548_(), f, rank, ArmoryAccess.loadoutFor(f, rank));
        tell(sp, "Pinned " + id + " on the " + slot.name().toLowerCase() + " slot of " + rank.name() + " (" + price + ").");
    }

    private static boolean canEdit(ServerPlayer sp, VillageFaction f) {
        // Editing needs a player faction (an id not starting with village_) and the sender as its
        // leader; send reports the same result to the client.
        return !VillageFactionManager.isAiVillageFaction(f.id) && LeaderInteractionManager.isFactionLeader(sp, f.id);
    }

    /** The gear a rank wears: its kind at its effective tier. */
    private static GearKey keyOf(VillageFaction f, TroopClass rank) {
        // Every rank's gear is keyed under TroopKind.MELEE, so pin and send use the same key for a
        // rank.
        int tier = ArmoryAccess.loadoutFor(f, rank).effectiveTier(rank, VillageEquipmentTiers.bestTierFor(f));
        return new GearKey(rank, TroopKind.MELEE, GearKey.clampTier(tier));
    }

    // ---------------------------------------------------------------- armoury data

    /** The faction's loadouts, gear, quotes for the player's items and pins, and whether he may edit. */
    private static void send(ServerPlayer sp, VillageFaction f) {
        ServerLevel level = sp.m_284548_();
        int best = VillageEquipmentTiers.bestTierFor(f);
        List<S2CArmoryData.Row> rows = new ArrayList<>();
        List<S2CArmoryData.Gear> gear = new ArrayList<>();
        Map<String, Map<String, String>> defaults = new LinkedHashMap<>();
        Set<String> ids = new LinkedHashSet<>();
        // Quoted ids start with each non-empty stack in the player's inventory; the set drops
        // duplicates and keeps first-seen order.
        for (ItemStack s : sp.m_150109_().items) if (!s.m_41619_()) ids.add(ArmoryIds.idOf(s));
        for (TroopClass rank : TroopClass.values()) {
            Loadout l = ArmoryAccess.loadoutFor(f, rank);
            rows.add(new S2CArmoryData.Row(rank.name(), l.weapon.name(), l.armorTierCap, l.shield.name(),
                    l.enchants.name(), 0, l.effectiveTier(rank, best)));
            GearSet gs = ArmoryAccess.gearFor(f, keyOf(f, rank));
            List<String> head = pins(gs, ArmorySlot.HEAD), chest = pins(gs, ArmorySlot.CHEST);
            List<String> legs = pins(gs, ArmorySlot.LEGS), feet = pins(gs, ArmorySlot.FEET);
            List<S2CArmoryData.Kit> kits = new ArrayList<>();
            // At most one kit is sent per rank, built from the first pinned id of each armour
            // slot, with empty strings for unpinned slots; with no armour pins the kit list stays
            // empty.
            if (!head.isEmpty() || !chest.isEmpty() || !legs.isEmpty() || !feet.isEmpty()) {
                kits.add(new S2CArmoryData.Kit(first(head), first(chest), first(legs), first(feet)));
            }
            gear.add(new S2CArmoryData.Gear(rank.name(), pins(gs, ArmorySlot.MELEE), pins(gs, ArmorySlot.RANGED),
                    pins(gs, ArmorySlot.OFFHAND), kits, Map.of()));
            defaults.put(rank.name(), Map.of());
            // Pinned ids of every slot are quoted too, so items the player no longer carries still
            // get a price.
            if (gs != null) for (ArmorySlot s : ArmorySlot.values()) gs.pins(s).forEach(ids::add);
        }
        Map<String, S2CArmoryData.Quote> quotes = new LinkedHashMap<>();
        for (String id : ids) {
            if (id == null || id.isBlank()) continue;
            Technology gate = TechRequirements.blockingTech(f, id);
            // The technology gate is checked first; a gated item is never priced, and its quote
            // names the missing research instead.
            ItemPrice price = gate != null ? null : ArmoryPricing.priceOf(level, id);
            quotes.put(id, gate != null ? new S2CArmoryData.Quote(false, "Needs the research " + gate.display)
                    : price == null || price.isRefused() ? new S2CArmoryData.Quote(false, price == null ? "No such item" : price.refusal())
                    : new S2CArmoryData.Quote(true, price.toString()));
        }
        // Curios slots are fetched only when the Curios bridge is enabled; otherwise an empty list
        // goes out.
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CArmoryData(rows, gear, defaults, quotes,
                List.of(), best, canEdit(sp, f), CuriosBridge.enabled(), CuriosBridge.enabled() ? CuriosBridge.recruitSlots(level) : List.of()));
    }

    private static List<String> pins(GearSet gs, ArmorySlot slot) {
        List<String> out = new ArrayList<>();
        // Null and blank ids are skipped, so the lists sent hold only real ids.
        if (gs != null) for (String id : gs.pins(slot)) if (id != null && !id.isBlank()) out.add(id);
        return out;
    }

    private static String first(List<String> ids) {
        return ids.isEmpty() ? "" : ids.get(0);
    }

    private static void tell(ServerPlayer sp, String text) {
        sp.m_213846_(Component.m_237113_(text));
    }
}
