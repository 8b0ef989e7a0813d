package com.example.villagerecruits.sky;

import java.util.ArrayList;
import java.util.List;

/**
 * The Immersive Aircraft upgrade items, grouped by kind and resolved from the
 * item registry by id, plus helpers that count and take them from a faction's
 * magazines.
 *
 * Only items the registry actually holds are listed; a missing one is left out,
 * never substituted.
 */
public final class AircraftUpgrades {

    private AircraftUpgrades() {}

    /** Immersive Aircraft's namespace. */
    public static final String MOD = "immersive_aircraft";

    /** A kind of upgrade, with its display label. */
    public enum Group {
        ENGINE("Engine"), PROPELLER("Propeller"), BOILER("Boiler"),
        /**
         * INSTRUMENT's label is plural: "Instruments".
         */
        WEAPON("Weapon"), HULL("Hull"), INSTRUMENT("Instruments");

        public final String label;

        Group(String label) { this.label = label; }
    }

    /** The upgrade ids per group, in listing order. */
    private static final java.util.Map<Group, String[]> IDS = new java.util.LinkedHashMap<>();

    static {
        // The LinkedHashMap keeps this insertion order, which is the order all() lists the parts
        // in.
        IDS.put(Group.ENGINE, new String[]{"engine", "eco_engine", "nether_engine"});
        IDS.put(Group.PROPELLER, new String[]{"propeller", "enhanced_propeller"});
        IDS.put(Group.BOILER, new String[]{"boiler", "steel_boiler"});
        IDS.put(Group.WEAPON, new String[]{"heavy_crossbow", "rotary_cannon", "bomb_bay"});
        IDS.put(Group.HULL, new String[]{"hull_reinforcement", "improved_landing_gear",
                "sturdy_pipes", "industrial_gears"});
        IDS.put(Group.INSTRUMENT, new String[]{"gyroscope", "gyroscope_dials", "gyroscope_hud", "telescope"});
    }

    /** One registered upgrade item with its group, id and display label. */
    public record Fitting(Group group, String id, net.minecraft.world.item.Item item, String label) {}

    private static List<Fitting> resolved;

    /** Every listed upgrade present in the item registry. Resolved once. */
    public static List<Fitting> all() {
        // The first result is kept for good, whether empty or not.
        if (resolved != null) return resolved;
        List<Fitting> out = new ArrayList<>();
        for (java.util.Map.Entry<Group, String[]> e : IDS.entrySet()) {
            for (String id : e.getValue()) {
                net.minecraft.world.item.Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MOD, id));
                // Both a null and the registry's empty default item count as not registered.
                if (item == null || item == net.minecraft.world.item.Items.f_41852_) continue;
                out.add(new Fitting(e.getKey(), id, item, pretty(id)));
            }
        }
        // The cached list is unmodifiable, so callers cannot change it.
        resolved = List.copyOf(out);
        return resolved;
    }

    /** Any part to fit at all - false on a host without Immersive Aircraft. */
    public static boolean usable() { return !all().isEmpty(); }

    /** How many of one part the faction holds in its magazines. */
    public static int stocked(net.minecraft.server.level.ServerLevel level,
                              com.example.villagerecruits.faction.VillageFaction faction, Fitting f) {
        if (level == null || faction == null || f == null) return 0;
        return stockedInBarrels(level, faction, f.item());
    }

    /** Counts an item across the faction's magazines; 0 when the lookup fails. */
    public static int stockedInBarrels(net.minecraft.server.level.ServerLevel level,
                                       com.example.villagerecruits.faction.VillageFaction faction,
                                       net.minecraft.world.item.Item item) {
        if (level == null || faction == null || item == null) return 0;
        int n = 0;
        try {
            for (net.minecraft.world.Container c : com.example.villagerecruits.tanks.TankMagazine.magazinesOf(level, faction)) {
                for (int i = 0; i < c.m_6643_(); i++) {
                    net.minecraft.world.item.ItemStack st = c.m_8020_(i);
                    // Stack sizes are summed: two slots holding 3 and 5 count as 8.
                    if (!st.m_41619_() && st.m_150930_(item)) n += st.m_41613_();
                }
            }
        } catch (Throwable ignored) {
            // A failure partway through discards the count so far and reports 0.
            return 0;
        }
        return n;
    }

    /** Removes one of an item from the first magazine slot holding it; false when none was found. */
    public static boolean takeFromBarrels(net.minecraft.server.level.ServerLevel level,
                                          com.example.villagerecruits.faction.VillageFaction faction,
                                          net.minecraft.world.item.Item item) {
        if (level == null || faction == null || item == null) return false;
        try {
            for (net.minecraft.world.Container c : com.example.villagerecruits.tanks.TankMagazine.magazinesOf(level, faction)) {
                for (int i = 0; i < c.m_6643_(); i++) {
                    net.minecraft.world.item.ItemStack st = c.m_8020_(i);
                    if (st.m_41619_() || !st.m_150930_(item)) continue;
                    st.m_41774_(1);
                    // A slot shrunk to nothing is set to the empty-stack constant rather than left
                    // holding a zero-count stack.
                    if (st.m_41619_()) c.m_6836_(i, net.minecraft.world.item.ItemStack.f_41583_);
                    c.m_6596_();
                    // Only one item is removed per call. A caller needing more calls again.
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private static String pretty(String id) {
        String s = id.replace('_', ' ');
        // Example: "eco_engine" becomes "Eco engine". Only the first letter is raised, and an
        // empty id would throw here.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
