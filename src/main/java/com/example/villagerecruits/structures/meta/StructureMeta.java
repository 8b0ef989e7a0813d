package com.example.villagerecruits.structures.meta;

/** What is known of a stored blueprint: which way its entrance faces and its size. */
public final class StructureMeta {
    /** The entrance's facing, in degrees from south. */
    public final int facing;
    public final int width, depth;

    public StructureMeta(int facing, int width, int depth) {
        this.facing = facing;
        this.width = width;
        this.depth = depth;
    }

    /** Whether the size was measured (a blueprint without one reads 0 x 0). */
    public boolean hasRealSize() {
        return width > 0 && depth > 0;
    }
}
