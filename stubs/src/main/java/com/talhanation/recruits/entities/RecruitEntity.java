// Stand-in for the Recruits mod's RecruitEntity: the plain recruit, a footman.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The plain recruit. */
public class RecruitEntity extends AbstractRecruitEntity {
    public RecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) { super(type, level); }
}
