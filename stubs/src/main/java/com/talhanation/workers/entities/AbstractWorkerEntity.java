// Stand-in for the Workers mod's AbstractWorkerEntity: a recruit that works instead of fighting.
package com.talhanation.workers.entities;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A worker. */
public class AbstractWorkerEntity extends AbstractRecruitEntity {
    public AbstractWorkerEntity(EntityType<? extends AbstractWorkerEntity> type, Level level) { super(type, level); }
}
