package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Village leaders: each village faction has one soldier marked {@code VR_VillageLeader}, named from
 * the leader pool; when it falls the village elects another.
 */
public final class LeaderEnhancementManager {

    private LeaderEnhancementManager() {}

    public static final String TAG_LEADER = "VR_VillageLeader";

    /** The leader name pool, in NameDex order. */
    private static final List<String> NAMES = List.of(
            "Elder Marrow", "Reeve Osric", "Lady Wynne", "Warden Tobin",
            "Mayor Halvard", "Chief Ingrid", "Provost Merek", "Steward Anselm");

    // ---------------------------------------------------------------- leaders

    /** Every leader name. */
    public static List<String> names() {
        return NAMES;
    }

    /** Ticks between two looks for a village without a leader. */
    private static final int INVESTITURE_INTERVAL_TICKS = 20;

    /** Makes {@code recruit} its village's leader when the village has no living one. */
    public static void tickInvestiture(ServerLevel level, AbstractRecruitEntity recruit) {
        if (level.m_46467_() % INVESTITURE_INTERVAL_TICKS != 0) return;
        if (recruit.m_21224_() || EliteRecruitManager.isElite(recruit)) return;
        if (recruit.getPersistentData().m_128471_(TAG_LEADER)) return;
        String factionId = recruit.getPersistentData().m_128461_("VillageFactionID");
        if (factionId.isEmpty() || VillageFactionManager.getFaction(factionId) == null) return;
        List<String> free = new ArrayList<>(NAMES);
        for (Entity e : level.m_142646_().m_142273_()) {
            if (!(e instanceof AbstractRecruitEntity other) || other.m_21224_()
                    || !other.getPersistentData().m_128471_(TAG_LEADER)) continue;
            if (factionId.equals(other.getPersistentData().m_128461_("VillageFactionID"))) return;
            if (other.m_7770_() != null) free.remove(other.m_7770_().getString());
        }
        if (free.isEmpty()) free = NAMES;
        recruit.getPersistentData().m_128379_(TAG_LEADER, true);
        recruit.m_6593_(Component.m_237113_(free.get(level.m_213780_().m_188503_(free.size()))));
    }

    /** The leader's buffs to the troops around it. */
    public static void tickLeaderBuffs(ServerLevel level, AbstractRecruitEntity recruit) {}

    /** The leader's tech-given abilities. */
    public static void tickLeaderAbilities(ServerLevel level, AbstractRecruitEntity recruit) {}
}
