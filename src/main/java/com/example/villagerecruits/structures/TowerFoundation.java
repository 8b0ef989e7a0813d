package com.example.villagerecruits.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Colmatura di una fondazione: riempie, colonna per colonna, lo spazio fra la base dell'impronta
 * e il terreno sottostante con un blocco scelto in base al bioma.
 *
 * <p>Scrive solo in blocchi d'aria o sostituibili: nulla è scavato. Due momenti:
 * <ul>
 *   <li><b>{@link #fill}</b> — al piazzamento: riempimento completo;</li>
 *   <li><b>{@link #heal}</b> — per le fondazioni già esistenti: ripassata idempotente che colma
 *       solo i buchi.</li>
 * </ul>
 * Le colonne scendono al massimo di {@link #MAX_DEPTH} blocchi sotto la base.
 */
public final class TowerFoundation {

    /** Profondità massima di un palo di fondazione sotto la base. */
    private static final int MAX_DEPTH = 24;
    /** Altezza massima dell'impronta esaminata cercando la base. */
    private static final int MAX_SCAN_HEIGHT = 24;

    private TowerFoundation() {}

    /**
     * Colma colonna per colonna lo spazio sotto un'impronta fino al terreno. Una colonna viene colmata
     * solo se entro {@link #MAX_DEPTH} + 1 blocchi sotto la base c'è terreno solido.
     *
     * @param level  mondo server
     * @param origin angolo minimo dell'impronta
     * @param size   dimensioni in blocchi
     */
    public static void fill(ServerLevel level, BlockPos origin, Vec3i size) {
        // A zero or negative size still covers one column along that axis.
        int sizeX = Math.max(1, size.m_123341_());
        int sizeZ = Math.max(1, size.m_123343_());
        // The scan height is capped at 24 whatever the size. Example: size Y 40 at origin Y 70
        // scans 70..93, unless the level bound lowers maxY.
        int sizeY = Math.min(Math.max(1, size.m_123342_()), MAX_SCAN_HEIGHT);
        int maxY = Math.min(level.m_151558_() - 1, origin.m_123342_() + sizeY - 1);
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();

        // Una colonna partecipa se nell'impronta ha almeno un blocco non d'aria; la base è la Y più
        // bassa fra le colonne il cui primo blocco non d'aria (salendo) è solido.
        boolean[] claimed = new boolean[sizeX * sizeZ];
        int baseY = Integer.MAX_VALUE;
        for (int dz = 0; dz < sizeZ; dz++) {
            for (int dx = 0; dx < sizeX; dx++) {
                int idx = dx + dz * sizeX;
                int x = origin.m_123341_() + dx;
                int z = origin.m_123343_() + dz;
                LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
                if (chunk == null) continue; // colonna non caricata: nessun dato, nessun palo

                // Primo blocco non d'aria salendo dalla base dell'impronta.
                for (int y = origin.m_123342_(); y <= maxY; y++) {
                    probe.m_122178_(x, y, z);
                    BlockState st = chunk.m_8055_(probe);
                    if (st.m_60795_()) continue;            // aria: si sale
                    claimed[idx] = true;
                    // A column whose first non-air block fails the solid check is still claimed
                    // and filled, but it does not set the base. All columns share one base, the
                    // lowest solid start. Example: starts at 70 and 72 give base 70, and both
                    // piles begin at 69.
                    if (st.m_60838_(level, probe)   // blocco solido: candidato per la base
                            && y < baseY) baseY = y;
                    break;
                }
            }
        }
        // Claimed columns with no solid start are filled downward from the origin's Y.
        if (baseY == Integer.MAX_VALUE) baseY = origin.m_123342_(); // nessun blocco solido trovato: base all'origine

        // Colonne: dalla base scende fino al terreno, scrivendo solo aria/blocchi sostituibili.
        int flags = 35; // aggiorna vicini e client, senza drop
        BlockPos.MutableBlockPos wp = new BlockPos.MutableBlockPos();
        for (int dz = 0; dz < sizeZ; dz++) {
            for (int dx = 0; dx < sizeX; dx++) {
                if (!claimed[dx + dz * sizeX]) continue; // colonna senza blocchi nell'impronta
                int x = origin.m_123341_() + dx;
                int z = origin.m_123343_() + dz;
                // The fill block is chosen per column from the biome at its base, so it can differ
                // across the footprint.
                Block fillBlock = foundationBlockFor(level, wp.m_122178_(x, baseY, z));

                // Si colma solo se sotto la base c'è terreno solido entro MAX_DEPTH + 1 blocchi:
                // niente colonne sospese nel vuoto.
                boolean grounded = false;
                // The probe reaches one block deeper than the fill loop. With base 70, ground at
                // 45 (d = 25) counts as grounded, and the fill writes 69..46, 24 blocks that meet
                // the ground exactly. Ground at 44 leaves the column empty.
                for (int d = 1; d <= MAX_DEPTH + 1; d++) {
                    int py = baseY - d;
                    // A position at or below the level's bottom bound is never read or written.
                    if (py <= level.m_141937_()) break;
                    wp.m_122178_(x, py, z);
                    BlockState pst = level.m_8055_(wp);
                    // This is the same three-part stop test as the fill loop, so a grounded column
                    // always ends at the block found here.
                    if (!pst.m_60795_() && pst.m_60819_().m_76178_()
                            && !pst.m_247087_()) { grounded = true; break; }
                }
                if (grounded) {
                    for (int d = 1; d <= MAX_DEPTH; d++) {
                        int y = baseY - d;
                        if (y <= level.m_141937_()) break; // mai sotto il fondo del mondo
                        wp.m_122178_(x, y, z);
                        BlockState st = level.m_8055_(wp);
                        if (!st.m_60795_() && st.m_60819_().m_76178_()
                                && !st.m_247087_()) break; // terra raggiunta: palo completo
                        // Writes the block's default state over anything that fails the stop test.
                        level.m_7731_(wp, fillBlock.m_49966_(), flags);
                    }
                }
            }
        }
    }

    /**
     * Ripassata idempotente di una fondazione già piantata: ogni colonna occupata e caricata
     * dell'impronta scende dalla base registrata fino al terreno, colmando solo ciò che manca.
     *
     * @param level  mondo server
     * @param center centro del cantiere
     * @return {@code true} se è stato piazzato almeno un blocco
     */
    public static boolean heal(ServerLevel level, BlockPos center) {
        // Returns false without writing when the level or the footprint is null.
        TowerFootprint.Print p = TowerFootprint.of(center);
        if (level == null || p == null) return false;
        int flags = 35; // aggiorna vicini e client, senza drop
        BlockPos.MutableBlockPos wp = new BlockPos.MutableBlockPos();
        boolean placed = false;

        // Pali: dalla base, in giù fino al primo solido.
        for (int dz = 0; dz < p.sizeZ(); dz++) {
            for (int dx = 0; dx < p.sizeX(); dx++) {
                int x = p.minX() + dx;
                int z = p.minZ() + dz;
                // Unloaded columns are skipped and reached by a later call once their chunk is
                // loaded.
                if (!p.occupies(x, z) || !level.m_7232_(x >> 4, z >> 4)) continue;

                Block fillBlock = foundationBlockFor(level, wp.m_122178_(x, p.baseY(), z));

                // Si colma solo se sotto la base c'è terreno solido entro MAX_DEPTH + 1 blocchi:
                // niente colonne sospese nel vuoto.
                boolean grounded = false;
                for (int d = 1; d <= MAX_DEPTH + 1; d++) {
                    int py = p.baseY() - d;
                    if (py <= level.m_141937_()) break;
                    wp.m_122178_(x, py, z);
                    BlockState pst = level.m_8055_(wp);
                    if (!pst.m_60795_() && pst.m_60819_().m_76178_()
                            && !pst.m_247087_()) { grounded = true; break; }
                }
                if (!grounded) continue;
                for (int d = 1; d <= MAX_DEPTH; d++) {
                    int y = p.baseY() - d;
                    if (y <= level.m_141937_()) break; // mai sotto il fondo del mondo
                    wp.m_122178_(x, y, z);
                    BlockState st = level.m_8055_(wp);
                    if (!st.m_60795_() && st.m_60819_().m_76178_()
                            && !st.m_247087_()) break; // terra raggiunta: palo completo
                    level.m_7731_(wp, fillBlock.m_49966_(), flags);
                    // The result is true only if this call wrote a block. A column whose first
                    // block below the base meets the stop test writes nothing.
                    placed = true;
                }
            }
        }

        return placed;
    }

    /** Blocco di riempimento adatto al bioma del punto dato. */
    public static Block foundationBlockFor(ServerLevel level, BlockPos pos) {
        // A biome with no key gives an empty path and falls through to the default block.
        String path = level.m_204166_(pos).m_203543_()
                .map(k -> k.m_135782_().m_135815_()).orElse("");
        // Matching is by substring, checked in this order. A path containing both "badlands" and
        // "sand" takes the first block.
        if (path.contains("badlands") || path.contains("mesa")) return Blocks.f_49993_;     // badlands
        if (path.contains("desert") || path.contains("beach") || path.contains("sand"))
            return Blocks.f_49992_;                                                          // deserto, spiaggia
        return Blocks.f_50493_;                                                        // default
    }

}
