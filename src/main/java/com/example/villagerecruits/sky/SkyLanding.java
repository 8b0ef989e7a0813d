package com.example.villagerecruits.sky;

import com.example.villagerecruits.util.VRSpawn;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Spawn spots on a sky settlement's own islands, so a party deploying from a sky village
 * lands on one of its islets (picked by a bearing) or on the hub instead of somewhere below.
 *
 * <p>A sky settlement has islets round its hub (see {@link SkyBridges}). A centre that is not
 * a sky settlement gets no spot here, so the caller can site it the usual way.</p>
 */
public final class SkyLanding {
    private SkyLanding() {}

    /**
     * A place a recruit squad can stand, on the islet the bearing points at.
     * @param anchor        the settlement the squad comes from
     * @param bearingHint   an angle in radians that picks the islet
     * @return the spot, or null if the settlement is not a sky settlement or nothing stands
     */
    public static BlockPos deploySpot(ServerLevel level, BlockPos anchor, double bearingHint) {
        if (level == null || anchor == null) return null;
        // not a sky settlement: hand back nothing, and let the caller site it on the ground
        if (!SkyVillages.isSkyCenter(anchor)) return null;

        List<SkyBridges.Islet> islets = SkyBridges.isletsOf(anchor);
        if (islets.isEmpty()) return standableOn(level, anchor);

        // the islet the bearing points at, then the ones after it in order
        double b = ((bearingHint % (Math.PI * 2.0)) + Math.PI * 2.0) % (Math.PI * 2.0);
        // The bearing is first wrapped into 0 to 2π, so negative and large angles pick an islet
        // too. It is then scaled to an index: with four islets, a bearing of -π/2 becomes 3π/2,
        // which gives start 3.
        int start = (int) Math.floor(b / (Math.PI * 2.0) * islets.size());
        // This keeps the index in range if the scaled value rounds up to the islet count.
        if (start >= islets.size()) start = islets.size() - 1;

        for (int i = 0; i < islets.size(); i++) {
            // The modulo wraps the walk past the last islet, so every islet is tried exactly once.
            SkyBridges.Islet islet = islets.get((start + i) % islets.size());
            if (islet == null || islet.pos == null) continue;
            BlockPos spot = standableOn(level, islet.pos);
            if (spot != null) return spot;
        }
        // none of the islets has a standable spot, so the hub is tried
        return standableOn(level, anchor);
    }

    /**
     * A ground-standing spot on one island: its middle first, then rings of points
     * further out around it.
     */
    private static BlockPos standableOn(ServerLevel level, BlockPos at) {
        // A position that is not loaded gives no spot; this never loads a chunk to find one.
        if (!level.m_46749_(at)) return null;
        BlockPos spot = VRSpawn.groundSpotNearHeight(level, at.m_123341_(), at.m_123342_(), at.m_123343_());
        if (spot != null) return spot;
        // the island middle did not stand, try a few steps out and around it
        for (int k = 3; k <= 9; k += 3) {
            for (int step = 0; step < 8; step++) {
                double a = (Math.PI * 2.0) * step / 8.0;
                int x = at.m_123341_() + (int) Math.round(Math.cos(a) * k);
                int z = at.m_123343_() + (int) Math.round(Math.sin(a) * k);
                if (!level.m_46749_(new BlockPos(x, at.m_123342_(), z))) continue;
                spot = VRSpawn.groundSpotNearHeight(level, x, at.m_123342_(), z);
                if (spot != null) return spot;
            }
        }
        return null;
    }
}
