// Stand-in for the Recruits mod's VillagerNobleEntity: the villager noble who deals with players.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A noble villager; he stands where he is summoned. */
public class VillagerNobleEntity extends Mob {
    public VillagerNobleEntity(EntityType<? extends VillagerNobleEntity> type, Level level) { super(type, level); }
}
