package com.example.villagerecruits.contracts;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;

/**
 * What a settlement needs done, read when its board is filled: how many monsters
 * were last seen about it, and which landed factions it holds as ENEMY.
 */
public final class VillageSituation {

    /** centerKey -> monsters counted near that centre at the last sample. */
    private static final Map<Long, Integer> MONSTERS = new HashMap<>();

    public final VillageFaction faction;
    public final BlockPos center;
    public final long centerKey;
    public final int monsters;
    /** Factions holding land that this one is at war with. */
    public final List<String> enemies;

    private VillageSituation(VillageFaction faction, BlockPos center, int monsters, List<String> enemies) {
        this.faction = faction;
        this.center = center;
        this.centerKey = VillageFaction.centerKey(center);
        this.monsters = monsters;
        this.enemies = enemies;
    }

    /** Counts the monsters within the watch radius of a centre. */
    public static void sampleMonsters(ServerLevel level, BlockPos center, long key) {
        double r = VRConfig.COMMON.CONTRACT_WATCH_RADIUS.get();
        AABB box = new AABB(center.m_123341_(), center.m_123342_(), center.m_123343_(),
                center.m_123341_() + 1, center.m_123342_() + 1, center.m_123343_() + 1).m_82400_(r);
        MONSTERS.put(key, level.m_45976_(Monster.class, box).size());
    }

    public static VillageSituation read(ServerLevel level, VillageFaction faction, BlockPos center) {
        List<String> enemies = new ArrayList<>();
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        for (VillageFaction other : VillageFactionManager.getAllFactions()) {
            if (diplo == null || other.id.equals(faction.id)) continue;
            if (diplo.getRelation(faction.id, other.id) != RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) continue;
            boolean landed = VillageFactionManager.getAllCentersOfFaction(other).stream().anyMatch(Objects::nonNull)
                    || VillageClaimIntegration.hasClaim(level, other.id);
            if (landed) enemies.add(other.id);
        }
        return new VillageSituation(faction, center,
                MONSTERS.getOrDefault(VillageFaction.centerKey(center), 0), enemies);
    }
}
