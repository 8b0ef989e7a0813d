package com.example.villagerecruits.sky;

/**
 * Reads Immersive Aircraft's vehicle upgrades to derive engine and fuel factors
 * for a ship from the upgrade items in its inventory.
 *
 * <p>Everything is reached reflectively, since Immersive Aircraft is optional.
 * The lookup is done once; when the mod is missing or its upgrade API cannot be
 * read, the reason is kept and every ship counts as a stock airframe.
 */
public final class AircraftStats {

    private AircraftStats() {}

    /** The reflective lookup is done once, then cached. */
    private static boolean tried;
    /** True once {@link #engineFactor}/{@link #fuelFactor} can return real numbers. */
    private static boolean ok;
    /** Why the lookup failed; empty once it succeeded. */
    private static String failure = "not looked up yet";

    private static Object registry;                 // VehicleUpgradeRegistry.INSTANCE
    private static java.lang.reflect.Method getUpgrade; // getUpgrade(Item) -> VehicleUpgrade
    private static java.lang.reflect.Method hasUpgrade; // hasUpgrade(Item) -> boolean
    private static java.lang.reflect.Method upgradeGetAll; // VehicleUpgrade.getAll() -> Map
    private static Object statEngineSpeed;          // VehicleStat.ENGINE_SPEED
    private static Object statFuel;                 // VehicleStat.FUEL

    /**
     * Multiplier on engine speed from the container's upgrades: {@code 1.0} for a
     * stock airframe, plus the engine-speed value of every fitted upgrade.
     */
    public static double engineFactor(net.minecraft.world.entity.Entity ship) {
        // Example: upgrades worth 0.25 and 0.10 engine speed give 1.35. A stock airframe, or a
        // failed lookup, gives 1.0.
        return 1.0 + sum(ship, statEngineSpeed);
    }

    /**
     * Multiplier from the fitted upgrades' fuel values, clamped to at least 0.05.
     */
    public static double fuelFactor(net.minecraft.world.entity.Entity ship) {
        // Example: fuel values summing to -0.98 would give 0.02, which is raised to 0.05, so the
        // factor never reaches zero or goes negative.
        return Math.max(0.05, 1.0 + sum(ship, statFuel));
    }

    public static boolean resolved() { resolve(); return ok; }

    public static String failureReason() { resolve(); return failure; }

    /** One short line describing the ship's factors, or "none" for a stock airframe. */
    public static String describe(net.minecraft.world.entity.Entity ship) {
        double engine = engineFactor(ship);
        double fuel = fuelFactor(ship);
        // Both factors within 0.001 of 1.0 count as stock, so tiny rounding left over from summed
        // doubles still prints "none".
        if (Math.abs(engine - 1.0) < 1e-3 && Math.abs(fuel - 1.0) < 1e-3) return "none";
        return String.format("engine x%.2f  fuel x%.2f", engine, fuel);
    }

    // --- the one reflective walk -----------------------------------------

    private static double sum(net.minecraft.world.entity.Entity ship, Object stat) {
        resolve();
        if (!ok || stat == null || !(ship instanceof net.minecraft.world.Container inv)) return 0.0;
        double total = 0.0;
        // One failing invoke discards the partial total as well, so the whole ship reads as stock
        // rather than as the upgrades read so far.
        try {
            for (int i = 0; i < inv.m_6643_(); i++) {
                net.minecraft.world.item.ItemStack s = inv.m_8020_(i);
                if (s.m_41619_()) continue;
                net.minecraft.world.item.Item item = s.m_41720_();
                // hasUpgrade is checked first, so ordinary items in the inventory are skipped
                // before getUpgrade is called.
                if (!(boolean) hasUpgrade.invoke(registry, item)) continue;
                Object upgrade = getUpgrade.invoke(registry, item);
                if (upgrade == null) continue;
                Object map = upgradeGetAll.invoke(upgrade);
                if (!(map instanceof java.util.Map<?, ?> m)) continue;
                Object v = m.get(stat);
                if (v instanceof Number n) total += n.doubleValue();
            }
        } catch (Throwable t) {
            // A stat that cannot be read counts as stock.
            return 0.0;
        }
        return total;
    }

    private static synchronized void resolve() {
        if (tried) return;
        // tried is set before the lookup, so a missing mod or a failed read is never retried. ok
        // stays false and every sum is 0.
        tried = true;
        try {
            if (!net.minecraftforge.fml.ModList.get().isLoaded("immersive_aircraft")) {
                failure = "immersive_aircraft is not installed";
                return;
            }
            Class<?> regCls = Class.forName("immersive_aircraft.item.upgrade.VehicleUpgradeRegistry");
            Class<?> upCls = Class.forName("immersive_aircraft.item.upgrade.VehicleUpgrade");
            Class<?> statCls = Class.forName("immersive_aircraft.item.upgrade.VehicleStat");
            java.lang.reflect.Field inst = regCls.getField("INSTANCE");
            registry = inst.get(null);
            getUpgrade = regCls.getMethod("getUpgrade", net.minecraft.world.item.Item.class);
            hasUpgrade = regCls.getMethod("hasUpgrade", net.minecraft.world.item.Item.class);
            upgradeGetAll = upCls.getMethod("getAll");
            statEngineSpeed = statCls.getField("ENGINE_SPEED").get(null);
            statFuel = statCls.getField("FUEL").get(null);
            // A null among these three ends the lookup with ok false, even though every method and
            // field was found.
            if (registry == null || statEngineSpeed == null || statFuel == null) {
                failure = "Immersive Aircraft's upgrade registry was empty";
                return;
            }
            ok = true;
            failure = "";
        } catch (Throwable t) {
            failure = "Immersive Aircraft's upgrade API could not be read ("
                    + t.getClass().getSimpleName() + ") - upgrades are treated as a stock airframe";
        }
    }
}
