package com.example.villagerecruits.structures;

import net.minecraft.server.level.ServerLevel;

/**
 * Rilievo del terreno attorno a un punto: l'<b>escursione</b> {@code max − min} della Y del suolo sondata
 * al centro e ai 4 angoli di un quadrato, letta tramite il {@link TerrainOracle}. I punti senza colonna nota
 * vengono saltati.
 */
public final class TerrainRelief {

    /** Escursione non stimabile (troppi punti ignoti). */
    public static final int UNKNOWN = TerrainOracle.UNKNOWN;

    /** Un'escursione si calcola solo se almeno questi punti sono noti. */
    private static final int MIN_PROBES = 3;

    private TerrainRelief() {}

    /** Se l'escursione è stata stimata (almeno {@link #MIN_PROBES} punti noti). */
    public static boolean isKnown(int escursione) {
        return escursione != UNKNOWN;
    }

    /**
     * Escursione ({@code max − min}) del terreno su centro + 4 angoli a distanza {@code halfExtent}.
     * Pochi punti noti → {@link #UNKNOWN}.
     *
     * @param level       il mondo server
     * @param x           X del centro
     * @param z           Z del centro
     * @param halfExtent  mezzo lato del quadrato sondato (negativo vale 0)
     * @return l'escursione o {@link #UNKNOWN} se il rilievo non è stimabile
     */
    public static int spread(ServerLevel level, int x, int z, int halfExtent) {
        // A negative halfExtent becomes 0. All five probes then hit the same column, so the result
        // is 0 or UNKNOWN.
        int half = Math.max(0, halfExtent);
        // Centro + 4 angoli del quadrato.
        int[][] probes = {
            { x,        z        },
            { x - half, z - half },
            { x + half, z - half },
            { x - half, z + half },
            { x + half, z + half }
        };
        // These extremes are never returned, because the result is used only once three or more
        // probes were counted.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int seen = 0;
        for (int[] probe : probes) {
            // Example: known heights 64, 66 and 61 with two unknown give seen = 3 and a spread of
            // 5. Only two known heights give UNKNOWN.
            int y = TerrainOracle.groundY(level, probe[0], probe[1]);
            if (y == UNKNOWN) continue; // punto senza colonna nota: saltato
            if (y < min) min = y;
            if (y > max) max = y;
            seen++;
        }
        if (seen < MIN_PROBES) return UNKNOWN;
        // Differenza tra massimo e minimo dei punti sondati.
        return max - min;
    }

    /** True se l'escursione attorno al punto è nota e supera {@code limit}. {@code limit <= 0} disabilita il
     * controllo; un rilievo non stimabile ({@link #UNKNOWN}) non conta come ripido. */
    public static boolean tooSteep(ServerLevel level, int x, int z, int halfExtent, int limit) {
        if (limit <= 0) return false;
        int escursione = spread(level, x, z, halfExtent);
        // The test is strict, so a spread equal to limit is not steep.
        return isKnown(escursione) && escursione > limit;
    }
}
