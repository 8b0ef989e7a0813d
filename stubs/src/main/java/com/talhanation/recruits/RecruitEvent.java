// Stand-in for the Recruits mod's RecruitEvent: events Recruits posts about recruits.
package com.talhanation.recruits;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Recruits' events. */
public class RecruitEvent extends Event {
    private final AbstractRecruitEntity recruit;

    public RecruitEvent(AbstractRecruitEntity recruit) { this.recruit = recruit; }

    public AbstractRecruitEntity getRecruit() { return recruit; }

    /** A player hires a recruit; cancel to refuse. */
    @Cancelable
    public static class Hired extends RecruitEvent {
        private final Player player;

        public Hired(AbstractRecruitEntity recruit, Player player) { super(recruit); this.player = player; }

        public Player getPlayer() { return player; }
    }
}
