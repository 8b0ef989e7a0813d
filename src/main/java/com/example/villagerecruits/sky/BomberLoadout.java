package com.example.villagerecruits.sky;

/**
 * Fits a strike-craft's upgrade slots: the weapon of its class (the rotary
 * cannon for interceptors, the bomb bay otherwise) in the first slot, and the
 * improved landing gear in the second.
 *
 * No Immersive Aircraft imports: the items are resolved by id from the item
 * registry.
 */
public final class BomberLoadout {

    private BomberLoadout() {}

    private static final net.minecraft.resources.ResourceLocation BOMB_BAY =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("immersive_aircraft", "bomb_bay");
    private static final net.minecraft.resources.ResourceLocation LANDING_GEAR =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("immersive_aircraft", "improved_landing_gear");
    /** The interceptor's weapon. */
    private static final net.minecraft.resources.ResourceLocation ROTARY_CANNON =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("immersive_aircraft", "rotary_cannon");

    /** The weapon for a craft class: guns to interceptors, bombs to everything else. */
    private static net.minecraft.resources.ResourceLocation weaponFor(AircraftBridge.Craft craft) {
        // Any craft other than INTERCEPTOR, including null, gets the bomb bay.
        return craft == AircraftBridge.Craft.INTERCEPTOR ? ROTARY_CANNON : BOMB_BAY;
    }

    /**
     * Fills a strike-craft's slots: the weapon first, then the landing gear.
     * Returns whether the weapon was fitted.
     */
    public static boolean fit(net.minecraft.world.entity.Entity ship, AircraftBridge.Craft craft) {
        if (!(ship instanceof net.minecraft.world.Container hold)) return false;
        java.util.List<Integer> slots = AirConvoy.upgradeSlots(ship);
        if (slots.isEmpty()) return false;
        boolean armed = false;
        int next = 0;
        net.minecraft.world.item.Item bay = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(weaponFor(craft));
        // next advances only when the weapon is placed. When the weapon id does not resolve, the
        // landing gear takes the first slot instead of the second.
        if (bay != null && next < slots.size()) {
            // Whatever the slot held is overwritten without a check.
            hold.m_6836_(slots.get(next++), new net.minecraft.world.item.ItemStack(bay));
            armed = true;
        }
        net.minecraft.world.item.Item gear = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(LANDING_GEAR);
        // A hull with a single upgrade slot gets the weapon only.
        if (gear != null && next < slots.size())
            hold.m_6836_(slots.get(next), new net.minecraft.world.item.ItemStack(gear));
        return armed;
    }

    /** Whether a hull already carries this class's weapon in an upgrade slot. */
    public static boolean armed(net.minecraft.world.entity.Entity ship, AircraftBridge.Craft craft) {
        if (!(ship instanceof net.minecraft.world.Container hold)) return false;
        net.minecraft.world.item.Item bay = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(weaponFor(craft));
        if (bay == null) return false;
        // Every upgrade slot is searched, not just the first.
        for (int i : AirConvoy.upgradeSlots(ship))
            if (hold.m_8020_(i).m_150930_(bay)) return true;
        return false;
    }

    /** Whether the bomb bay is registered on this host. */
    public static boolean available() {
        // Only the bomb bay is checked here. Interceptors need interceptorAvailable.
        return net.minecraftforge.registries.ForgeRegistries.ITEMS.containsKey(BOMB_BAY);
    }

    /** Whether the rotary cannon is registered on this host. */
    public static boolean interceptorAvailable() {
        return net.minecraftforge.registries.ForgeRegistries.ITEMS.containsKey(ROTARY_CANNON);
    }
}
