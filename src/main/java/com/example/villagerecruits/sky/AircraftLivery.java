package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageBannerPainter;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import org.slf4j.Logger;

/**
 * Paints a faction's livery onto an airframe. The faction banner goes into the
 * ship's banner slot, the hull is dyed with the faction colour (the scoreboard
 * team colour when there is one, else the banner's colour), and the vanilla dye
 * nearest that colour is stocked in the ship's dye slot.
 *
 * <p>Each write is skipped when the ship already carries it, so a ship that
 * already wears the livery is left untouched.
 *
 * <p>Immersive Aircraft's dye accessors are reached reflectively: if they do not
 * resolve, the hull stays undyed while the banner and dye slot are still written.
 */
public final class AircraftLivery {

    private AircraftLivery() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Applies the faction's livery to a ship. Returns whether anything changed;
     * false when the livery option is off or the arguments are missing.
     */
    public static boolean apply(net.minecraft.world.entity.Entity ship, String factionId) {
        // A null ship or a null or empty faction id returns before the config is read, so nothing
        // is written.
        if (ship == null || factionId == null || factionId.isEmpty()) return false;
        if (!VRConfig.COMMON.SKY_AIRCRAFT_LIVERY.get()) return false;

        // Each step below is joined with |=, which does not short-circuit, so a banner write never
        // stops the hull and dye slot from being tried.
        boolean changed = false;

        // The banner: the faction's own, only written when it is not already there.
        net.minecraft.world.item.ItemStack banner = VillageBannerPainter.factionBanner(factionId);
        if (banner != null && banner.m_41720_() instanceof net.minecraft.world.item.BannerItem) {
            changed |= flyBanner(ship, banner);
        }

        // The hull dye and the stocked dye slot, both from the faction colour.
        Integer rgb = factionRgb(factionId, banner);
        if (rgb != null) {
            changed |= paintHull(ship, rgb);
            changed |= stockDyeSlot(ship, rgb);
        }
        return changed;
    }

    /**
     * The faction colour: the scoreboard team colour when the team has one, else
     * the colour of the banner's dye. Null when neither is available.
     */
    private static Integer factionRgb(String factionId, net.minecraft.world.item.ItemStack banner) {
        try {
            net.minecraft.world.scores.PlayerTeam team = teamOf(factionId);
            if (team != null) {
                net.minecraft.ChatFormatting f = team.m_7414_();
                // A team whose formatting has a null colour value falls through to the banner's
                // colour.
                if (f != null && f.m_126665_() != null) return f.m_126665_();
            }
        } catch (Throwable ignored) {
            // no scoreboard available - fall through to the banner read.
        }
        if (banner != null && banner.m_41720_() instanceof net.minecraft.world.item.BannerItem b) {
            return b.m_40545_().m_41071_();
        }
        return null;
    }

    /** The faction's team off the server scoreboard - null when there is none. */
    private static net.minecraft.world.scores.PlayerTeam teamOf(String factionId) {
        try {
            net.minecraft.server.MinecraftServer srv =
                    net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
            if (srv == null) return null;
            return srv.m_129896_().m_83489_(factionId);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Stocks the ship's dye slot with one vanilla dye nearest the faction colour,
     * unless that dye is already there.
     */
    private static boolean stockDyeSlot(net.minecraft.world.entity.Entity ship, int rgb) {
        if (!(ship instanceof net.minecraft.world.Container hold)) return false;
        int slot = AirConvoy.dyeIndex(ship);
        // A negative index, or one at or past the container's size, means there is no dye slot to
        // write.
        if (slot < 0 || slot >= hold.m_6643_()) return false;
        net.minecraft.world.item.DyeColor near = nearestDye(rgb);
        if (near == null) return false;
        net.minecraft.world.item.DyeItem item = net.minecraft.world.item.DyeItem.m_41082_(near);
        if (item == null) return false;
        net.minecraft.world.item.ItemStack have = hold.m_8020_(slot);
        // Only the item is compared, so a stack of the same dye of any size is kept. Any other
        // item in the slot is replaced by a single dye.
        if (!have.m_41619_() && have.m_150930_(item)) return false;
        hold.m_6836_(slot, new net.minecraft.world.item.ItemStack(item, 1));
        hold.m_6596_();
        return true;
    }

    /** The vanilla dye whose colour is nearest an RGB colour, by squared distance. */
    static net.minecraft.world.item.DyeColor nearestDye(int rgb) {
        // The masks drop any bits above 0xFFFFFF. Example: 0x80FF00 gives r=128, g=255, b=0. On a
        // tie the earlier DyeColor wins, since only a strictly smaller distance replaces best.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        net.minecraft.world.item.DyeColor best = null;
        long bestD = Long.MAX_VALUE;
        for (net.minecraft.world.item.DyeColor d : net.minecraft.world.item.DyeColor.values()) {
            int c = d.m_41071_();
            long dr = r - ((c >> 16) & 0xFF), dg = g - ((c >> 8) & 0xFF), db = b - (c & 0xFF);
            long dist = dr * dr + dg * dg + db * db;
            if (dist < bestD) { bestD = dist; best = d; }
        }
        return best;
    }

    /**
     * Puts a single copy of the faction banner into the ship's banner slot, unless
     * a banner with the same item and tags is already there.
     */
    private static boolean flyBanner(net.minecraft.world.entity.Entity ship, net.minecraft.world.item.ItemStack banner) {
        if (!(ship instanceof net.minecraft.world.Container cont)) return false;
        int slot = AirConvoy.bannerIndex(ship);
        if (slot < 0 || slot >= cont.m_6643_()) return false;
        net.minecraft.world.item.ItemStack have = cont.m_8020_(slot);
        // Item and tags are compared, so a banner of the same item with different tags is
        // replaced.
        if (!have.m_41619_() && net.minecraft.world.item.ItemStack.m_150942_(have, banner)) return false;
        // One banner is placed whatever count the faction's stack carries.
        net.minecraft.world.item.ItemStack one = banner.m_41777_();
        one.m_41764_(1);
        cont.m_6836_(slot, one);
        cont.m_6596_();
        return true;
    }

    /** Sets the hull dye through {@code DyeableVehicleEntity#setDyeColor}, skipping it when the hull already has that colour. */
    private static boolean paintHull(net.minecraft.world.entity.Entity ship, int rgb) {
        Method set = setter(ship);
        Method get = getter(ship);
        if (set == null) {
            LOGGER.warn("[sky] DyeableVehicleEntity.setDyeColor did not resolve - hulls stay undyed");
            return false;
        }
        try {
            // Without a getter the colour cannot be compared, so the setter runs every time and
            // the call reports a change.
            if (get != null) {
                Object cur = get.invoke(ship);
                if (cur instanceof Integer i && i == rgb) return false;
            }
            set.invoke(ship, rgb);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // --- reflection ------------------------------------------------------

    private static boolean resolved;
    private static Method setDye;
    private static Method getDye;

    /** Looks up the dye accessors; a failed lookup is tried again on the next call. */
    private static synchronized void resolve(net.minecraft.world.entity.Entity ship) {
        // resolved is set only after both lookups succeed, so a failed lookup runs again on every
        // call, and paintHull warns again each time.
        if (resolved) return;
        try {
            Class<?> dyeable = Class.forName("immersive_aircraft.entity.DyeableVehicleEntity");
            setDye = dyeable.getMethod("setDyeColor", int.class);
            getDye = dyeable.getMethod("getDyeColor");
            resolved = true;
        } catch (Throwable t) {
            setDye = null;
            getDye = null;
        }
    }

    private static Method setter(net.minecraft.world.entity.Entity s) { resolve(s); return setDye; }
    private static Method getter(net.minecraft.world.entity.Entity s) { resolve(s); return getDye; }
}
