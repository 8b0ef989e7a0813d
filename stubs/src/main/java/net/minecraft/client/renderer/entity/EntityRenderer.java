// Stand-in for Minecraft 1.20.1's EntityRenderer: draws one entity type.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** A renderer of one entity type (the stand-in draws nothing). */
public abstract class EntityRenderer<T extends Entity> {
}
