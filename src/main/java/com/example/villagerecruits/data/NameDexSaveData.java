/*
 * Saves the elite and leader name sets that NameDex keeps for each player UUID, and restores them
 * into NameDex's static maps. Load calls NameDex.reset() first, and get does the same when no
 * saved data exists.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.namedex.NameDex;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists the per-player elite and leader name sets of {@link NameDex}. */
public class NameDexSaveData extends SavedData {

    public static final String DATA_NAME = "village_namedex";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        // Each player becomes one tag with its UUID and two string lists, even if both lists are
        // empty.
        for (UUID id : NameDex.players()) {
            CompoundTag pt = new CompoundTag();
            pt.m_128362_("id", id);
            pt.m_128365_("elites", names(NameDex.elitesOf(id)));
            pt.m_128365_("leaders", names(NameDex.leadersOf(id)));
            players.add(pt);
        }
        tag.m_128365_("Players", players);
        return tag;
    }

    private static ListTag names(Set<String> from) {
        ListTag out = new ListTag();
        for (String s : from) out.add(StringTag.m_129297_(s));
        return out;
    }

    public static NameDexSaveData load(CompoundTag tag) {
        NameDex.reset();
        // Player entries without an id are skipped, because the UUID is the map key.
        ListTag players = tag.m_128437_("Players", 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag pt = players.m_128728_(i);
            if (!pt.m_128403_("id")) continue;
            UUID id = pt.m_128342_("id");
            Set<String> elites = read(pt.m_128437_("elites", 8));
            Set<String> leaders = read(pt.m_128437_("leaders", 8));
            // Empty sets are not put, so a player with no names leaves no entry in either map.
            if (!elites.isEmpty()) NameDex.ELITES.put(id, elites);
            if (!leaders.isEmpty()) NameDex.LEADERS.put(id, leaders);
        }
        return new NameDexSaveData();
    }

    private static Set<String> read(ListTag list) {
        // A LinkedHashSet keeps the saved order and drops repeated names.
        Set<String> out = new LinkedHashSet<String>();
        for (int i = 0; i < list.size(); i++) {
            String s = list.m_128778_(i);
            // Null and empty strings are dropped, so a blank list element never becomes a name.
            if (s != null && !s.isEmpty()) out.add(s);
        }
        return out;
    }

    /** The level's instance; a freshly created one resets {@link NameDex} first. */
    public static NameDexSaveData get(ServerLevel level) {
        // The factory for missing data resets NameDex, so the level starts without the names held
        // from earlier use.
        return level.m_8895_().m_164861_(NameDexSaveData::load, () -> {
            NameDex.reset();
            return new NameDexSaveData();
        }, DATA_NAME);
    }
}
