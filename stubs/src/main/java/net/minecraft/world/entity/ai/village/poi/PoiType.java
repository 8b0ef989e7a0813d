// Stand-in for Minecraft 1.20.1's PoiType.
package net.minecraft.world.entity.ai.village.poi;

/** A point-of-interest kind; known by key only. */
public final class PoiType {
    private PoiType() {}
}
