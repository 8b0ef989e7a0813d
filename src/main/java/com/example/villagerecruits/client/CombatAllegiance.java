package com.example.villagerecruits.client;

import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.client.gui.faction.FactionEditScreen;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import com.talhanation.recruits.world.RecruitsFaction;

import java.awt.Color;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * CLIENT-SIDE: the combat outline colour of a recruit by allegiance, from the
 * viewing player's perspective.
 *
 * Own hires, same-faction and allied troops read BLUE, enemy-faction troops
 * RED; the two swap when the viewer's own unit colour is in the red family.
 * Neutral or unknown allegiance keeps the stock colour ({@link #NO_OVERRIDE}).
 * The whole mapping is gated by {@code VRConfig.COMMON.COMBAT_HIGHLIGHT}.
 */
@OnlyIn(Dist.CLIENT)
public final class CombatAllegiance {

    /** Bright blue: own / same-faction / allied troops. */
    private static final int BLUE = 0x4C8CFF;
    /** Bright red: enemy faction. */
    private static final int RED = 0xFF3B30;

    private CombatAllegiance() {}

    /** Sentinel from {@link #outlineColor}: leave the stock colour in place. */
    public static final int NO_OVERRIDE = -1;

    /**
     * The outline colour for {@code entity}, or {@link #NO_OVERRIDE} when the
     * feature is off, the entity is not a recruit, its allegiance is unknown or
     * neutral, or the lookup fails.
     */
    public static int outlineColor(Entity entity) {
        if (!VRConfig.COMMON.COMBAT_HIGHLIGHT.get()) return NO_OVERRIDE;
        if (!(entity instanceof AbstractRecruitEntity recruit)) return NO_OVERRIDE;
        try {
            Boolean friend = isFriendly(recruit);
            if (friend == null) return NO_OVERRIDE; // unknown faction - keep the stock color, never mislabel
            boolean flip = ownTroopsAreRed();
            // friend true with flip false gives BLUE, and friend false with flip false gives RED.
            // A red own colour (flip true) swaps both.
            return (friend == flip) ? RED : BLUE;
        } catch (Throwable t) {
            return NO_OVERRIDE; // never let allegiance math break rendering
        }
    }

    /**
     * Friendly-to-the-viewer: true (blue), false (red), or null (unknown / neutral).
     * The viewer's own hires are friendly; otherwise same or allied faction is
     * friendly and an enemy faction is not.
     */
    private static Boolean isFriendly(AbstractRecruitEntity recruit) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return null;
        UUID owner = recruit.getOwnerUUID();
        // Ownership is checked before faction, so own hires read friendly even when no faction is
        // synced.
        if (owner != null && owner.equals(player.m_20148_())) return true; // own hire
        String own = ownFactionId();
        String theirs = recruit.m_5647_() == null ? null : recruit.m_5647_().m_5758_();
        if (own == null || theirs == null)
            return null; // no affiliation
        if (own.equals(theirs))
            return Boolean.TRUE;
        // Same-faction has already returned, so only cross-faction pairs reach the diplomacy
        // table.
        DiplomacyStatus rel = relation(own, theirs);
        if (rel == DiplomacyStatus.ALLY)
            return Boolean.TRUE; // allies (either direction)
        if (rel == DiplomacyStatus.ENEMY)
            return Boolean.FALSE;
        return null; // neutral
    }

    /** The viewer's faction id, or null when ClientManager has not synced one. */
    private static String ownFactionId() {
        RecruitsFaction own = ClientManager.ownFaction;
        return own == null ? null : own.getStringID();
    }

    /** Relation from the client's cached diplomacy table: a-to-b when it is ALLY or ENEMY, otherwise b-to-a. */
    private static DiplomacyStatus relation(String a, String b) {
        Map<String, Map<String, DiplomacyStatus>> map = ClientManager.diplomacyMap;
        if (map == null)
            return null;
        // An ALLY or ENEMY entry from a to b wins. If a lists b as ALLY while b lists a as ENEMY,
        // the result is ALLY. Any other value falls back to b's view of a, where null or other
        // statuses read as neutral.
        DiplomacyStatus ab = map.getOrDefault(a, Map.of()).get(b);
        if (ab == DiplomacyStatus.ENEMY || ab == DiplomacyStatus.ALLY)
            return ab;
        return map.getOrDefault(b, Map.of()).get(a);
    }

    /**
     * Whether the viewer's own unit colour is in the "red" family. The faction
     * stores an index into {@link FactionEditScreen#unitColors}; only the low
     * byte of it is used.
     */
    private static boolean ownTroopsAreRed() {
        RecruitsFaction own = ClientManager.ownFaction;
        if (own == null)
            return false;
        // The mask keeps idx in 0 to 255, so only the upper bound can actually reject it.
        int idx = own.getUnitColor() & 0xFF;
        if (idx < 0 || idx >= FactionEditScreen.unitColors.size())
            return false;
        Color c = FactionEditScreen.unitColors.get(idx);
        return isRed(c.getRed(), c.getGreen(), c.getBlue());
    }

    private static boolean isRed(int r, int g, int b) {
        // (200, 80, 60) is red because 200 >= 176 and 200 >= 132. (200, 100, 50) is not, because
        // 200 < 220. The floor of r >= 40 keeps near-black colours out.
        return r >= 40 && r >= g * 2.2 && r >= b * 2.2;
    }
}
