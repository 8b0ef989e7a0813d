package com.example.villagerecruits.client;

import com.example.villagerecruits.network.C2SCommandTeleport;
import com.example.villagerecruits.network.C2SRequestLeaderPanel;
import com.example.villagerecruits.network.Marker;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.client.gui.worldmap.ui.WorldMapContextMenu;
import com.talhanation.recruits.world.RecruitsClaim;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

/**
 * Adds "Teleport to village" and "Village leader" to the world map's context
 * menu on a {@code RecruitsClaim}. The claim's centre chunk is translated back
 * to a block and matched against our own village markers nearby; both entries
 * are enabled only while such a match exists.
 */
public final class VRClaimTeleport {

    /** Squared block distance within which one of our own markers counts as the
     *  claim's village (64 blocks). */
    private static final double MATCH_SQ = 64.0 * 64.0;

    private VRClaimTeleport() {}

    /** The claim's target block: its centre chunk translated back to a block. */
    private static @org.jetbrains.annotations.Nullable BlockPos claimCenter(WorldMapScreen screen) {
        if (screen == null) return null;
        RecruitsClaim claim = screen.selectedClaim();
        if (claim == null || claim.getCenter() == null) return null;
        ChunkPos c = claim.getCenter();
        // Chunk times 16 plus 8 is the chunk's middle block. Chunk (3, -2) gives (56, 64, -24). y
        // is fixed because only x and z are compared.
        return new BlockPos(c.f_45578_ * 16 + 8, 64, c.f_45579_ * 16 + 8);
    }

    /** Our own marker (relation 0) nearest to {@code center} within MATCH_SQ, or {@code null}. */
    private static @org.jetbrains.annotations.Nullable Marker ownMarkerNear(@org.jetbrains.annotations.Nullable BlockPos center) {
        if (center == null) return null;
        Marker best = null;
        // Starting at MATCH_SQ admits only markers within 64 blocks, that is 4096 squared.
        double bestSq = MATCH_SQ;
        for (Marker m : VRClientCache.markers) {
            // Only relation-0 markers are considered. Null entries and markers without a centre
            // are skipped.
            if (m == null || m.center == null || m.relation != 0) continue;
            double dx = m.center.m_123341_() - center.m_123341_();
            double dz = m.center.m_123343_() - center.m_123343_();
            // Distance^2: closest match wins, not the first one in the iteration list.
            double d = dx * dx + dz * dz;
            // Because of <=, a marker exactly 64 blocks away still matches, and a later marker at
            // equal distance replaces an earlier one.
            if (d <= bestSq) { bestSq = d; best = m; }
        }
        return best;
    }

    /** Whether the selected claim has one of our own markers near its centre. */
    public static boolean canTeleport(WorldMapScreen screen) {
        return ownMarkerNear(claimCenter(screen)) != null;
    }

    /** Click: asks the server to teleport to the matched marker. */
    public static void teleport(WorldMapScreen screen) {
        // The match is redone at click time from the current marker cache. If nothing matches now,
        // nothing is sent.
        Marker m = ownMarkerNear(claimCenter(screen));
        if (m == null) return;
        VRNetwork.CHANNEL.sendToServer(new C2SCommandTeleport(m.center));
    }

    /**
     * Append the entries; each is enabled only while a match exists.
     *
     * @param screen the map screen the selected claim is read from.
     */
    public static void install(WorldMapContextMenu menu, WorldMapScreen screen) {
        if (menu == null) return;

        // Both entries share the same enable test, so they are enabled and disabled together.
        menu.addEntry(Component.m_237113_("Teleport to village").m_130940_(ChatFormatting.YELLOW),
                () -> canTeleport(screen), VRClaimTeleport::teleport, "vr_teleport");

        // A second entry opening the village leader panel.
        menu.addEntry(Component.m_237113_("Village leader").m_130940_(ChatFormatting.GOLD),
                () -> canTeleport(screen), VRClaimTeleport::openLeaderPanel, "vr_leader_panel");
    }

    /** Click on "Village leader": requests the leader panel for the matched marker. */
    public static void openLeaderPanel(WorldMapScreen screen) {
        Marker m = ownMarkerNear(claimCenter(screen));
        if (m == null) return;
        // The request carries the marker's centre, not the claim's chunk centre.
        VRNetwork.CHANNEL.sendToServer(C2SRequestLeaderPanel.fromMap(m.center));
    }
}
