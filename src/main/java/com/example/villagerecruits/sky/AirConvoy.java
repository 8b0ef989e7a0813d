package com.example.villagerecruits.sky;

import java.util.ArrayList;
import java.util.List;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.convoy.Convoy;
import com.example.villagerecruits.sky.service.ServiceRouting;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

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

    // ---- the convoy's airship ----

    /** The convoy's airship, when it is loaded; null otherwise. */
    public static Entity vehicleOf(ServerLevel level, Convoy convoy) {
        if (level == null || convoy == null || convoy.vehicleId == null) return null;
        return level.m_8791_(convoy.vehicleId);
    }

    /** The inventory index of the ship's boiler (fuel) slot, or -1 when it has none. */
    public static int boilerIndex(Entity ship) {
        List<Integer> s = slots(ship, "boiler");
        return s.isEmpty() ? -1 : s.get(0);
    }

    /** Fills an empty boiler with a full load of coal blocks, so a fresh craft can take off at once. */
    public static void primeBoiler(Entity ship) {
        int slot = boilerIndex(ship);
        if (!(ship instanceof Container hold) || slot < 0 || slot >= hold.m_6643_()) return;
        if (!hold.m_8020_(slot).m_41619_()) return;
        hold.m_6836_(slot, new ItemStack(Items.f_42200_, Math.max(1, Math.min(64, VRConfig.COMMON.SKY_AIR_CONVOY_FUEL_STACK.get()))));
        hold.m_6596_();
    }

    /** Whether the ship is over {@code dest}: within two blocks of its column. */
    public static boolean overDestination(Entity ship, BlockPos dest) {
        if (ship == null || dest == null) return false;
        double dx = ship.m_20185_() - (dest.m_123341_() + 0.5), dz = ship.m_20189_() - (dest.m_123343_() + 0.5);
        return dx * dx + dz * dz <= 4.0;
    }

    /** A few lines on one air convoy: route, where it is, its fuel and its service-station visit. */
    public static String diagnose(ServerLevel level, Convoy c) {
        Entity ship = vehicleOf(level, c);
        int fuel = ServiceRouting.reserveBlocks(level, c);
        StringBuilder sb = new StringBuilder("[flight] " + c.ownerFactionId + " " + c.origin.m_123344_()
                + " -> " + c.destination.m_123344_() + ", at " + (c.pos == null ? "?" : c.pos.m_123344_())
                + ", " + c.abstractTicks + "/" + c.etaTicks + " ticks");
        sb.append("\n  airship ").append(ship == null ? "not loaded" : ship.m_20183_().m_123344_())
                .append(", fuel ").append(fuel).append(" coal block(s), diverts below ")
                .append(ServiceRouting.divertThreshold(c));
        if (ServiceRouting.lowOnFuel(level, c)) sb.append(" - LOW ON FUEL");
        if (c.testPlayerStationsOnly) sb.append(", own aerodromes barred");
        if (c.servicePad != null) {
            sb.append("\n  station ").append(c.servicePad.m_123344_())
                    .append(ServiceRouting.dwelling(c) ? ": fuelling" : ": on its way");
        }
        return sb.toString();
    }
}
