package com.example.villagerecruits.tanks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.network.S2CFactoryData;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.sky.AircraftBridge;
import com.example.villagerecruits.sky.AircraftUpgrades;
import com.example.villagerecruits.sky.FittingWorks;
import com.example.villagerecruits.sky.SkyHangar;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.PacketDistributor;

/**
 * Builds the foreman's status screen as rows of label, value, tone and gauge (0-100, or -1 for no
 * gauge), and pushes live copies to team members nearby.
 */
public final class FactoryReport {

    /**
     * Tone codes sent with each row. HEAD marks a section heading.
     */
    private static final int NEUTRAL = 0;
    private static final int GOOD = 1;
    private static final int WARN = 2;
    private static final int BAD = 3;
    private static final int HEAD = 4;

    /**
     * Compared against the squared player distance, so no square root is taken.
     */
    private static final double PUSH_RANGE = 48.0;

    /**
     * Ticks per economy cycle at full efficiency. The expected gap between shell batches is this
     * figure divided by efficiency.
     */
    private static final int ECONOMY_CYCLE_TICKS = 3_000;

    private FactoryReport() {}

    public static S2CFactoryData build(ServerLevel level, VillageProductionManager.Site site,
                                       VillageFaction faction) {
        List<S2CFactoryData.Row> rows = new ArrayList<>();
        // Two clocks are used. Level time drives the respawn countdowns and the hangar ETA. The
        // crew service clock drives seniority and hull assembly.
        long now = level.m_46467_();
        long dayNow = TankFactoryCrew.serviceClock(level);
        double eff = TankFactoryCrew.efficiency(site, dayNow);

        /* ---------------- the line, in one number ---------------- */
        int pct = (int) Math.round(eff * 100);
        rows.add(row("PRODUCTION LINE", "", HEAD, -1));
        rows.add(row("Efficiency", pct + "%",
                pct >= 100 ? GOOD : pct >= 50 ? WARN : BAD, pct));
        int seniorPct = (int) Math.round(VRConfig.COMMON.TANK_FACTORY_SENIOR_SHARE.get() * 100);
        int handPct = (int) Math.round(VRConfig.COMMON.TANK_FACTORY_MACHINIST_SHARE.get() * 100);
        // The config shares are shown as percentages: shares of 0.5 and 0.25 read "senior 50% + 2
        // x 25%".
        rows.add(row("", "full strength = senior " + seniorPct + "% + 2 x " + handPct + "%", NEUTRAL, -1));

        /* ---------------- crew: one row per machinist ---------------- */
        rows.add(row("CREW", "", HEAD, -1));

        /* the foreman is reported first, above the machinists. */
        boolean foreman = TankFactoryCrew.hired(site, 0);
        // A workerDeadSince of 0 means no death is recorded. Otherwise the countdown is the
        // respawn time minus the time since death, and anything at or below zero reads "any
        // moment".
        String foremanState = foreman ? "on duty"
                : site.workerDeadSince != 0
                ? "lost, back in " + secs(VRConfig.COMMON.BUILDER_RESPAWN_TICKS.get() - (now - site.workerDeadSince))
                : "hiring";
        rows.add(row("Machinist Foreman", foremanState, foreman ? GOOD : BAD, -1));
        if (!foreman) {
            rows.add(row("", "no foreman: the line runs unsupervised at "
                    + Math.round(VRConfig.COMMON.TANK_FACTORY_UNATTENDED_EFFICIENCY.get() * 100) + "%", WARN, -1));
        }

        int senior = TankFactoryCrew.seniorIndex(site, dayNow);
        long need = TankFactoryCrew.seniorityTicks();
        for (int i = 0; i < site.crewIds.length; i++) {
            String label = "Machinist " + (i + 1);
            // An empty slot has no id and no death time. A recorded death wins over an id, so a
            // lost machinist shows the countdown.
            if (site.crewIds[i] == null && site.crewDeadSince[i] == 0) {
                rows.add(row(label, "hiring", WARN, -1));
            } else if (site.crewDeadSince[i] != 0) {
                long left = VRConfig.COMMON.BUILDER_RESPAWN_TICKS.get() - (now - site.crewDeadSince[i]);
                rows.add(row(label, "lost, back in " + secs(left), BAD, -1));
            } else {
                long service = TankFactoryCrew.serviceOf(site, i, dayNow);
                if (i == senior) {
                    rows.add(row(label, "SENIOR (" + days(service) + ")", GOOD, -1));
                } else {
                    // The gauge shows progress toward seniority, and a need of zero or less reads
                    // full. Example: 12,000 of 48,000 ticks gives 25.
                    int progress = need <= 0 ? 100 : (int) Math.min(100, service * 100 / need);
                    rows.add(row(label, shortDays(service) + " / " + shortDays(need), NEUTRAL, progress));
                }
            }
        }

        /* ---------------- a HANGAR gets only the sections that mean
         * something for an airframe line: upgrades, airframes, the queue
         * and the materials for the next airframe. ---------------- */
        if (isHangar(site)) {
            // A hangar returns here, so none of the ammunition or armour rows are built for it.
            hangarSections(rows, level, site, faction);
            return new S2CFactoryData("Machinist Foreman - "
                    + (faction.id == null ? "hangar" : faction.id), rows);
        }

        /* ---------------- ammunition ---------------- */
        rows.add(row("AMMUNITION", "", HEAD, -1));

        int shells = TankMagazine.count(level, faction);
        int cap = VRConfig.COMMON.TANK_AMMO_CAP.get();
        int crates = TankMagazine.magazinesOf(level, faction).size();
        int room = TankMagazine.roomFor(level, faction);
        /* How many crates the village has and how much room is left in
         * them; "full" is said on the next row. */
        rows.add(row("Barrels (ammunition)", crates + ", room for " + room,
                crates > 0 && room > 0 ? GOOD : (crates > 0 ? WARN : BAD), -1));

        /* The shells in the crates, against what the crates could ever
         * hold. Against the cap too, when one is set: the cap is what
         * pauses production, so it is what the line is waiting on. */
        int space = shells + room;
        // The gauge is measured against the cap when one is set, otherwise against the crates'
        // total capacity (shells plus room).
        rows.add(row("Shells in the crates",
                cap > 0 ? shells + " / " + cap + " (cap)" : shells + " / " + space,
                shells > 0 ? GOOD : BAD,
                cap > 0 ? pctOf(shells, cap) : pctOf(shells, space)));

        rows.add(row("Per tank sent out", String.valueOf(VRConfig.COMMON.TANK_AMMO_PER_LOAD.get()), NEUTRAL, -1));

        /* What the line buys a batch with, and how much of it is in
         * hand: the village's stock plus the chests of this factory.
         * The "+n" shows what the chests are contributing. */
        int chestIron = TankMagazine.stocked(level, faction, Items.f_42416_);
        int chestPowder = TankMagazine.stocked(level, faction, Items.f_42403_);
        int iron = VillageEquipmentStock.get(faction, "iron_ingot") + chestIron;
        int powder = VillageEquipmentStock.get(faction, "minecraft:gunpowder") + chestPowder;
        int needIron = VRConfig.COMMON.TANK_AMMO_IRON_PER_BATCH.get();
        int needPowder = VRConfig.COMMON.TANK_AMMO_POWDER_PER_BATCH.get();
        int perBatch = VRConfig.COMMON.TANK_AMMO_PER_BATCH.get();

        /* Why the next batch has not landed - the things that stop a
         * line, said on one row. */
        boolean full = (cap > 0 && shells >= cap) || room <= 0;
        // Being full is tested before payment, so a full magazine reads "paused" and is toned
        // neutral even when iron is short. Only iron decides whether a batch is paid.
        boolean paid = iron >= needIron;
        String batchState;
        if (full) {
            batchState = room <= 0 ? "no room in the crates - production paused" : "at the cap - production paused";
        } else if (!paid) {
            batchState = "waiting on iron";
        } else {
            batchState = perBatch + " shells, about every " + expectedGap(eff);
        }
        rows.add(row("Next batch", batchState, full ? NEUTRAL : (paid ? GOOD : BAD), -1));

        /* The iron a batch needs, against the metal on hand, with the
         * last order beneath it. */
        rows.add(row("Iron per batch", iron + inChests(chestIron) + " / " + needIron, iron >= needIron ? GOOD : BAD,
                pctOf(iron, needIron)));
        String order = FactoryOrders.lastOrder(faction.id);
        if (order != null) rows.add(row("", "last order: " + order, NEUTRAL, -1));

        rows.add(row("Gunpowder per batch", powder + inChests(chestPowder) + " / " + needPowder, powder >= needPowder ? GOOD : WARN,
                pctOf(powder, needPowder)));
        if (powder < needPowder) {
            rows.add(row("", "gunpowder is bought when short", NEUTRAL, -1));
        }

        /* ---------------- armour: can it make tanks, and how many does it own ---------------- */
        rows.add(row("ARMOUR", "", HEAD, -1));
        boolean teched = TechAccess.isActive(faction, Technology.BATTLE_TANKS);
        rows.add(row("Battle Tanks researched", teched ? "yes" : "NO", teched ? GOOD : BAD, -1));

        // The gauge is clamped at 100 and left out when the maximum is zero or less. The long
        // multiply avoids int overflow.
        int parked = TankStock.at(site.center);
        int max = VRConfig.COMMON.TANK_MAX_PER_VILLAGE.get();
        rows.add(row("Tanks in the shed", parked + " / " + max, parked > 0 ? GOOD : NEUTRAL,
                max > 0 ? (int) Math.min(100, parked * 100L / max) : -1));

        /* What it has out at a fight, and the objective each one was
         * sent at. */
        List<TankParty.Deployment> out = TankManager.deployedFromCenter(site.center);
        if (out.isEmpty()) {
            rows.add(row("Out at a fight", "none", NEUTRAL, -1));
        } else {
            rows.add(row("Out at a fight", out.size() + (out.size() == 1 ? " tank" : " tanks"), WARN, -1));
            for (TankParty.Deployment d : out) {
                // A deployment counts as live only when the level lookup of its vehicle id returns
                // something. Otherwise it is shown as out of sight.
                boolean live = d.vehicleId != null && level.m_8791_(d.vehicleId) != null;
                String where = d.objective == null ? "unknown"
                        : (d.objective.m_123341_() + ", " + d.objective.m_123343_());
                rows.add(row("", "-> " + where + (live ? "" : " (out of sight)"), NEUTRAL, -1));
            }
        }

        /* What is on the line right now, and when it lands. */
        Long asmAt = TankStock.assemblyDoneAt(site.center);
        if (asmAt != null) {
            // Efficiency is floored at 0.05 so the division stays finite, and total is at least 1
            // so the gauge never divides by zero. Example: 6,000 ticks at 0.5 efficiency give a
            // total of 12,000, and 3,000 left gives a gauge of 75.
            long left = Math.max(0, asmAt - dayNow);
            long total = Math.max(1, Math.round(VRConfig.COMMON.TANK_ASSEMBLY_TICKS.get() / Math.max(0.05, eff)));
            rows.add(row("Hull on the line", "ready in " + eta(left), GOOD,
                    (int) Math.min(100, (total - left) * 100L / total)));
        } else {
            rows.add(row("Hull on the line", "nothing under way", NEUTRAL, -1));
        }

        /* The iron and gold a hull needs vs what is on hand (village
         * stock plus this factory's own chests). */
        int costIron = VRConfig.COMMON.TANK_COST_IRON.get();
        int costGold = VRConfig.COMMON.TANK_COST_GOLD.get();
        int chestGold = TankMagazine.stocked(level, faction, Items.f_42417_);
        int gold = VillageEquipmentStock.get(faction, "gold_ingot") + chestGold;
        // These rows use the same village-plus-chest iron as the shell batch rows. Each row
        // compares against the full amount, not what is left after the other.
        rows.add(row("Iron for the next hull", iron + inChests(chestIron) + " / " + costIron, iron >= costIron ? GOOD : WARN, -1));
        rows.add(row("Gold for the next hull", gold + inChests(chestGold) + " / " + costGold, gold >= costGold ? GOOD : WARN, -1));
        if (chestIron + chestPowder + chestGold > 0) {
            rows.add(row("", "(N) is what is sitting in this factory's own chests", NEUTRAL, -1));
        }

        String title = "Machinist Foreman - " + (faction.id == null ? "factory" : faction.id);
        return new S2CFactoryData(title, rows);
    }

    /** True for an anchored site that is a hangar. */
    private static boolean isHangar(VillageProductionManager.Site site) {
        // Unlike FactoryKind.isHangar, an unanchored site is never treated as a hangar here.
        return site != null && site.anchor != null && FactoryKind.isHangar(site);
    }

    /** The hangar's own sections: upgrades, airframes and their queue. */
    private static void hangarSections(List<S2CFactoryData.Row> rows, ServerLevel level,
                                       VillageProductionManager.Site site, VillageFaction faction) {
        BlockPos center = site.center;

        /* -------- upgrades (only when Immersive Aircraft carries them) --
         * Stocked barrels are counted first; anything not stocked is
         * shown as makeable or not from the village's materials. ------ */
        rows.add(row("UPGRADES", "", HEAD, -1));
        if (!AircraftUpgrades.usable()) {
            rows.add(row("Immersive Aircraft fittings", "not available", BAD, -1));
            rows.add(row("", "no upgrade item resolved - the mod is absent, or has renamed them", NEUTRAL, -1));
        } else {
            AircraftUpgrades.Group last = null;
            for (AircraftUpgrades.Fitting f : AircraftUpgrades.all()) {
                int held = AircraftUpgrades.stocked(level, faction, f);
                // A group header is written each time the group changes, so fittings listed out of
                // group order would get a repeated header.
                if (f.group() != last) {
                    last = f.group();
                    rows.add(row(f.group().label, "", NEUTRAL, -1));
                }
                String value;
                int tone;
                // The order of precedence is stocked count, then affordable, then known but
                // unaffordable, then "-".
                if (held > 0) {
                    value = String.valueOf(held);
                    tone = GOOD;
                } else if (FittingWorks.canAfford(faction, f.id())) {
                    value = "can make";
                    tone = GOOD;
                } else if (FittingWorks.known(f.id())) {
                    value = "no mats";
                    tone = WARN;
                } else {
                    value = "-";
                    tone = NEUTRAL;
                }
                rows.add(row("  " + f.label(), value, tone, -1));
            }
            rows.add(row("", "BARRELS are counted first and are spent as real items by a refit; anything not stocked, the hangar BUILDS when a flight needs it, out of the village's own iron, copper, gold and coal. Put materials in the CHESTS.", NEUTRAL, -1));
            rows.add(row("", "\"no mats\" means it cannot be afforded right now - the leader's reserve is respected, so held-back metal is never spent on an airframe.", NEUTRAL, -1));
        }

        /* -------- the airframes it has, and the one on the line ----- */
        rows.add(row("AIRFRAMES", "", HEAD, -1));
        boolean teched = TechAccess.isActive(faction, Technology.AERONAUTICS);
        rows.add(row("Aircraft researched", teched ? "yes" : "NO", teched ? GOOD : BAD, -1));

        int parked = SkyHangar.totalAt(center);
        int max = VRConfig.COMMON.SKY_AIRCRAFT_MAX.get();
        rows.add(row("Airframes in the hangar", parked + " / " + max, parked > 0 ? GOOD : NEUTRAL,
                max > 0 ? (int) Math.min(100, parked * 100L / max) : -1));
        // Zero and null counts are skipped. Rows follow the map's iteration order.
        Map<AircraftBridge.Craft, Integer> shed = SkyHangar.PARKED.get(VillageFaction.centerKey(center));
        if (shed != null) {
            for (Map.Entry<AircraftBridge.Craft, Integer> e : shed.entrySet()) {
                if (e.getValue() != null && e.getValue() > 0) {
                    rows.add(row("  " + pretty(e.getKey()), String.valueOf(e.getValue()), GOOD, -1));
                }
            }
        }

        /* What is on the line right now. */
        long key = VillageFaction.centerKey(center);
        Long done = SkyHangar.ASSEMBLING.get(key);
        AircraftBridge.Craft onLine = SkyHangar.ASSEMBLING_KIND.get(key);
        if (done != null) {
            // Hangar assembly is timed against level time, not the service clock used for hulls.
            long left = Math.max(0L, done - level.m_46467_());
            rows.add(row("On the line",
                    (onLine == null ? "airframe" : pretty(onLine)) + " - ready in " + eta(left), GOOD, -1));
        } else {
            rows.add(row("On the line", "nothing under way", NEUTRAL, -1));
        }

        /* ---------------- the queue: who will be built next ---------------- */
        List<AircraftBridge.Craft> queue = SkyHangar.queueOf(center);
        rows.add(row("QUEUE", queue.isEmpty() ? "empty" : String.valueOf(queue.size()), HEAD, -1));

        if (queue.isEmpty()) {
            rows.add(row("", "nothing ordered - the hangar picks its own next airframe", NEUTRAL, -1));
        } else {
            int civ = 0;
            int mil = 0;
            for (AircraftBridge.Craft c : queue) {
                if (isMilitary(c)) mil++;
                else civ++;
            }
            rows.add(row("Civilian airframes", String.valueOf(civ), civ > 0 ? GOOD : NEUTRAL, -1));
            rows.add(row("Military airframes", String.valueOf(mil), mil > 0 ? WARN : NEUTRAL, -1));
            int n = 1;
            for (AircraftBridge.Craft c : queue) {
                rows.add(row("  " + n++ + ". " + pretty(c),
                        isMilitary(c) ? "military" : "civilian",
                        isMilitary(c) ? WARN : NEUTRAL, -1));
                rows.add(row("", "     " + costLine(c), NEUTRAL, -1));
            }
        }

        /* What building it will cost, against what is on hand.
         * Describes the next QUEUED airframe, or - when nothing has been
         * ordered - the one the hangar would pick by itself. */
        AircraftBridge.Craft next = queue.isEmpty() ? SkyHangar.wantsNext(faction, center) : queue.get(0);
        // With no airframe chosen, both costs are 0 and the material rows read good.
        int costIron = next == null ? 0 : SkyHangar.ironCost(next);
        int costGold = next == null ? 0 : SkyHangar.goldCost(next);
        int chestIron = TankMagazine.stocked(level, faction, Items.f_42416_);
        int chestGold = TankMagazine.stocked(level, faction, Items.f_42417_);
        int iron = VillageEquipmentStock.get(faction, "iron_ingot") + chestIron;
        int gold = VillageEquipmentStock.get(faction, "gold_ingot") + chestGold;
        rows.add(row("Next airframe", next == null ? "none chosen" : pretty(next), next == null ? NEUTRAL : GOOD, -1));
        rows.add(row("Iron for the next airframe", iron + inChests(chestIron) + " / " + costIron,
                iron >= costIron ? GOOD : WARN, -1));
        rows.add(row("Gold for the next airframe", gold + inChests(chestGold) + " / " + costGold,
                gold >= costGold ? GOOD : WARN, -1));
        if (chestIron + chestGold > 0) {
            rows.add(row("", "(N) is what is sitting in this hangar's own chests", NEUTRAL, -1));
        }
    }

    private static boolean isMilitary(AircraftBridge.Craft c) {
        return c != null && c.role == AircraftBridge.Craft.Role.MILITARY;
    }

    private static String pretty(AircraftBridge.Craft c) {
        if (c == null) return "airframe";
        String s = c.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        // Assumes a non-empty constant name. "SOME_NAME" becomes "Some name".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** "N iron, N gold" for one airframe. */
    private static String costLine(AircraftBridge.Craft c) {
        return SkyHangar.ironCost(c) + " iron, " + SkyHangar.goldCost(c) + " gold";
    }

    /**
     * Only members of the faction's team within PUSH_RANGE of the anchor are sent the report. It
     * is built once, when the first such player is found, and the same packet goes to everyone
     * after that.
     */
    public static void pushLive(ServerLevel level, VillageProductionManager.Site site,
                                VillageFaction faction) {
        if (site == null || site.anchor == null || faction == null) return;
        if (site.subtype != ProductionSubtype.TANK_FACTORY) return;
        /* One snapshot, many packets: the report is built once for all
         * team members in range rather than once per recipient. */
        S2CFactoryData msg = null;
        for (ServerPlayer p : level.m_6907_()) {
            // The squared distance to the anchor is offset by half a block on the first and third
            // coordinates.
            if (p.m_20275_(site.anchor.m_123341_() + 0.5, site.anchor.m_123342_(),
                    site.anchor.m_123343_() + 0.5) > PUSH_RANGE * PUSH_RANGE) continue;
            // The team name must equal the faction id exactly. Players on no team are skipped.
            String team = p.m_5647_() == null ? null : p.m_5647_().m_5758_();
            if (team == null || !team.equals(faction.id)) continue;
            if (msg == null) {
                S2CFactoryData built = build(level, site, faction);
                msg = new S2CFactoryData(built.title, built.rows, false);
            }
            VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg);
        }
    }

    /** A short countdown: seconds, then minutes, then days with the
     *  minutes beside them. */
    private static String eta(long ticks) {
        // At 20 ticks per second and 24,000 per day: 1,500 ticks read "75s", 6,000 read "5 min",
        // and 30,000 read "1.3d (25 min)".
        if (ticks <= 0) return "any moment";
        long secs = ticks / 20;
        if (secs < 90) return secs + "s";
        if (ticks < 24_000) return (secs / 60) + " min";
        return shortDays(ticks) + " (" + (secs / 60) + " min)";
    }

    /** A ratio as an integer percentage, without dividing by zero when the
     *  thing being waited for is free. */
    private static int pctOf(int have, int need) {
        // A free requirement reads as 100%. The long multiply keeps have * 100 from overflowing.
        if (need <= 0) return 100;
        return (int) Math.min(100, have * 100L / need);
    }

    /** The chest stock as a suffix, or nothing when the chests hold none
     *  of this. */
    private static String inChests(int n) {
        return n > 0 ? " (+" + n + ")" : "";
    }

    /** The expected game-time between two shell batches at the current
     *  efficiency. Zero efficiency is reported as "never" rather than an
     *  infinite wait. */
    private static String expectedGap(double eff) {
        if (eff <= 0) return "never - the line is stopped";
        // Efficiency 0.5 gives 6,000 ticks, read as "5.0 min". Efficiency 2 gives 1,500 ticks,
        // read as "75s".
        long ticks = Math.round(ECONOMY_CYCLE_TICKS / eff);
        long secs = ticks / 20;
        if (secs < 90) return secs + "s";
        return String.format("%.1f min", secs / 60.0);
    }

    private static S2CFactoryData.Row row(String label, String value, int tone, int gauge) {
        return new S2CFactoryData.Row(label, value, tone, gauge);
    }

    private static String secs(long ticks) {
        // Like eta, but always in whole seconds.
        if (ticks <= 0) return "any moment";
        return (ticks / 20) + "s";
    }

    /** A service figure in days, to one decimal under ten so "8.4 days"
     *  and "20 days" both read correctly. */
    private static String days(long ticks) {
        double d = ticks / 24_000.0;
        // Under 0.1 day (2,400 ticks) the figure reads "just hired".
        if (d < 0.1) return "just hired";
        return (d < 10 ? String.format("%.1f", d) : String.valueOf(Math.round(d))) + " days";
    }

    /**
     * 36,000 ticks read "1.5d". From ten days up the figure is rounded, so 264,000 ticks read
     * "11d".
     */
    private static String shortDays(long ticks) {
        double d = ticks / 24_000.0;
        return (d < 10 ? String.format("%.1f", d) : String.valueOf(Math.round(d))) + "d";
    }
}
