package com.example.villagerecruits.structures.workers;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;

/**
 * Turns a blueprint (the mod's format: width, depth, blocks with x, y, z and a state) clockwise,
 * seen from above, by a multiple of 90 degrees: cells move, width and depth swap on quarter
 * turns, and {@code facing} properties turn with them.
 */
public final class WorkerNbtRotate {

    private WorkerNbtRotate() {}

    /** A turned copy of {@code nbt}; the original is left as it is. */
    public static CompoundTag rotate(ServerLevel level, CompoundTag nbt, int degrees) {
        if (nbt == null) return null;
        int quarters = ((degrees % 360) + 360) % 360 / 90;
        CompoundTag out = nbt.m_6426_();
        int w = nbt.m_128451_("width"), d = nbt.m_128451_("depth");
        ListTag blocks = out.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            int x = b.m_128451_("x"), z = b.m_128451_("z"), cw = w, cd = d;
            for (int q = 0; q < quarters; q++) {
                int nx = cd - 1 - z, nz = x;
                x = nx; z = nz;
                int t = cw; cw = cd; cd = t;
            }
            b.m_128405_("x", x);
            b.m_128405_("z", z);
            CompoundTag props = b.m_128469_("state").m_128469_("Properties");
            if (props.m_128441_("facing")) props.m_128359_("facing", turn(props.m_128461_("facing"), quarters));
        }
        if (quarters % 2 == 1) {
            out.m_128405_("width", d);
            out.m_128405_("depth", w);
        }
        if (out.m_128441_("facing")) out.m_128359_("facing", turn(out.m_128461_("facing"), quarters));
        return out;
    }

    private static String turn(String facing, int quarters) {
        for (Direction dir : Direction.values()) {
            if (!dir.m_122433_().equals(facing) || dir.m_122430_() != 0) continue;
            for (int q = 0; q < quarters; q++) dir = dir.m_122427_();
            return dir.m_122433_();
        }
        return facing;
    }
}
