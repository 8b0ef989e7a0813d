package com.example.villagerecruits.curios;

import java.lang.reflect.Constructor;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Adds Curios' own {@code CuriosLayer} to every recruit renderer with a humanoid model,
 * resolving the layer reflectively so the class loads without Curios installed.
 *
 * <p>Inert without Curios.
 */
@Mod.EventBusSubscriber(modid = "village_recruits", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RecruitCuriosLayer {
    private RecruitCuriosLayer() {
    }

    /** Registry namespaces whose entity types get the Curios layer. */
    private static final String[] NAMESPACES = {"recruits", "workers"};

    /**
     * -1 means no attach pass ran; 0 means a pass ran but matched nothing.
     */
    private static int attached = -1;
    private static Constructor<?> layerCtor; // (RenderLayerParent) -> CuriosLayer

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Checked before resolveCtor so Curios' client classes are never loaded when Curios is
        // absent.
        if (!ModList.get().isLoaded(CuriosBridge.MOD_ID)) {
            return; // report stays -1 → "not installed"
        }
        // If the constructor is missing, attached stays -1 and nothing is reported to
        // CuriosBridge.
        if (!resolveCtor()) {
            return;
        }
        // Reset each time the event fires, so the count covers only this pass.
        attached = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            if (!isRecruitNamespace(type)) continue;
            try {
                // A failure on one renderer skips only that renderer; the rest are still layered.
                if (attach(event, type)) attached++;
            } catch (Throwable ignored) {
                // skip any renderer we can't layer — never break client startup
            }
        }
        CuriosBridge.reportRenderLayers(attached);
    }

    /** True iff the type's registry namespace is one of {@link #NAMESPACES}. */
    private static boolean isRecruitNamespace(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (key == null) return false;
        // Entity types from any other namespace are never given the layer.
        for (String ns : NAMESPACES) if (ns.equals(key.m_135827_())) return true;
        return false;
    }

    /** Load Curios' {@code CuriosLayer(RenderLayerParent)} ctor once. */
    private static synchronized boolean resolveCtor() {
        // A failed lookup leaves layerCtor null, so the next event tries again.
        if (layerCtor != null) return true;
        try {
            Class<?> c = Class.forName("top.theillusivec4.curios.client.render.CuriosLayer");
            layerCtor = c.getConstructor(RenderLayerParent.class);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Attach {@code CuriosLayer} to the type's renderer if it is a living renderer whose model
     *  is a {@link HumanoidModel}; returns whether a layer was added. */
    @SuppressWarnings({"rawtypes", "unchecked"}) // raw cast so the reflectively built layer can be added
    private static boolean attach(EntityRenderersEvent.AddLayers event, EntityType<?> type) throws ReflectiveOperationException {
        EntityRenderer<?> renderer = event.getEntityRenderer(type);
        if (!(renderer instanceof LivingEntityRenderer<?, ?> living)) return false;
        // Non-humanoid models return false and are not counted.
        if (!(living.m_7200_() instanceof HumanoidModel<?>)) return false;
        LivingEntityRenderer target = (LivingEntityRenderer) living;
        Object layer = layerCtor.newInstance(target);
        // Guards the raw add below, so only an actual RenderLayer is added.
        if (!(layer instanceof RenderLayer)) return false;
        target.m_115326_((RenderLayer) layer);
        return true;
    }

    /** Number of renderers that got Curios' {@code CuriosLayer}; -1 if never attempted. */
    public static int attachedCount() {
        return attached;
    }

}
