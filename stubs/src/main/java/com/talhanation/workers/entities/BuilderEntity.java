// Stand-in for the Workers mod's BuilderEntity: the worker who builds the work areas he is given.
package com.talhanation.workers.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A builder; the laying of blocks is the stand-in worker's own. */
public class BuilderEntity extends AbstractWorkerEntity {
    public BuilderEntity(EntityType<? extends BuilderEntity> type, Level level) { super(type, level); }
}
