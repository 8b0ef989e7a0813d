package com.example.villagerecruits.sky;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Can a hall structure be made to work? Answer before it is placed.
 *
 * <p>A hall without a {@code recruits:recruit_block} never mints a faction, so
 * it would be a building in the sky and nothing else. This checks for that, and
 * for a villager spawner, bed head halves and a container, before the
 * destructive paste.</p>
 *
 * <p>Reads bare NBT rather than a loaded template, so no level is needed: ids
 * and the bed {@code part} property are enough.</p>
 */
public final class SkyHallCheck {

    private SkyHallCheck() {
    }

    /** What the hall contains, by the evidence the islands layer needs. */
    public static final class Report {
        public int recruitBlocks;
        public int spawners;
        public int bedHeads;     // part=head halves only
        public int containers;

        /** True only when placing this is clearly fatal. The rest are advice. */
        public boolean fatal() {
            // Only a missing recruits block is fatal. A hall lacking the other parts still founds
            // a faction and is placed.
            return recruitBlocks == 0;
        }

        public boolean ok() {
            // ok needs all four parts, so a report can be neither fatal nor ok.
            return recruitBlocks > 0 && spawners > 0 && bedHeads > 0 && containers > 0;
        }
    }

    /**
     * A null nbt yields an all-zero report, which is fatal.
     */
    public static Report inspect(CompoundTag nbt) {
        Report r = new Report();
        if (nbt == null) return r;
        ListTag blocks = nbt.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            String id = b.m_128461_("block");
            // The id comes from the block key, or else from the state's Name. Entries with neither
            // are ignored.
            if (id.isEmpty()) id = b.m_128469_("state").m_128461_("Name");
            if (id.isEmpty()) continue;

            // The recruits block and spawner need exact ids, while beds and containers match by
            // substring. Because of the else-if order, an id is counted only once, under its first
            // match.
            if (id.equals("recruits:recruit_block")) {
                r.recruitBlocks++;
            } else if (id.equals("village_recruits:basic_villager_spawner")) {
                r.spawners++;
            } else if (id.contains("_bed")) {
                // Only head halves count, so a foot half on its own does not
                // inflate the count.
                CompoundTag props = b.m_128469_("state").m_128469_("Properties");
                // A missing part property reads as empty and is not counted. Case is ignored.
                if ("head".equalsIgnoreCase(props.m_128461_("part"))) r.bedHeads++;
            } else if (id.contains("chest") || id.contains("barrel")) {
                r.containers++;
            }
        }
        return r;
    }

    /** Operator-facing report, one finding per line. */
    public static String[] lines(Report r) {
        // The § codes are Minecraft chat formatting colours.
        return new String[] {
                "§e[sky hall] §7could this be a sky village's hall?",
                "  " + mark(r.recruitBlocks > 0)  + " recruit_block x" + r.recruitBlocks
                        + (r.recruitBlocks > 0 ? "" : " §c- WITHOUT IT NO FACTION IS EVER MINTED. The island would be a building in the sky and nothing else."),
                "  " + mark(r.spawners > 0)       + " villager spawner x" + r.spawners
                        + (r.spawners > 0 ? "" : " §c- no villagers exist at this altitude, so the village would have no population at all."),
                "  " + mark(r.bedHeads > 0)       + " bed HEAD halves x" + r.bedHeads
                        + (r.bedHeads > 0 ? "" : " §c- the population cap is bed-driven and counts head halves only, so the village would look furnished and never grow."),
                "  " + mark(r.containers > 0)     + " container x" + r.containers
                        + (r.containers > 0 ? "" : " §c- the starting stock has nowhere to materialise."),
                "  §7Set §fsky.hallStructure§7 to this key to have new islands build it."
        };
    }

    private static String mark(boolean ok) {
        return ok ? "§a[OK]§r" : "§c[MISSING]§r";
    }
}
