/*
 * Carries a research-screen button press for one technology and acts on it for the sender's
 * faction. The action travels as its ordinal; decode maps an out-of-range ordinal to null, and
 * handle drops such messages before apply runs on the server thread. apply finds the faction
 * through the sender's team. A member may only file a request with ResearchRequests, which also
 * notifies the leader if the leader is online. START, CANCEL, STARTER and TOGGLE go to
 * TechManager, TechState or StarterTech for leaders only. Each outcome is reported to the sender
 * with tell.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.diplomacy.LeaderInteractionManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.technology.ResearchRequests;
import com.example.villagerecruits.technology.StarterTech;
import com.example.villagerecruits.technology.TechCosts;
import com.example.villagerecruits.technology.TechManager;
import com.example.villagerecruits.technology.TechState;
import com.example.villagerecruits.technology.Technology;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: a button of the research screen on one technology of the player's faction (his team).
 * START, CANCEL, STARTER and TOGGLE are the leader's; a member's REQUEST is put to the leader.
 */
public class C2STechAction {

    /** What the button asks. */
    public enum Action { REQUEST, CANCEL, STARTER, START, TOGGLE }

    private final Action action;
    private final String key;

    public C2STechAction(Action action, String key) {
        this.action = action;
        this.key = key;
    }

    public void encode(FriendlyByteBuf buf) {
        // Only the ordinal is sent, so client and server must list Action in the same order.
        buf.m_130130_(action.ordinal());
        buf.m_130070_(key);
    }

    public static C2STechAction decode(FriendlyByteBuf buf) {
        int a = buf.m_130242_();
        String key = buf.m_130277_();
        // An unknown ordinal becomes null instead of throwing, and handle then ignores the
        // message.
        return new C2STechAction(a >= 0 && a < Action.values().length ? Action.values()[a] : null, key);
    }

    public static void handle(C2STechAction msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // Whatever byKey returns for the key goes to apply, which answers a null technology
            // with an error line.
            if (sp != null && msg.action != null) apply(sp, msg.action, Technology.byKey(msg.key));
        });
        ctx.setPacketHandled(true);
    }

    private static void apply(ServerPlayer sp, Action action, Technology tech) {
        Team team = sp.m_5647_();
        // A player with no team, or whose team name maps to no faction, ends up with f null.
        VillageFaction f = team == null ? null : VillageFactionManager.getFaction(team.m_5758_());
        if (f == null || tech == null) {
            // When both are missing, the faction message wins.
            tell(sp, f == null ? "You are not in a faction." : "There is no such technology.");
            return;
        }
        ServerLevel level = sp.m_284548_();
        boolean leader = LeaderInteractionManager.isFactionLeader(sp, f.id);
        // REQUEST is handled before the leader check so that members can use it; a leader is told
        // to start the research instead.
        if (action == Action.REQUEST) {
            if (leader) {
                tell(sp, "You lead your faction: start the research yourself.");
            } else if (!ResearchRequests.put(f.id, new ResearchRequests.Request(tech, sp.m_20148_()))) {
                tell(sp, "A research request is already waiting for your leader: " + ResearchRequests.get(f.id).tech().display + ".");
            } else {
                tell(sp, "You asked your leader to research " + tech.display + ".");
                RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(f.id);
                // The leader is told only when the faction has a leader UUID and that player is on
                // the server; otherwise only the stored request remains.
                ServerPlayer lead = rf == null || rf.getTeamLeaderUUID() == null ? null
                        : sp.m_20194_().m_6846_().m_11259_(rf.getTeamLeaderUUID());
                if (lead != null) {
                    tell(lead, sp.getScoreboardName() + " asks you to research " + tech.display
                            + ". Answer with /vrresearch approve " + tech.key + " or /vrresearch deny " + tech.key + ".");
                }
            }
            return;
        }
        if (!leader) {
            tell(sp, "Only your faction's leader can do that.");
            return;
        }
        switch (action) {
            case START -> {
                TechManager.StartResult r = TechManager.startResearch(level, f, tech);
                // CANNOT_AFFORD names the missing cost from TechCosts.shortfall; any other refusal
                // shows its enum name in lower case with underscores turned into spaces, so a
                // result A_B reads "a b".
                tell(sp, r == TechManager.StartResult.OK ? "Research started: " + tech.display + "."
                        : r == TechManager.StartResult.CANNOT_AFFORD ? "Cannot afford " + tech.display + ": missing " + TechCosts.shortfall(f, tech) + "."
                        : "Refused: " + r.name().toLowerCase(Locale.ROOT).replace('_', ' ') + ".");
            }
            case CANCEL -> {
                // slotOf gives a negative slot when the technology is not in progress, so
                // cancelResearch is called only with a real slot.
                int slot = TechState.slotOf(f, tech);
                if (slot < 0) {
                    tell(sp, tech.display + " is not being researched.");
                } else {
                    TechManager.cancelResearch(level, f, slot);
                    tell(sp, "Cancelled " + tech.display + "; its materials were given back.");
                }
            }
            case STARTER -> tell(sp, StarterTech.pick(level, f, tech) ? "Took " + tech.display + " as your free starter technology."
                    : tech.display + " cannot be taken as your starter technology.");
            case TOGGLE -> {
                // The new state is the opposite of the current one, which is why the client sends
                // no on or off value.
                boolean off = !TechState.isDisabledByOwner(f, tech);
                TechState.setDisabledByOwner(level, f, tech, off);
                tell(sp, tech.display + " switched " + (off ? "OFF" : "ON") + ".");
            }
            // REQUEST never reaches this switch, because that branch returned above.
            default -> { }
        }
    }

    private static void tell(ServerPlayer sp, String text) {
        sp.m_213846_(Component.m_237113_(text));
    }
}
