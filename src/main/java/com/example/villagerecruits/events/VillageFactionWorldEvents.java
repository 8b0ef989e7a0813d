package com.example.villagerecruits.events;

import com.example.villagerecruits.data.NameDexSaveData;
import com.example.villagerecruits.data.PlayerStorageChestSaveData;
import com.example.villagerecruits.data.TowerFootprintSaveData;
import com.example.villagerecruits.data.VillageBuilderSaveData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.world.VillageTerrainScan;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Eventi di ciclo vita mondo legati alla faction del villaggio.
 *
 * Obiettivo:
 * - garantire che la SavedData sia caricata presto
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class VillageFactionWorldEvents {

    /**
     * Evento emesso quando un mondo viene caricato.
     * Qui "forziamo" il caricamento della data.
     */
    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        // Eseguiamo solo sul ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Carica o crea la SavedData per questo mondo.
        VillageFactionSaveData.get(level);

        // Stati persistenti caricati solo per l'overworld.
        if (level.m_46472_() == Level.f_46428_) {
            // Only the overworld loads these stores. Other dimensions get just their own faction
            // data above. Calling get here reads or creates each store while the world loads, so
            // the first gameplay lookup does not pay for it. The mob-spawn rebuild is scheduled
            // last, after all overworld data is in place.
            PlayerStorageChestSaveData.get(level);
            VillageBuilderSaveData.get(level);
            NameDexSaveData.get(level);

            // [CITY PLAN] Carica lo stato del city planner.
            CityPlanManager.ensureLoaded(level);

            // [VILLAGE TERRAIN SCAN] Carica i dati di scansione del terreno.
            VillageTerrainScan.ensureLoaded(level);

            // [TOWER REINFORCE] Carica lo storico dei footprint delle torri.
            TowerFootprintSaveData.get(level);

            // [MOB SPAWN PROTECTION] Schedula il rebuild di startup.
            MobSpawnProtection.scheduleStartupRebuild(level);
        }

        // Debug utile per capire se carichiamo giusto.
        System.out.println("[VR DEBUG] VillageFactionSaveData CARICATO per il mondo: " + level.m_46472_().m_135782_());
    }
}
