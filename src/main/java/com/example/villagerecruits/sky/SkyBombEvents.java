package com.example.villagerecruits.sky;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lets an aircraft's bombs land without hurting the pilot's own side.
 *
 * When an aircraft's TNT joins the world it is tagged with the faction of the
 * nearest sortie; a bomb carrying that tag does no damage to members of the
 * team of the same name.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class SkyBombEvents {

    private SkyBombEvents() {}

    private static final String TAG_BOMB_OWNER = "vr_bomb_faction";

    /** How close a spawning TNT must be to a sortie to be counted as that sortie's. */
    private static final double CLAIM_RADIUS = 24.0;

    /**
     * Tags only the immersive_aircraft:tiny_tnt entity type. Other TNT is never claimed.
     */
    @SubscribeEvent
    public static void onBombSpawn(EntityJoinLevelEvent event) {
        // Server only.
        if (event.getLevel().m_5776_()) return;
        Entity bomb = event.getEntity();
        if (bomb == null) return;
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(bomb.m_6095_());
        if (type == null) return;
        if (!"immersive_aircraft".equals(type.m_135827_())) return;
        if (!"tiny_tnt".equals(type.m_135815_())) return;

        // It is an aircraft's TNT; the nearest sortie to it is taken as its owner.
        if (event.getLevel() instanceof ServerLevel level) {
            String faction = com.example.villagerecruits.sky.AirWingManager
                    .sortieFactionNear(level, bomb.m_20182_(), CLAIM_RADIUS);
            // With no sortie within CLAIM_RADIUS the bomb stays untagged and damages everyone.
            if (faction != null) bomb.getPersistentData().m_128359_(TAG_BOMB_OWNER, faction);
        }
    }

    /**
     * Spare team-mates from their own side's bombs, and only theirs.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBombDamage(LivingAttackEvent event) {
        Entity direct = event.getSource().m_7640_();
        if (direct == null) return;
        String faction = direct.getPersistentData().m_128461_(TAG_BOMB_OWNER);
        // Sources without the tag pass through untouched.
        if (faction.isEmpty()) return;
        LivingEntity victim = event.getEntity();
        if (victim == null) return;
        Team team = victim.m_5647_();
        // Spared only when the victim's team name equals the stored faction exactly. A victim with
        // no team is never spared.
        if (team != null && faction.equals(team.m_5758_())) event.setCanceled(true);
    }
}
