package com.example.villagerecruits.namedex;

import com.example.villagerecruits.data.NameDexSaveData;
import com.example.villagerecruits.network.S2CWikiData;
import com.example.villagerecruits.npcgroups.EliteRecruitManager;
import com.example.villagerecruits.npcgroups.LeaderEnhancementManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The NameDex: the per-player record of the elite and village leader names
 * a player has met. Only names from the elite and leader name pools count;
 * on the wiki side the unmet names read "???".
 */
public final class NameDex {

    private NameDex() {}

    /** Player UUID -> elite names recorded. */
    public static final Map<UUID, Set<String>> ELITES = new HashMap<>();
    /** Player UUID -> village leader names recorded. */
    public static final Map<UUID, Set<String>> LEADERS = new HashMap<>();

    /**
     * This clears every player's record in memory only; NameDexSaveData is not touched here.
     */
    public static void reset() {
        ELITES.clear();
        LEADERS.clear();
    }

    /** Recorded names, or an empty set. */
    public static Set<String> elitesOf(UUID player) {
        Set<String> s = ELITES.get(player);
        // Set.of() cannot be modified, so callers must not add to the empty result.
        return s == null ? Set.of() : s;
    }

    public static Set<String> leadersOf(UUID player) {
        Set<String> s = LEADERS.get(player);
        return s == null ? Set.of() : s;
    }

    public static List<String> allEliteNames() {
        return EliteRecruitManager.names();
    }

    public static List<String> allLeaderNames() {
        return LeaderEnhancementManager.names();
    }

    /**
     * Record a discovered name. Only names that are in the pools count.
     */
    public static void discover(ServerPlayer player, boolean elite, String rawName) {
        if (player == null || rawName == null) return;
        String name = clean(rawName);
        // A name made only of formatting or whitespace cleans to empty and is ignored.
        if (name.isEmpty()) return;
        List<String> pool = elite ? allEliteNames() : allLeaderNames();
        // The comparison happens after cleaning, so a decorated display name still matches its
        // plain pool entry.
        if (!pool.contains(name)) return;

        Map<UUID, Set<String>> map = elite ? ELITES : LEADERS;
        // LinkedHashSet keeps names in the order they were discovered.
        Set<String> found = map.computeIfAbsent(player.m_20148_(), k -> new LinkedHashSet<>());
        if (!found.add(name)) return; // already known

        if (player.m_9236_() instanceof ServerLevel sl) {
            // This is only reached for a newly added name, so a repeat kill or hire causes no save
            // call, message or wiki refresh.
            NameDexSaveData.get(sl.m_7654_().m_129783_()).m_77762_();
        }
        // Counts are taken after the add. For example, the third name found in a pool of 12 shows
        // (3/12).
        int have = found.size();
        int total = pool.size();
        player.m_213846_(Component.m_237113_("[Index] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(elite ? "Champion recorded: " : "Leader recorded: ")
                        .m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(name).m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" (" + have + "/" + total + ")")
                        .m_130940_(ChatFormatting.GRAY)));
        // Refresh the player's wiki data with the new entry.
        S2CWikiData.send(player, false);
    }

    /** A name entering the index must be plain: strip the formatting that
     * decorates an entity's display name before it is stored or compared. */
    public static String clean(String raw) {
        String s = ChatFormatting.m_126649_(raw);
        // A null from the strip call becomes empty, which discover then ignores.
        return s == null ? "" : s.trim();
    }

    /**
     * The masked roster for the wiki: every name in the pool, met ones in the
     * clear, unmet as {@code "???"} in pool order.
     */
    public static List<String> masked(UUID player, boolean elite) {
        List<String> pool = elite ? allEliteNames() : allLeaderNames();
        Set<String> found = elite ? elitesOf(player) : leadersOf(player);
        List<String> out = new ArrayList<>(pool.size());
        // The result always has exactly pool.size() entries, in pool order.
        for (String n : pool) out.add(found.contains(n) ? n : "???");
        return out;
    }

    /** Counts only recorded names that are still in the current pool. */
    public static int countOf(UUID player, boolean elite) {
        Set<String> found = elite ? elitesOf(player) : leadersOf(player);
        int n = 0;
        // This iterates the pool, not the record, so names no longer in the pool stop counting.
        for (String name : elite ? allEliteNames() : allLeaderNames()) {
            if (found.contains(name)) n++;
        }
        return n;
    }

    /** Every player with at least one recorded name. */
    public static Set<UUID> players() {
        // This is a new set, so changing it leaves both maps untouched.
        Set<UUID> all = new HashSet<>(ELITES.keySet());
        all.addAll(LEADERS.keySet());
        return all;
    }
}
