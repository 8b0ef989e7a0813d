package com.example.villagerecruits.sky;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

/**
 * Air convoys' view of an Immersive Aircraft vehicle: which slots of its
 * inventory are the upgrade, dye and banner slots.
 *
 * No Immersive Aircraft imports: the slots are read by reflection from the
 * vehicle's {@code getInventoryDescription().getSlots(type)}, whose entries
 * carry their inventory {@code index()}. A vehicle without that description
 * has none of these slots.
 */
public final class AirConvoy {

    private AirConvoy() {}

    // ---- inventory slots ----------------------------------------------------

    /** The inventory indices of the ship's upgrade slots, in order; empty when it has none. */
    public static List<Integer> upgradeSlots(Entity ship) {
        return slots(ship, "upgrade");
    }

    /** The inventory index of the ship's dye slot, or -1 when it has none. */
    public static int dyeIndex(Entity ship) {
        List<Integer> s = slots(ship, "dye");
        return s.isEmpty() ? -1 : s.get(0);
    }

    /** The inventory index of the ship's banner slot, or -1 when it has none. */
    public static int bannerIndex(Entity ship) {
        List<Integer> s = slots(ship, "banner");
        return s.isEmpty() ? -1 : s.get(0);
    }

    /** The indices of one slot type off the vehicle's inventory description; empty when it cannot be read. */
    private static List<Integer> slots(Entity ship, String type) {
        if (ship == null) return List.of();
        try {
            Object desc = ship.getClass().getMethod("getInventoryDescription").invoke(ship);
            if (desc == null) return List.of();
            Object found = desc.getClass().getMethod("getSlots", String.class).invoke(desc, type);
            if (!(found instanceof List<?> list)) return List.of();
            List<Integer> out = new ArrayList<>();
            for (Object slot : list) {
                out.add((Integer) slot.getClass().getMethod("index").invoke(slot));
            }
            return out;
        } catch (Throwable t) {
            return List.of();
        }
    }
}
