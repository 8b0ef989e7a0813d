// Stand-in for Minecraft 1.20.1's HumanoidModel: the two-armed, two-legged model.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

/** A humanoid's model. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
}
