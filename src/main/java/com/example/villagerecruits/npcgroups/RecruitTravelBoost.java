/*
 * Gives recruits a per-tick entry point for march speed, called as a static method with no
 * instances.
 */
package com.example.villagerecruits.npcgroups;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerLevel;

/** Speed on long marches. */
public final class RecruitTravelBoost {

    private RecruitTravelBoost() {}

    public static void tick(ServerLevel level, AbstractRecruitEntity recruit) {}
}
