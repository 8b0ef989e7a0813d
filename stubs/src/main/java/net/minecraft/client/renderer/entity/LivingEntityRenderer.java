// Stand-in for Minecraft 1.20.1's LivingEntityRenderer: a model and the layers drawn over it.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.List;

/** A living entity's renderer. */
public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    private final M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(M model) { this.model = model; }

    @Override public M m_7200_() { return model; }

    /** addLayer */
    public boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }
}
