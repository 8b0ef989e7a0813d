package com.example.villagerecruits.sky.service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Keeps two convoys off the same pad. Claims are held in memory only (no save) and expire, so an
 * abandoned claim cannot hold a pad forever; the holder can always re-claim its own.
 */
public final class ServicePadClaims {
    private ServicePadClaims() {}

    private static final long TTL_TICKS = 600L; // 30s at 20 ticks per second

    private static final class Claim {
        final UUID convoy;
        long expiresAt;

        Claim(UUID convoy, long expiresAt) {
            this.convoy = convoy;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * This is reached only through the synchronized static methods, which share the class lock.
     */
    private static final Map<BlockPos, Claim> CLAIMS = new HashMap<>();

    public static synchronized boolean claim(BlockPos pad, UUID convoy, long now) {
        if (pad == null || convoy == null) return false;
        // Claim, release and lookup all key on pad.m_7949_(), so they must use the same key.
        BlockPos key = pad.m_7949_();
        // Sweeping first means an expired claim by another convoy no longer blocks this one.
        sweep(now);
        Claim held = CLAIMS.get(key);
        if (held != null && !convoy.equals(held.convoy)) return false;
        if (held != null) {
            // A re-claim by the holder extends the expiry. A holder must re-claim within TTL_TICKS
            // to keep the pad.
            held.expiresAt = now + TTL_TICKS;
            return true;
        }
        CLAIMS.put(key, new Claim(convoy, now + TTL_TICKS));
        return true;
    }

    public static synchronized void release(BlockPos pad, UUID convoy) {
        if (pad == null || convoy == null) return;
        Claim held = CLAIMS.get(pad.m_7949_());
        // Only the holder can release. A release by anyone else is ignored.
        if (held != null && convoy.equals(held.convoy)) CLAIMS.remove(pad.m_7949_());
    }

    /** Live claims held by convoys other than {@code convoy} (null = everyone is other). */
    public static synchronized Set<BlockPos> heldByOthers(UUID convoy, long now) {
        sweep(now);
        Set<BlockPos> out = new HashSet<>();
        for (Map.Entry<BlockPos, Claim> e : CLAIMS.entrySet()) {
            // With a null convoy, every live claim is returned.
            if (convoy != null && convoy.equals(e.getValue().convoy)) continue;
            out.add(e.getKey());
        }
        return out;
    }

    public static synchronized UUID holderOf(BlockPos pad, long now) {
        if (pad == null) return null;
        sweep(now);
        Claim held = CLAIMS.get(pad.m_7949_());
        return held == null ? null : held.convoy;
    }

    public static synchronized void clear() {
        CLAIMS.clear();
    }

    private static void sweep(long now) {
        Iterator<Map.Entry<BlockPos, Claim>> it = CLAIMS.entrySet().iterator();
        while (it.hasNext()) {
            // A claim made at tick t expires at exactly t + 600.
            if (it.next().getValue().expiresAt <= now) it.remove();
        }
    }
}
