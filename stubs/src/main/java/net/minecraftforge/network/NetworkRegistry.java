// Stand-in for Forge's NetworkRegistry: makes channels.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.function.Predicate;
import java.util.function.Supplier;

/** Channel factory. */
public final class NetworkRegistry {
    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        // The version supplier and both accept tests are ignored, so no version check is made
        // between the two sides.
        return new SimpleChannel(name);
    }
}
