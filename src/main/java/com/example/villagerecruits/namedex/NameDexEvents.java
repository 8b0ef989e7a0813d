/*
 * Feeds the NameDex from two server events. A recruit's death credits either the killing player or
 * the online owner of the killing recruit. A hire that no other listener cancelled credits the
 * hiring player, and only for elites. Both paths pass the entity's name string to
 * NameDex.discover, which filters it against the pool, ignores repeats and saves the record.
 */
package com.example.villagerecruits.namedex;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.EliteRecruitManager;
import com.talhanation.recruits.RecruitEvent;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Where the NameDex learns. Two ways in: you killed the elite or leader, or
 * you hired the elite.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class NameDexEvents {

    private NameDexEvents() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead == null || dead.m_9236_().m_5776_()) return;
        if (!(dead instanceof AbstractRecruitEntity recruit)) return;
        if (dead.m_7770_() == null) return; // a champion without a name is not in the index

        // Elite wins: a recruit that is both elite and flagged as a leader is recorded only as an
        // elite, and the leader flag is read only for non-elites.
        boolean elite = EliteRecruitManager.isElite(recruit);
        boolean leader = !elite && recruit.getPersistentData().m_128471_("VR_VillageLeader");
        if (!elite && !leader) return;

        // Credit comes from the damage source's entity through creditFor. A kill with no player to
        // credit, such as mob damage or a faction-owned recruit, records nothing.
        ServerPlayer credited = creditFor(event.getSource().m_7639_());
        if (credited == null) return;
        NameDex.discover(credited, elite, dead.m_7770_().getString());
    }

    /**
     * LOWEST priority makes this handler run after the other listeners, so the cancel check below
     * sees any cancellation they made. A cancelled hire records nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHired(RecruitEvent.Hired event) {
        if (event.isCanceled()) return;
        AbstractRecruitEntity recruit = event.getRecruit();
        if (recruit == null || recruit.m_9236_().m_5776_()) return;
        if (!EliteRecruitManager.isElite(recruit)) return;
        if (recruit.m_7770_() == null) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        NameDex.discover(player, true, recruit.m_7770_().getString());
    }

    /** A kill counts when a PLAYER deals it: directly, or through a recruit of
     * theirs. Recruits owned by the fake faction owner credit nobody.
     */
    private static ServerPlayer creditFor(Entity killer) {
        if (killer instanceof ServerPlayer p) return p;
        if (killer instanceof AbstractRecruitEntity r) {
            UUID owner;
            // An owner lookup that throws counts as no owner, so the kill is simply not credited.
            try { owner = r.getOwnerUUID(); } catch (Throwable t) { return null; }
            if (owner == null || VillageFactionManager.FAKE_OWNER.equals(owner)) return null;
            // The owner is found through the server's player lookup by UUID. A null result, for
            // example when the owner is not connected, falls through to a null credit.
            if (killer.m_9236_() instanceof ServerLevel level) {
                return level.m_7654_().m_6846_().m_11259_(owner);
            }
        }
        return null;
    }
}
