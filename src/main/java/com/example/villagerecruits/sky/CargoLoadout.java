package com.example.villagerecruits.sky;

/**
 * Fits cargo hulls' upgrade slots. The flat fit uses a fixed list of commerce
 * parts, replacing any missing one with a seeded pick from the registered
 * non-weapon upgrades, so the same ship is always fitted the same way. The
 * per-flight refit builds the loadout from the faction's stock instead.
 */
public final class CargoLoadout {

    private CargoLoadout() {}

    /** Commerce-grade picks - no weapons. */
    private static final String[] WANTED = {
            "industrial_gears", "sturdy_pipes", "improved_landing_gear", "nether_engine"};

    /**
     * Fills a cargo hull's upgrade slots. The picks are seeded off the ship's UUID,
     * so the same hull is always fitted the same way. Returns how many slots it
     * filled (0 when there is nothing to fit or the hull has no upgrade slots).
     */
    public static int fit(net.minecraft.world.entity.Entity ship, AircraftBridge.Craft craft) {
        if (!(ship instanceof net.minecraft.world.Container hold) || craft == null) return 0;
        java.util.List<Integer> slots = AirConvoy.upgradeSlots(ship);
        if (slots.isEmpty()) return 0;
        // The two halves of the UUID are XORed into the seed. The same UUID always yields the same
        // sequence, so the same picks.
        java.util.Random rng = new java.util.Random(
                ship.m_20148_().getMostSignificantBits() ^ ship.m_20148_().getLeastSignificantBits());
        // wanted picks; a missing one is replaced by a seeded pick from the registered upgrades.
        java.util.List<net.minecraft.world.item.Item> chosen = new java.util.ArrayList<>();
        for (String id : WANTED) {
            // The loop stops once every upgrade slot has a pick, and later wanted ids are not
            // looked at.
            if (chosen.size() >= slots.size()) break;
            net.minecraft.world.item.Item want = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("immersive_aircraft", id));
            // An id that is already chosen is treated like a missing one and replaced by a seeded
            // pick.
            if (want != null && want != net.minecraft.world.item.Items.f_41852_ && !chosen.contains(want)) {
                chosen.add(want);
            } else {
                // The generator is drawn from only on a substitution, so the substitutes depend on
                // which wanted ids are missing on this host. A null pick leaves that place
                // unfilled.
                net.minecraft.world.item.Item sub = randomFitting(rng, chosen);
                if (sub != null) chosen.add(sub);
            }
        }
        int filled = 0;
        // Slots beyond the chosen list keep their contents.
        for (int i = 0; i < chosen.size() && i < slots.size(); i++) {
            hold.m_6836_(slots.get(i), new net.minecraft.world.item.ItemStack(chosen.get(i)));
            filled++;
        }
        if (filled > 0) hold.m_6596_();
        return filled;
    }

    /** A seeded pick among the non-weapon upgrades not already in {@code already}, or null when none remain. */
    private static net.minecraft.world.item.Item randomFitting(java.util.Random rng,
                                                               java.util.List<net.minecraft.world.item.Item> already) {
        java.util.List<AircraftUpgrades.Fitting> pool = new java.util.ArrayList<>();
        for (AircraftUpgrades.Fitting f : AircraftUpgrades.all()) {
            if (f.group() == AircraftUpgrades.Group.WEAPON) continue;
            if (already.contains(f.item())) continue;
            pool.add(f);
        }
        if (pool.isEmpty()) return null;
        // sorted by id so the seeded pick does not depend on registry order
        pool.sort(java.util.Comparator.comparing(AircraftUpgrades.Fitting::id));
        return pool.get(rng.nextInt(pool.size())).item();
    }

    /** Whether any upgrade is registered on this host. */
    public static boolean available() {
        return AircraftUpgrades.usable();
    }

    /**
     * Refits a cargo hull for a flight when the fitting works are enabled. Each
     * wanted part is taken from the faction's magazines, else paid for, else left
     * out. Long journeys put the eco engine ahead of the nether engine, and a pad at
     * the destination adds the landing gear. If any part was obtained, the upgrade
     * slots are cleared and refilled; returns how many were filled.
     */
    public static int refitForFlight(net.minecraft.server.level.ServerLevel level,
                                     com.example.villagerecruits.faction.VillageFaction faction,
                                     net.minecraft.world.entity.Entity ship,
                                     double journeyBlocks, boolean padAtDestination) {
        if (!(ship instanceof net.minecraft.world.Container hold) || faction == null) return 0;
        if (!com.example.villagerecruits.config.VRConfig.COMMON.SKY_FITTING_WORKS_ENABLED.get()) return 0;
        java.util.List<Integer> slots = AirConvoy.upgradeSlots(ship);
        if (slots.isEmpty()) return 0;
        // Example: a minimum journey of 200 with a factor of 3 gives 600. A flight of exactly 600
        // blocks already counts as a long haul.
        double far = com.example.villagerecruits.config.VRConfig.COMMON.SKY_AIR_CONVOY_MIN_JOURNEY.get()
                * com.example.villagerecruits.config.VRConfig.COMMON.SKY_ECO_ENGINE_JOURNEY_FACTOR.get();
        boolean longHaul = journeyBlocks >= far;
        // the loadout, in priority order.
        java.util.List<String> want = new java.util.ArrayList<>();
        want.add("industrial_gears");
        // The engines swap places. Long hauls try the eco engine first and short ones the nether
        // engine, with the other kept further down the list.
        want.add(longHaul ? "eco_engine" : "nether_engine");
        if (padAtDestination) want.add("improved_landing_gear");
        want.add("sturdy_pipes");
        want.add(longHaul ? "nether_engine" : "eco_engine");
        want.add("enhanced_propeller");
        want.add("steel_boiler");
        java.util.List<net.minecraft.world.item.Item> chosen = new java.util.ArrayList<>();
        for (String id : want) {
            // Parts past the slot count are neither taken from the magazines nor paid for.
            if (chosen.size() >= slots.size()) break;
            net.minecraft.world.item.Item item = FittingWorks.itemOf(id);
            // An id that does not resolve, or an item already chosen, is skipped at no cost.
            if (item == null || chosen.contains(item)) continue;
            // barrels FIRST: a part the faction already has costs nothing.
            if (AircraftUpgrades.takeFromBarrels(level, faction, item)) { chosen.add(item); continue; }
            // otherwise pay for it, or leave it out.
            if (FittingWorks.pay(level, faction, id)) chosen.add(item);
        }
        // When nothing was obtained, the slots keep their current fit.
        if (chosen.isEmpty()) return 0;
        // Every upgrade slot is emptied first, so parts fitted before are replaced by the new
        // loadout and are not returned to the magazines.
        for (int s : slots) hold.m_6836_(s, net.minecraft.world.item.ItemStack.f_41583_);
        int filled = 0;
        for (int i = 0; i < chosen.size() && i < slots.size(); i++) {
            hold.m_6836_(slots.get(i), new net.minecraft.world.item.ItemStack(chosen.get(i)));
            filled++;
        }
        hold.m_6596_();
        return filled;
    }

}
