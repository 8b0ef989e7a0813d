// Stand-in for the Recruits mod's RecruitsDiplomacyManager: how each faction stands to another.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import java.util.HashMap;
import java.util.Map;

/** The server's diplomacy table; a pair not set is NEUTRAL. */
public class RecruitsDiplomacyManager {
    /** One faction's stated relation to another. */
    public enum DiplomacyStatus { NEUTRAL, ALLY, ENEMY }

    private final Map<String, DiplomacyStatus> relations = new HashMap<>();

    public DiplomacyStatus getRelation(String factionA, String factionB) {
        return relations.getOrDefault(factionA + "\n" + factionB, DiplomacyStatus.NEUTRAL);
    }

    /** Sets how {@code factionA} stands to {@code factionB}. */
    public void setRelation(String factionA, String factionB, DiplomacyStatus status) {
        relations.put(factionA + "\n" + factionB, status);
    }

    /** Reads relations {A, B, Status}. */
    void load(ListTag list) {
        relations.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            setRelation(t.m_128461_("A"), t.m_128461_("B"), DiplomacyStatus.valueOf(t.m_128461_("Status")));
        }
    }

    ListTag save() {
        ListTag list = new ListTag();
        relations.forEach((pair, status) -> {
            if (status == DiplomacyStatus.NEUTRAL) return;
            String[] ab = pair.split("\n");
            CompoundTag t = new CompoundTag();
            t.m_128359_("A", ab[0]);
            t.m_128359_("B", ab[1]);
            t.m_128359_("Status", status.name());
            list.add(t);
        });
        return list;
    }

    /** The table as the client keeps it: faction -> other faction -> status (what Recruits syncs to clients). */
    public Map<String, Map<String, DiplomacyStatus>> asMap() {
        Map<String, Map<String, DiplomacyStatus>> out = new HashMap<>();
        relations.forEach((pair, status) -> {
            String[] ab = pair.split("\n");
            out.computeIfAbsent(ab[0], k -> new HashMap<>()).put(ab[1], status);
        });
        return out;
    }
}
