package com.example.villagerecruits.data;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The safe zones whose mobs {@code MobSpawnProtection} has already cleared out
 * once, by zone column key, so a zone is purged a single time per world and
 * mobs let in later (or summoned) are left alone.
 *
 * <pre>{Purged: [L; 4294967296000L]}</pre>
 */
public class MobSpawnPurgeData extends SavedData {

    public static final String DATA_NAME = "village_mob_spawn_purges";

    private final Set<Long> purged = new HashSet<>();

    public boolean isPurged(long zoneKey) {
        return purged.contains(zoneKey);
    }

    public void markPurged(long zoneKey) {
        if (purged.add(zoneKey)) m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("Purged", purged.stream().mapToLong(Long::longValue).sorted().toArray());
        return tag;
    }

    public static MobSpawnPurgeData load(CompoundTag tag) {
        MobSpawnPurgeData data = new MobSpawnPurgeData();
        for (long k : tag.m_128467_("Purged")) data.purged.add(k);
        return data;
    }

    /** The overworld's record; the caller passes the overworld. */
    public static MobSpawnPurgeData get(ServerLevel level) {
        return level.m_8895_().m_164861_(MobSpawnPurgeData::load, MobSpawnPurgeData::new, DATA_NAME);
    }
}
