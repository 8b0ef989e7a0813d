package com.example.villagerecruits.structures.production;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Functional production structures, built as block plans from real vanilla
 * blocks and cached per site id.
 *
 * Dimensions are (width, height, depth): +X right, +Y up, +Z toward the
 * entrance (y=0 is the terrain plane).
 */
public final class ProductionStructures {

    private ProductionStructures() {}

    public static final String PREFIX = "vr_production:";

    private static final ConcurrentMap<String, CompoundTag> CACHE = new ConcurrentHashMap<>();

    /** The built map for a known site id, or null for anything else. */
    public static CompoundTag nbt(String key) {
        // ConcurrentHashMap rejects null keys, so null must be screened out before the lookup.
        // Keys without the prefix also return null here.
        if (key == null || !key.startsWith(PREFIX)) return null;
        // A null from the mapping function stores nothing, so unknown ids under the prefix are
        // never cached and return null on every call. Known ids are built once, and the same
        // CompoundTag instance is handed to every caller, so a change made through it is seen by
        // all later callers.
        return CACHE.computeIfAbsent(key, k -> switch (k) {
            case PREFIX + "lumber_camp" -> lumberCamp();
            case PREFIX + "mine_entrance" -> mineEntrance();
            case PREFIX + "sheep_pen" -> sheepPen();
            case PREFIX + "wheat_farm" -> wheatFarm();
            case PREFIX + "cow_pen" -> cowPen();
            case PREFIX + "forge" -> forge();
            case PREFIX + "fishery" -> fishery();
            case PREFIX + "kitchen" -> kitchen();
            default -> null;
        });
    }

    private static final class Builder {
        final String name;
        final int w, h, d;
        final ListTag blocks = new ListTag();

        Builder(String name, int w, int h, int d) {
            this.name = name; this.w = w; this.h = h; this.d = d;
        }

        /** Place one block. props are key/value pairs, e.g. put(..,"facing","south"). */
        void put(int x, int y, int z, String block, String... props) {
            CompoundTag state = new CompoundTag();
            state.m_128359_("Name", block);
            if (props.length > 0) {
                CompoundTag p = new CompoundTag();
                for (int i = 0; i + 1 < props.length; i += 2) p.m_128359_(props[i], props[i + 1]);
                state.m_128365_("Properties", p);
            }
            CompoundTag b = new CompoundTag();
            b.m_128405_("x", x); b.m_128405_("y", y); b.m_128405_("z", z);
            b.m_128359_("block", block);
            b.m_128365_("state", state);
            blocks.add(b);
        }

        /** Fills the whole y=0 layer with the given block. */
        void floor(String block) {
            for (int x = 0; x < w; x++) for (int z = 0; z < d; z++) put(x, 0, z, block);
        }

        /**
         * A one-block-high fence ring at y=1, with a south-facing gate at the
         * center of the south (+Z) side.
         */
        void fencePerimeterWithSouthGate(String fence, String gate) {
            // The gate column is w / 2, e.g. 6 for width 13 and 5 for width 11. The entry column
            // passed to withSouthEntryPath must equal it so the path meets the gate.
            int gx = w / 2;
            for (int x = 0; x < w; x++) {
                put(x, 1, 0, fence);
                if (x == gx) {
                    put(x, 1, d - 1, gate, "facing", "south");
                } else put(x, 1, d - 1, fence);
            }
            // Running z from 1 to d - 2 leaves out the corners already set by the X loop, so no
            // cell gets two fences. This assumes d is at least 2; with d = 1 the north and south
            // rows would be the same row.
            for (int z = 1; z < d - 1; z++) {
                put(0, 1, z, fence);
                put(w - 1, 1, z, fence);
            }
        }

        /**
         * A chest and torch in the north-west corner, under a 3x3 plank roof
         * at y=3 held up by a two-high fence post.
         */
        void depositCorner(String planks, String fence) {
            // This needs a footprint of at least 3x3. The roof covers x and z from 0 to 2, over
            // the corner of the fence ring.
            put(1, 1, 1, "minecraft:chest", "facing", "south");
            put(2, 1, 1, "minecraft:torch");
            put(2, 1, 2, fence);
            put(2, 2, 2, fence);
            for (int x = 0; x <= 2; x++) for (int z = 0; z <= 2; z++) put(x, 3, z, planks);
        }

        CompoundTag build() {
            CompoundTag root = new CompoundTag();
            root.m_128359_("name", name);
            root.m_128405_("width", w);
            root.m_128405_("height", h);
            root.m_128405_("depth", d);
            root.m_128359_("facing", "south"); // authoring orientation
            root.m_128365_("blocks", blocks);
            root.m_128365_("entities", new ListTag());
            return root;
        }
    }

    /**
     * Shifts every block one tile in X and Z and rings the enlarged footprint
     * with a border of dirt at y=0.
     */
    private static CompoundTag withDirtApron(CompoundTag n) {
        // This rewrites n in place and returns the same tag. Type 10 reads the list as compound
        // entries.
        int w = n.m_128451_("width");
        int d = n.m_128451_("depth");
        ListTag bl = n.m_128437_("blocks", 10);
        for (int i = 0; i < bl.size(); i++) {
            CompoundTag b = bl.m_128728_(i);
            // Every block at every height is shifted, so the original footprint now starts at (1,
            // 1). Only y=0 gets the dirt border, and the height is left as it was.
            b.m_128405_("x", b.m_128451_("x") + 1);
            b.m_128405_("z", b.m_128451_("z") + 1);
        }
        int nw = w + 2, nd = d + 2;
        for (int x = 0; x < nw; x++) for (int z = 0; z < nd; z++) {
            if (x == 0 || x == nw - 1 || z == 0 || z == nd - 1) {
                CompoundTag state = new CompoundTag();
                state.m_128359_("Name", "minecraft:dirt");
                CompoundTag b = new CompoundTag();
                b.m_128405_("x", x); b.m_128405_("y", 0); b.m_128405_("z", z);
                b.m_128359_("block", "minecraft:dirt");
                b.m_128365_("state", state);
                bl.add(b);
            }
        }
        n.m_128405_("width", nw);
        n.m_128405_("depth", nd);
        return n;
    }

    /**
     * Lays a dirt_path in the last two rows at each entry column, from the
     * doorway out through the dirt apron, replacing whatever y=0 blocks
     * were planned there.
     */
    private static CompoundTag withSouthEntryPath(CompoundTag n, int... entryXs) {
        // This must run after withDirtApron. It reads the enlarged depth and adds 1 to each entry
        // x. For lumber_camp, depth 13 becomes 15 and gate x 6 becomes 7, so the path covers z 13
        // (the old gate row) and z 14 (the apron).
        int d = n.m_128451_("depth");
        ListTag bl = n.m_128437_("blocks", 10);
        for (int ex : entryXs) {
            int x = ex + 1; // dirtApron shifted every footprint tile by one
            for (int z = d - 2; z <= d - 1; z++) {
                // Drop any ground block already planned for this cell.
                for (int i = bl.size() - 1; i >= 0; i--) {
                    CompoundTag b = bl.m_128728_(i);
                    if (b.m_128451_("y") == 0 && b.m_128451_("x") == x && b.m_128451_("z") == z) bl.remove(i);
                }
                CompoundTag state = new CompoundTag();
                state.m_128359_("Name", "minecraft:dirt_path");
                CompoundTag b = new CompoundTag();
                b.m_128405_("x", x); b.m_128405_("y", 0); b.m_128405_("z", z);
                b.m_128359_("block", "minecraft:dirt_path");
                b.m_128365_("state", state);
                bl.add(b);
            }
        }
        return n;
    }

    /**
     * 13x13 fenced grass yard with a deposit corner and a 3x3 grid of oak
     * saplings.
     */
    private static CompoundTag lumberCamp() {
        Builder b = new Builder("lumber_camp", 13, 10, 13);
        b.floor("minecraft:grass_block");
        b.fencePerimeterWithSouthGate("minecraft:oak_fence", "minecraft:oak_fence_gate");
        b.depositCorner("minecraft:oak_planks", "minecraft:oak_fence");
        // x and z each take the values 4, 7 and 10, which gives nine saplings inside the fence.
        for (int x = 4; x <= 10; x += 3) for (int z = 4; z <= 10; z += 3) b.put(x, 1, z, "minecraft:oak_sapling");
        return withSouthEntryPath(withDirtApron(b.build()), 6);
    }

    /**
     * 7x7 cobblestone entry house with a two-wide doorway on its south face
     * (+Z), an open shaft mouth in the floor and a plank roof. A chest and
     * two torches stand inside.
     */
    private static CompoundTag mineEntrance() {
        Builder b = new Builder("mine_entrance", 7, 5, 7);
        for (int x = 0; x < 7; x++) for (int z = 0; z < 7; z++)
            if (!(x == 3 && (z == 2 || z == 3))) b.put(x, 0, z, "minecraft:cobblestone"); // y=0; shaft mouth stays open
        for (int y = 1; y <= 3; y++) {
            for (int x = 0; x < 7; x++) {
                b.put(x, y, 0, "minecraft:cobblestone");
                // Leaving out x 3 and 4 at y 1 and 2 makes the doorway. These are the same columns
                // passed to withSouthEntryPath below.
                if (!((x == 3 || x == 4) && y <= 2)) b.put(x, y, 6, "minecraft:cobblestone"); // doorway at y 1-2
            }
            for (int z = 1; z < 6; z++) { b.put(0, y, z, "minecraft:cobblestone"); b.put(6, y, z, "minecraft:cobblestone"); }
        }
        for (int x = 0; x < 7; x++) for (int z = 0; z < 7; z++) b.put(x, 4, z, "minecraft:oak_planks");
        b.put(1, 1, 1, "minecraft:chest", "facing", "south");
        b.put(5, 1, 1, "minecraft:torch");
        b.put(1, 1, 5, "minecraft:torch");
        return withSouthEntryPath(withDirtApron(b.build()), 3, 4); // path in front of both doorway tiles
    }

    /** 11x9 fenced grass pen with a deposit corner. */
    private static CompoundTag sheepPen() {
        Builder b = new Builder("sheep_pen", 11, 5, 9);
        b.floor("minecraft:grass_block");
        b.fencePerimeterWithSouthGate("minecraft:oak_fence", "minecraft:oak_fence_gate");
        b.depositCorner("minecraft:oak_planks", "minecraft:oak_fence");
        return withSouthEntryPath(withDirtApron(b.build()), 5);
    }

    /** 13x13 fenced grass field with a deposit corner. */
    private static CompoundTag wheatFarm() {
        Builder b = new Builder("wheat_farm", 13, 5, 13);
        b.floor("minecraft:grass_block");
        b.fencePerimeterWithSouthGate("minecraft:oak_fence", "minecraft:oak_fence_gate");
        b.depositCorner("minecraft:oak_planks", "minecraft:oak_fence");
        return withSouthEntryPath(withDirtApron(b.build()), 6);
    }

    /** 11x9 fenced grass pen, laid out like the sheep pen. */
    private static CompoundTag cowPen() {
        Builder b = new Builder("cow_pen", 11, 5, 9);
        b.floor("minecraft:grass_block");
        b.fencePerimeterWithSouthGate("minecraft:oak_fence", "minecraft:oak_fence_gate");
        b.depositCorner("minecraft:oak_planks", "minecraft:oak_fence");
        return withSouthEntryPath(withDirtApron(b.build()), 5);
    }

    /**
     * 7x7 stone brick smithy with a two-wide south doorway and a slab roof:
     * a row of three furnaces, a chest and two torches.
     */
    private static CompoundTag forge() {
        Builder b = new Builder("forge", 7, 5, 7);
        b.floor("minecraft:stone_bricks");
        for (int y = 1; y <= 3; y++) {
            for (int x = 0; x < 7; x++) {
                b.put(x, y, 0, "minecraft:stone_bricks");
                if (!((x == 3 || x == 4) && y <= 2)) b.put(x, y, 6, "minecraft:stone_bricks"); // doorway at y 1-2
            }
            for (int z = 1; z < 6; z++) { b.put(0, y, z, "minecraft:stone_bricks"); b.put(6, y, z, "minecraft:stone_bricks"); }
        }
        for (int x = 0; x < 7; x++) for (int z = 0; z < 7; z++) b.put(x, 4, z, "minecraft:stone_brick_slab", "type", "bottom");
        b.put(2, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(3, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(4, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(1, 1, 1, "minecraft:chest", "facing", "south");
        b.put(5, 1, 1, "minecraft:torch");
        b.put(1, 1, 5, "minecraft:torch");
        return withSouthEntryPath(withDirtApron(b.build()), 3, 4);
    }

    /** 9x7 oak kitchen with a one-wide south doorway and a slab roof. */
    private static CompoundTag kitchen() {
        Builder b = new Builder("kitchen", 9, 5, 7);
        b.floor("minecraft:oak_planks");
        for (int y = 1; y <= 3; y++) {
            for (int x = 0; x < 9; x++) {
                b.put(x, y, 0, "minecraft:oak_planks");
                // The only gap is x 4 at y 1 and 2, a one-wide doorway that matches the entry
                // column 4 passed below.
                if (!(x == 4 && y <= 2)) b.put(x, y, 6, "minecraft:oak_planks");
            }
            for (int z = 1; z < 6; z++) { b.put(0, y, z, "minecraft:oak_planks"); b.put(8, y, z, "minecraft:oak_planks"); }
        }
        for (int x = 0; x < 9; x++) for (int z = 0; z < 7; z++) b.put(x, 4, z, "minecraft:oak_slab", "type", "bottom");
        // Back-wall row: two pairs of furnaces, a chest and a torch.
        b.put(2, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(3, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(5, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(6, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(1, 1, 1, "minecraft:chest", "facing", "south");
        b.put(7, 1, 1, "minecraft:torch");
        b.put(1, 1, 5, "minecraft:torch");
        return withSouthEntryPath(withDirtApron(b.build()), 4);
    }

    /**
     * 9x9 plank deck with a low shelter along the north edge and a fenced
     * pier running south. A chest, two torches and a crafting table stand
     * under the shelter.
     */
    private static CompoundTag fishery() {
        Builder b = new Builder("fishery", 9, 5, 9);
        b.floor("minecraft:oak_planks");
        // North wall and the two side posts, two blocks high.
        for (int y = 1; y <= 2; y++) {
            for (int x = 0; x < 9; x++) b.put(x, y, 0, "minecraft:oak_planks");
            b.put(0, y, 1, "minecraft:oak_planks");
            b.put(8, y, 1, "minecraft:oak_planks");
        }
        for (int x = 0; x < 9; x++) b.put(x, 3, 0, "minecraft:oak_slab", "type", "bottom");
        for (int x = 0; x < 9; x++) b.put(x, 3, 1, "minecraft:oak_slab", "type", "bottom");
        // Pier: a fence rail down the middle, flanked by planks.
        for (int z = 5; z < 9; z++) { b.put(4, 1, z, "minecraft:oak_fence"); b.put(3, 1, z, "minecraft:oak_planks"); b.put(5, 1, z, "minecraft:oak_planks"); }
        b.put(1, 1, 1, "minecraft:chest", "facing", "south");
        b.put(2, 1, 1, "minecraft:torch");
        b.put(6, 1, 1, "minecraft:torch");
        b.put(7, 1, 1, "minecraft:crafting_table");
        // No entry path is laid here, so the south edge is left as plain apron dirt.
        return withDirtApron(b.build());
    }
}
