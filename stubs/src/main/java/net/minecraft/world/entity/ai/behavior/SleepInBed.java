// Stand-in for Minecraft 1.20.1's SleepInBed behaviour: villagers go to sleep in their home bed.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** The sleep behaviour; nothing runs brains in the stand-in game. */
public class SleepInBed {
    /** checkExtraStartConditions: at night. */
    protected boolean m_6114_(ServerLevel level, LivingEntity entity) { return level.m_46462_(); }
}
