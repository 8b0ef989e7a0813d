// Stand-in for Minecraft 1.20.1's Recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A recipe over a container's contents. */
public interface Recipe<C extends Container> {
    /** matches(container, level) */
    boolean m_5818_(C container, net.minecraft.world.level.Level level);

    /** getResultItem(registryAccess) */
    ItemStack m_8043_(RegistryAccess access);
}
