// Stand-in for Forge's EntityRenderersEvent: the client's renderer events on the mod bus.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

import java.util.Map;

/** Renderer events. */
public class EntityRenderersEvent extends Event {
    /** Posted once the renderers exist, so layers can be added to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;

        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers) { this.renderers = renderers; }

        /** The renderer of that entity type, or null when it has none. */
        @SuppressWarnings("unchecked")
        public <T extends net.minecraft.world.entity.Entity, R extends EntityRenderer<T>> R getEntityRenderer(EntityType<?> type) {
            return (R) renderers.get(type);
        }
    }
}
