package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.fog.FogAccess;
import com.example.villagerecruits.fog.FogData;
import com.example.villagerecruits.network.Marker;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsPlayerInfo;
import com.talhanation.recruits.world.RecruitsSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.Team;

/**
 * Who may speak for a faction. A player leads a faction when he is the team
 * leader of the Recruits faction with that id.
 *
 * <p>The player talks to the village nearest to him; his faction is his team. Asking is open to
 * members, changing things only to the leader. The answers come in the leader panel; refusals in chat.
 */
public final class LeaderInteractionManager {

    private LeaderInteractionManager() {}

    /** How far from a village centre a player still stands in that village. */
    static final int VILLAGE_RADIUS = 64;

    // ---------------------------------------------------------------- leader

    /** True when {@code player} is the team leader of the Recruits faction {@code factionId}. */
    public static boolean isFactionLeader(ServerPlayer player, String factionId) {
        // False while the Recruits faction manager is not set.
        if (player == null || factionId == null || FactionEvents.recruitsFactionManager == null) return false;
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
        if (rf == null) return false;
        UUID leader = rf.getTeamLeaderUUID();
        return leader != null && leader.equals(player.m_20148_());
    }

    // ---------------------------------------------------------------- the village spoken to

    /** A village centre, the faction holding it, and whether it is that faction's capital. */
    record Village(VillageFaction faction, BlockPos center, boolean capital) {}

    /** The village centre within {@link #VILLAGE_RADIUS} nearest to {@code pos}, or null. */
    static Village villageAt(BlockPos pos) {
        Village best = null;
        // Starting at the radius squared means only centres within 64 blocks are taken. Height is
        // ignored: dx 40 and dz 48 give 3904, under 4096, so that centre counts.
        double bestSq = (double) VILLAGE_RADIUS * VILLAGE_RADIUS;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                double dx = c.m_123341_() - pos.m_123341_(), dz = c.m_123343_() - pos.m_123343_();
                // Because the test is <=, a later centre at the same distance replaces an earlier
                // one. The village is the capital when its centre is the faction's own centre.
                if (dx * dx + dz * dz <= bestSq) { bestSq = dx * dx + dz * dz; best = new Village(f, c, c.equals(f.center)); }
            }
        }
        return best;
    }

    /** The player's faction id: his team's name, or null. */
    static String factionIdOf(ServerPlayer player) {
        Team team = player.m_5647_();
        // A player with no team gets null, which never matches a village's faction in ownVillage.
        return team == null ? null : team.m_5758_();
    }

    /** The faction's shown name: its Recruits name, else its id. */
    static String nameOf(String factionId) {
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
        // When no Recruits faction has this id, the id itself is shown.
        return rf != null ? rf.getTeamDisplayName() : factionId;
    }

    /** The village the player stands in when it belongs to his faction; otherwise says why and gives null. */
    static Village ownVillage(ServerPlayer player) {
        // The village the player stands in comes first.
        Village v = villageAt(player.m_20183_());
        BlockPos far = PANEL_AT.get(player.m_20148_());
        // Otherwise he speaks to the village last opened from the map, if it is still his
        // faction's. Looking up its centre finds that centre itself, at distance zero.
        if (v == null && far != null && isOwnVillage(player, far)) v = villageAt(far);
        if (v == null) {
            tell(player, "You are not in a village.");
            return null;
        }
        if (!v.faction().id.equals(factionIdOf(player))) {
            tell(player, "The leader of " + nameOf(v.faction().id) + " does not answer to you: you are not of this faction.");
            return null;
        }
        return v;
    }

    /** {@link #ownVillage} of a player who leads its faction; otherwise says why and gives null. */
    private static Village ledVillage(ServerPlayer player) {
        Village v = ownVillage(player);
        // When ownVillage gave null it has already told the player why, so null passes through
        // silently.
        if (v != null && !isFactionLeader(player, v.faction().id)) {
            tell(player, "Only the leader of " + nameOf(v.faction().id) + " can do that.");
            return null;
        }
        return v;
    }

    static void tell(ServerPlayer player, String text) {
        player.m_213846_(Component.m_237113_(text));
    }

    // ---------------------------------------------------------------- food and war

    /** Bread for a member of the village's faction, one for each food_grain the faction gives up. */
    public static void giveFood(ServerPlayer player) {
        Village v = ownVillage(player);
        if (v == null) return;
        VillageFaction f = v.faction();
        // A faction with no food_grain entry has none to spare.
        int grain = f.oreCounts.getOrDefault("food_grain", 0);
        if (grain <= 0) {
            tell(player, nameOf(f.id) + " has no grain to spare.");
            return;
        }
        // One grain goes for one bread, and the faction's data is marked to save before the bread
        // is given.
        f.oreCounts.put("food_grain", grain - 1);
        VillageFactionSaveData.get(player.m_284548_()).m_77762_();
        ItemStack bread = new ItemStack(Items.f_42406_, 1);
        // When the inventory cannot take the bread, it is dropped at the player.
        if (!player.m_150109_().m_36054_(bread)) player.m_36176_(bread, false);
        tell(player, "The leader of " + nameOf(f.id) + " gives you bread (" + (grain - 1) + " grain left).");
    }

    /** The leader declares war: his faction and {@code targetId} become ENEMY both ways. */
    public static void requestWar(ServerPlayer player, String targetId) {
        Village v = ledVillage(player);
        if (v == null) return;
        String own = v.faction().id;
        // The target must be another faction known either as a village faction or as a Recruits
        // faction.
        if (own.equals(targetId)
                || (VillageFactionManager.getFaction(targetId) == null
                    && FactionEvents.recruitsFactionManager.getFactionByStringID(targetId) == null)) {
            tell(player, "There is no faction '" + targetId + "' to declare war on.");
            return;
        }
        // The relation is set both ways, so neither side stays neutral toward the other.
        FactionEvents.recruitsDiplomacyManager.setRelation(own, targetId, RecruitsDiplomacyManager.DiplomacyStatus.ENEMY);
        FactionEvents.recruitsDiplomacyManager.setRelation(targetId, own, RecruitsDiplomacyManager.DiplomacyStatus.ENEMY);
        RecruitsSaveData.get(player.m_284548_()).m_77762_();
        tell(player, nameOf(own) + " is now at war with " + nameOf(targetId) + ".");
    }

    /** Opens the panel on its war page: every other faction's villages. */
    public static void sendWarTargets(ServerPlayer player) {
        Village v = ownVillage(player);
        if (v == null) return;
        String own = v.faction().id;
        List<LeaderPanel.WarTarget> targets = new ArrayList<>();
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f.id.equals(own)) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                // Scouted as S2CMarkerData.sendAll decides its markers: fog off, always visible, or sighted.
                int intel = !FogAccess.enabled() || FogAccess.alwaysVisible(own, f.id)
                        || FogData.sighting(player.m_20148_(), VillageFaction.centerKey(c)) != null ? 1 : 0;
                // The distance from the player's own village is truncated to whole blocks: 30.9
                // shows as 30.
                targets.add(new LeaderPanel.WarTarget(f.id, nameOf(f.id), relation(own, f.id), intel,
                        (int) Math.sqrt(c.m_123331_(v.center()))));
            }
        }
        LeaderPanel.send(player, panel(player, v, List.of(), List.of(), List.of(), targets));
    }

    /** How {@code own} stands to {@code other}, as a Marker REL_ code. */
    static int relation(String own, String other) {
        RecruitsDiplomacyManager.DiplomacyStatus s = FactionEvents.recruitsDiplomacyManager.getRelation(own, other);
        // Any status other than ENEMY or ALLY shows as neutral.
        return s == RecruitsDiplomacyManager.DiplomacyStatus.ENEMY ? Marker.REL_ENEMY
                : s == RecruitsDiplomacyManager.DiplomacyStatus.ALLY ? Marker.REL_ALLY : Marker.REL_NEUTRAL;
    }

    // ---------------------------------------------------------------- orders

    /** Opens the panel on its orders page. */
    public static void openOrders(ServerPlayer player) {
        Village v = ownVillage(player);
        if (v != null) LeaderPanel.send(player, panel(player, v, List.of(), List.of(), List.of(), List.of()));
    }

    public static void setAutoAttack(ServerPlayer player, boolean on) {
        setSwitch(player, "AutoAttack", "Automatic attack", on);
    }

    public static void setAutoExpand(ServerPlayer player, boolean on) {
        setSwitch(player, "AutoExpand", "Automatic expansion", on);
    }

    private static void setSwitch(ServerPlayer player, String key, String what, boolean on) {
        Village v = ledVillage(player);
        if (v == null) return;
        Settings s = Settings.get(player.m_284548_());
        s.of(v.faction().id).m_128379_(key, on);
        s.m_77762_();
        tell(player, what + " is now " + (on ? "ON" : "OFF") + " for " + nameOf(v.faction().id) + ".");
    }

    // ---------------------------------------------------------------- permissions

    /** Opens the panel on its permissions page: every member online with his rights. */
    public static void openPermissions(ServerPlayer player) {
        Village v = ownVillage(player);
        if (v == null) return;
        CompoundTag s = Settings.get(player.m_284548_()).of(v.faction().id);
        List<LeaderPanel.Member> members = new ArrayList<>();
        // Only members who are online are listed.
        for (ServerPlayer m : FactionEvents.recruitsFactionManager.getPlayersInTeam(v.faction().id, player.m_284548_())) {
            members.add(new LeaderPanel.Member(m.m_20148_(), m.getScoreboardName(),
                    has(s, "Break", m.getScoreboardName()), has(s, "Chests", m.getScoreboardName())));
        }
        LeaderPanel.send(player, panel(player, v, members, List.of(), List.of(), List.of()));
    }

    public static void setBreakPermission(ServerPlayer player, String target, boolean on) {
        setPermission(player, target, "Break", "break blocks", on);
    }

    public static void setChestPermission(ServerPlayer player, String target, boolean on) {
        setPermission(player, target, "Chests", "open chests", on);
    }

    private static void setPermission(ServerPlayer player, String target, String key, String what, boolean on) {
        Village v = ledVillage(player);
        if (v == null) return;
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(v.faction().id);
        // The target must be a member by exact name, whether online or not.
        if (rf == null || rf.getMembers().stream().map(RecruitsPlayerInfo::getName).noneMatch(target::equals)) {
            tell(player, target + " is not a member of " + nameOf(v.faction().id) + ".");
            return;
        }
        Settings s = Settings.get(player.m_284548_());
        // 8 is the NBT string tag type, so only string entries are read. A missing key gives an
        // empty list.
        ListTag names = s.of(v.faction().id).m_128437_(key, 8);
        // Every copy of the name is removed before the add, so a name is listed at most once.
        names.removeIf(t -> t instanceof StringTag st && st.m_7916_().equals(target));
        if (on) names.add(StringTag.m_129297_(target));
        // The list is put back, since the one read may be a new empty list not yet stored.
        s.of(v.faction().id).m_128365_(key, names);
        s.m_77762_();
        tell(player, target + " may " + (on ? "now " : "no longer ") + what + " in " + nameOf(v.faction().id) + ".");
    }

    private static boolean has(CompoundTag settings, String key, String name) {
        ListTag names = settings.m_128437_(key, 8);
        // Names are compared exactly, so the check is case-sensitive.
        for (int i = 0; i < names.size(); i++) if (names.m_128778_(i).equals(name)) return true;
        return false;
    }

    // ---------------------------------------------------------------- the panel

    /** The panel of village {@code v} for {@code player}, with the rows of one page. */
    static LeaderPanel.Data panel(ServerPlayer player, Village v, List<LeaderPanel.Member> members,
                                  List<LeaderHireManager.Offer> offers, List<LeaderPanel.Group> groups,
                                  List<LeaderPanel.WarTarget> targets) {
        String id = v.faction().id;
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(id);
        // The leader shows as "-" when there is no Recruits faction or the leader is not among its
        // members.
        String leader = "-";
        if (rf != null) {
            for (RecruitsPlayerInfo m : rf.getMembers()) if (m.getUUID().equals(rf.getTeamLeaderUUID())) leader = m.getName();
        }
        CompoundTag s = Settings.get(player.m_284548_()).of(id);
        boolean leads = isFactionLeader(player, id);
        return new LeaderPanel.Data(v.center(), nameOf(id) + (v.capital() ? " (capital)" : ""), leader,
                !VillageFactionManager.isAiVillageFaction(id), leads, s.m_128471_("AutoAttack"), s.m_128471_("AutoExpand"),
                !LeaderHireManager.offers(id).isEmpty(), !leads && !v.capital(),
                members, offers, groups, targets, LeaderHireManager.MAX_PER_PURCHASE);
    }

    /** True when a village of the player's faction has its centre at {@code center}. */
    public static boolean isOwnVillage(ServerPlayer player, BlockPos center) {
        Village v = villageAt(center);
        // Only an exact centre counts; a position merely near a centre is refused.
        return v != null && v.center().equals(center) && v.faction().id.equals(factionIdOf(player));
    }

    /** The panel of the village of the player's faction at {@code center}, from the world map. */
    public static void openAt(ServerPlayer player, BlockPos center) {
        if (!isOwnVillage(player, center)) {
            tell(player, "That is not a village of your faction.");
            return;
        }
        // The village is remembered only after the check passes, so the remote village is always
        // one of his faction's.
        PANEL_AT.put(player.m_20148_(), center);
        LeaderPanel.send(player, panel(player, villageAt(center), List.of(), List.of(), List.of(), List.of()));
    }

    /** The village each player last opened the panel of from the map; he speaks to it from afar. */
    private static final Map<UUID, BlockPos> PANEL_AT = new HashMap<>();

    // ---------------------------------------------------------------- saved switches

    /**
     * The leaders' switches and members' rights, per faction, in {@code <world>/data/village_leaders.snbt}:
     * {@code {Factions:{kingdom:{AutoAttack:1b, AutoExpand:0b, Break:["Ann"], Chests:[]}}}}.
     */
    static final class Settings extends SavedData {
        private final Map<String, CompoundTag> byFaction = new HashMap<>();

        static Settings get(ServerLevel level) {
            // Always the same level's storage, whatever level is passed in, so every dimension
            // shares one Settings.
            return level.m_7654_().m_129783_().m_8895_().m_164861_(Settings::load, Settings::new, "village_leaders");
        }

        private static Settings load(CompoundTag tag) {
            Settings s = new Settings();
            CompoundTag all = tag.m_128469_("Factions");
            // Each faction's compound is kept as it was saved, including any keys this class does
            // not read.
            for (String id : all.m_128431_()) s.byFaction.put(id, all.m_128469_(id));
            return s;
        }

        CompoundTag of(String factionId) {
            // Even a read creates an empty entry for a faction, and it is saved the next time
            // Settings is marked dirty.
            return byFaction.computeIfAbsent(factionId, k -> new CompoundTag());
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag all = new CompoundTag();
            byFaction.forEach(all::m_128365_);
            tag.m_128365_("Factions", all);
            return tag;
        }
    }
}
