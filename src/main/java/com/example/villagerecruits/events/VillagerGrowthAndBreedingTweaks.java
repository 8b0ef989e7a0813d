package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Piccole tweaks per villici (Villager):
 *
 * 1) Crescita accelerata:
 *    riduce l'età negativa dei bambini così maturano più in fretta.
 *
 * 2) Cibo base automatico:
 *    Se attivo in config, periodicamente (se il villico è sotto una soglia) gli aggiunge pane.
 *
 *    Se la config per farmer è disabilitata, dopo l'aggiunta azzeriamo l'età positiva.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class VillagerGrowthAndBreedingTweaks {

    // Applichiamo la crescita ogni 20 tick (1 secondo).
    private static final int GROWTH_INTERVAL = 20;

    // Ogni 10 secondi controlliamo se serve aggiungere pane base.
    private static final int CHECK_INTERVAL = 200;

    @SubscribeEvent
    public static void onVillagerTick(LivingEvent.LivingTickEvent event) {

        // Interessa solo Villager.
        if (!(event.getEntity() instanceof Villager villager)) return;

        // Solo server-side.
        if (villager.m_9236_().m_5776_()) return;

        // Both intervals below count on this per-entity counter, so villagers reach them on
        // different ticks.
        int tick = villager.f_19797_;

        // -------------------------
        // (1) Crescita accelerata bambini
        // -------------------------
        if (villager.m_6162_() && (tick % GROWTH_INTERVAL == 0)) {
            // Adding 200 every 20 ticks speeds growth by 10 per tick. An age between -200 and 0
            // ends up positive.
            int age = villager.m_146764_();

            // Logica MC:
            // - adulto = 0
            // - bambino = negativo fino a 0
            villager.m_146762_(age + 200);
        }

        // -------------------------
        // (2) Pane base automatico
        // -------------------------
        if (tick % CHECK_INTERVAL != 0) return;

        // Feature master switch.
        if (!VRConfig.COMMON.VILLAGER_BASE_FOOD_ENABLED.get()) return;

        // Soglia sopra la quale non gli diamo altri pani.
        int upTo = VRConfig.COMMON.VILLAGER_BASE_FOOD_UP_TO.get();

        // Contiamo i pani nel suo inventario interno.
        int bread = villager.m_35311_().m_18947_(Items.f_42406_);
        // With a threshold of 0 or less, no bread is ever added.
        if (bread >= upTo) return;

        // Intervallo deterministico con jitter per entità: evita che tutti i villager
        // ricevano pane nello stesso tick.
        int baseInterval = VRConfig.COMMON.VILLAGER_BASE_FOOD_INTERVAL_TICKS.get();
        // The floor keeps the window at least one check long. For example, with interval 1200 and
        // id 1234, jitter is 34. Since tick is a multiple of 200, (tick+34)%1200 is below 200 on
        // one check in six. With interval 200 or less, every check passes.
        int effectiveInterval = Math.max(CHECK_INTERVAL, baseInterval);
        int jitter = villager.m_19879_() % effectiveInterval;
        if (((villager.f_19797_ + jitter) % effectiveInterval) >= CHECK_INTERVAL) {
            return;
        }

        // Gli aggiungiamo un po' di pane (quantità da config).
        villager.m_35311_().m_19173_(new ItemStack(Items.f_42406_, VRConfig.COMMON.VILLAGER_BASE_FOOD_AMOUNT.get()));

        // Se il cibo farmer è disabilitato, azzeriamo l'età positiva.
        if (!VRConfig.COMMON.FARMER_FOOD_ENABLED.get()) {
            // Only a positive age is cleared. A child's negative age is left as it is.
            if (villager.m_146764_() > 0) {
                villager.m_146762_(0);
            }
        }
    }
}
