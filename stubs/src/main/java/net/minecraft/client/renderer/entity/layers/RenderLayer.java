// Stand-in for Minecraft 1.20.1's RenderLayer: something drawn over an entity's model.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

/** A layer of a renderer. */
public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    /**
     * The parent is dropped; vanilla keeps it.
     */
    public RenderLayer(RenderLayerParent<T, M> parent) {}
}
