// Stand-in for the Workers mod's AbstractWorkerEntity, as a builder: lays the blocks of the work area it is given.
package com.talhanation.workers.entities;

import com.talhanation.workers.entities.workarea.BuildArea;
import net.minecraft.world.entity.EntityType;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.level.Level;

/** A worker; given a build area, it lays a few of its blocks each tick until the area is built, then is free again. */
public class AbstractWorkerEntity extends AbstractRecruitEntity {
    /** Blocks laid per tick. */
    private static final int BLOCKS_PER_TICK = 2;

    private BuildArea workArea;

    public AbstractWorkerEntity(EntityType<? extends AbstractWorkerEntity> type, Level level) { super(type, level); }

    public BuildArea getCurrentWorkArea() { return workArea; }

    public void setCurrentWorkArea(BuildArea area) { workArea = area; }

    @Override
    public void m_8119_() {
        if (workArea == null) return;
        if (workArea.m_213877_() || workArea.placeNext(BLOCKS_PER_TICK)) workArea = null;
    }
}
