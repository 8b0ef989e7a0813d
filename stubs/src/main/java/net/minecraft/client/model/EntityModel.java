// Stand-in for Minecraft 1.20.1's EntityModel: the model an entity renderer draws.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** An entity's model (the stand-in draws none). */
public abstract class EntityModel<T extends Entity> {
}
