package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * A village faction's troops as one group: its saved army group id ({@code ArmyGroup}) and its
 * recruits ({@code Recruits}).
 */
public final class VillageNPCGroupManager {

    private VillageNPCGroupManager() {}

    /** One faction's army group and its members. */
    public static final class NPCGroup {
        public final String groupID;
        public final Set<UUID> members;

        public NPCGroup(String groupID, Set<UUID> members) {
            this.groupID = groupID;
            this.members = members;
        }
    }

    // ---------------------------------------------------------------- lookups

    /** The group of {@code factionId} that holds {@code member}, or null. */
    public static NPCGroup findGroupByMemberPublic(ServerLevel level, String factionId, UUID member) {
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        if (f == null || f.armyGroupUUID == null || !f.recruits.contains(member)) return null;
        return new NPCGroup(f.armyGroupUUID.toString(), f.recruits);
    }

    /** Workers are recruits that do not fight. */
    public static boolean isNonSoldierRecruit(AbstractRecruitEntity recruit) {
        return recruit instanceof AbstractWorkerEntity;
    }

    /** True when the entity with that id is a village leader. */
    public static boolean isVillageLeader(ServerLevel level, UUID id) {
        Entity e = level.m_8791_(id);
        return e != null && e.getPersistentData().m_128471_(LeaderEnhancementManager.TAG_LEADER);
    }
}
