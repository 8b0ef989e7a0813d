// Stand-in for Forge's ForgeEventFactory: hooks run around vanilla actions.
package net.minecraftforge.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;

/** The hooks the mod calls. */
public final class ForgeEventFactory {
    private ForgeEventFactory() {}

    /** onFinalizeSpawn: a mob's first setup; the stand-in mobs have none, so the group data passes through. */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
                                                 MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        return spawnData;
    }
}
