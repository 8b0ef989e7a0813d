/*
 * JUnit 5 tests that write a world's factions, city plans and economy config as text files under a
 * temporary folder, drive it with console lines through Console.run, and check the printed chat
 * and the plan file saved afterwards. Most tests lean on VillageRecruits.cityTick, whose audits
 * run only when game time crosses a multiple of 100, so "tick 100" or more is needed before any
 * self-heal shows. The last two tests call the road planner and blueprint geometry directly.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.villagerecruits.structures.RoadPlan;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityRoadPlanner;
import com.example.villagerecruits.structures.cityplan.RoadSegment;
import com.example.villagerecruits.structures.production.ProductionSiteGeometry;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** City plans and roads through the console: /vrconnectors, the founding cross, the audits, bookings, road levels. */
class CityPlanTest
{
    /**
     * A new folder per test, so no plan, config or save leaks from one test to the next.
     */
    @TempDir
    Path dir;

    private Path world;

    /** A built forge without its connector and an empty plot on village_1's street (laid in the plan only). */
    private static final String PLAN = "{FactionID:\"village_1\",CX:0,CY:64,CZ:0,"
            + "Roads:[{ax:0,ay:64,az:0,bx:40,by:64,bz:0,built:1b,laid:1b}],"
            + "Plots:[{x:10,y:64,z:8,rcx:10,rcy:64,rcz:2,w:7,d:7,key:\"vr_production:forge\",built:1b},"
            + "{x:24,y:64,z:8,rcx:24,rcy:64,rcz:2,w:7,d:7}]}";

    /** PLAN with a finished forge booking at 38, 64, 8, and the persistent data of a builder of village_1. */
    private static final String BOOKED = PLAN.replace("d:7}]}", "d:7},{x:38,y:64,z:8,rcx:38,rcy:64,rcz:2,w:7,d:7,"
            + "pend:1b,pkey:\"vr_production:forge\",prod:\"forge\",pend_t:0L}]}"),
            OWN = "{ForgeData:{VillageFactionID:\"village_1\"}}";

    @BeforeEach
    void world() throws Exception
    {
        world = dir.resolve("world");
        // Two villages 500 blocks apart on x, so moving the player Dev between 0 and 500 decides
        // which one is near him.
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:["
                + "{Id:\"village_1\",Center:{X:0,Y:64,Z:0}},{Id:\"village_2\",Center:{X:500,Y:64,Z:0}}]}");
    }

    private void plans(String... plans) throws Exception
    {
        // Replaces the whole plan file, so a second call throws away anything a previous run
        // saved.
        Console.write(world.resolve("data/village_recruits_cityplans.snbt"), "{Plans:[" + String.join(",", plans) + "]}");
    }

    /**
     * The config sits beside the world folder, not inside it, and is overwritten whole each time.
     */
    private void config(String text) throws Exception { Console.write(dir.resolve("config/village_recruits/economy.toml"), text); }

    private String saved() throws Exception { return Files.readString(world.resolve("data/village_recruits_cityplans.snbt")); }

    private String run(String... lines) throws Exception { return Console.run(world, lines); }

    // ---- /vrconnectors

    @Test
    void connectorsListsPlotsAndRefusesWithoutCentreOrPlan() throws Exception
    {
        plans(PLAN);
        // Worked distances: at 300, 65, 0 the centres are 300 and 200 blocks away, both beyond
        // 128, so the command refuses; at 500 it finds village_2, which has no plan in the file.
        String out = run("/vrconnectors", "/tp Dev 300 65 0", "/vrconnectors", "/tp Dev 500 65 0", "/vrconnectors");
        assertTrue(out.contains("[Dev] §6=== Connectors @ 0,0 §7(2 plots)"), out);
        assertTrue(out.contains("roadHealEnabled=§aon§7, connectorAuditEnabled=§aon"), out);
        // The forge is built in the plan but nothing was placed in the world, so both blocks of
        // its connector from z 8 to the road at z 2 count as missing.
        assertTrue(out.contains("§fforge §7§abuilt§7/§econnector pending§7 — connector 2 block(s) to 10, 64, 2, §c2 missing"), out);
        assertTrue(out.contains("§f(no key) §7§eempty§7/§econnector pending"), out);
        assertTrue(out.contains("No village center within 128 blocks"), out);
        assertTrue(out.contains("That village has no city plan yet"), out);
    }

    @Test
    void healRelaysBrokenConnectorsForOperatorsOnly() throws Exception
    {
        plans(PLAN);
        // Ann gets "Incorrect argument" rather than the heal, so the subcommand is not offered to
        // non-operators.
        String out = run("join Ann", "as Ann /vrconnectors heal", "/vrconnectors heal", "tick 40", "/vrconnectors");
        assertTrue(out.contains("[Ann] Incorrect argument for command"), out);
        assertTrue(out.contains("[Dev] §6re-laid §f1§6 connector(s)."), out);
        assertTrue(out.contains("§fforge §7§abuilt§7/§aconnected§7 — connector 2 block(s) to 10, 64, 2, §aintact"), out);
        // The empty plot still shows 3 missing after the heal, so only the built forge's connector
        // was laid again.
        assertTrue(out.contains("§f(no key) §7§eempty§7/§econnector pending§7 — connector 3 block(s) to 24, 64, 2, §c3 missing"), out);
        assertTrue(run("/vrconnectors").contains("§fforge §7§abuilt§7/§aconnected"));
    }

    // ---- self-heal every 100 ticks

    @Test
    void foundingCrossIsLaidNearPlayersWhileRoadHealIsOn() throws Exception
    {
        run("tick 400");
        // With no plan file the self-heal takes the FoundingCross branch of cityTick, and the
        // saved list has a single key, for the one village near Dev.
        assertTrue(saved().contains("CrossArms:[I;64,64,64,64],CrossKeys:[L;0L]"), saved());
        config("[roads]\nroadHealEnabled = false\n");
        Files.delete(world.resolve("data/village_recruits_cityplans.snbt"));
        // With roadHealEnabled off and no plan, cityTick neither lays the cross nor runs the
        // connector audit, so nothing creates the plan file.
        run("tick 400");
        assertFalse(Files.exists(world.resolve("data/village_recruits_cityplans.snbt")));
    }

    @Test
    void roadAuditLaysAgainNearPlayersTheLaidSegmentsWithNoRoadInTheWorld() throws Exception
    {
        plans(PLAN);
        // Dev at 300 is far from village_1, so the laid street is not checked and its block stays
        // grass.
        assertTrue(run("/tp Dev 300 65 0", "tick 300", "use 20 64 0").contains("[server] minecraft:grass_block at 20, 64, 0"));
        assertFalse(saved().contains("reach:"), saved());
        String out = run("/tp Dev 0 65 0", "tick 300", "use 20 64 0");
        assertTrue(out.contains("[server] minecraft:dirt_path at 20, 64, 0"), out);
        // reach:40 is the street's full length, from ax 0 to bx 40.
        assertTrue(saved().contains("laid:1b,parent:-1,primary:0b,reach:40"), saved());
        plans(PLAN);
        // One path block anywhere on the street is enough for the audit to leave it alone, so no
        // reach is saved this time.
        run("/setblock 16 64 0 minecraft:dirt_path", "tick 100");
        assertTrue(saved().contains("laid:1b,parent:-1,primary:0b}"), saved());
    }

    @Test
    void connectorAuditRelaysAMissingPathAtMostTwice() throws Exception
    {
        plans(PLAN);
        // Turned off so a worksite does not put the connector back and hide what the audit does.
        config("[building]\nunfinishedBuildHealEnabled = false\n");
        String out = run("tick 140", "/vrconnectors", "/setblock 10 64 3 minecraft:grass_block", "tick 140", "/vrconnectors",
                "/setblock 10 64 3 minecraft:grass_block", "tick 140", "/vrconnectors");
        String[] lists = out.split("=== Connectors");
        assertTrue(lists[1].contains("§aconnected§7 — connector 2 block(s) to 10, 64, 2, §aintact"), out);
        assertTrue(lists[2].contains("§aintact"), out);
        // The third break is left with 1 block missing: the audit has already relaid this
        // connector twice.
        assertTrue(lists[3].contains("§c1 missing"), out);
        config("[building]\nunfinishedBuildHealEnabled = false\n[roads]\nconnectorAuditEnabled = false\n");
        assertTrue(run("tick 140", "/vrconnectors").contains("§c2 missing"));
    }

    @Test
    void unfinishedBuiltPlotGetsAWorksite() throws Exception
    {
        plans(PLAN);
        String out = run("tick 100", "/vrconnectors");
        // The forge's blueprint blocks are absent from the world, so resumeUnfinishedBuild opens a
        // worksite for them; the empty plot is not built and gets none.
        assertTrue(out.contains("§fforge §7§abuilt§7/§aconnected§7/§bworksite live"), out);
        assertFalse(out.contains("§eempty§7/§econnector pending§7/§bworksite live"), out);
        config("[building]\nunfinishedBuildHealEnabled = false\n");
        assertFalse(run("tick 100", "/vrconnectors").contains("worksite live"));
    }

    // ---- bookings

    @Test
    void bookingsArePlacedOffScreenOrHandedToABuilder() throws Exception
    {
        // Each booking's pend_t is appended per plot, so one of them can carry a different time.
        String booking = "w:7,d:7,pend:1b,pkey:\"vr_production:forge\",pend_t:";
        plans("{FactionID:\"village_2\",CX:500,CY:64,CZ:0,Plots:["
                        + "{x:510,y:64,z:8,rcx:510,rcy:64,rcz:2," + booking + "0L},"
                        + "{x:530,y:64,z:8,rcx:530,rcy:64,rcz:2," + booking + "99999L},"
                        + "{x:550,y:64,z:8,rcx:550,rcy:64,rcz:2," + booking + "0L}]}",
                "{FactionID:\"village_1\",CX:0,CY:64,CZ:0,Plots:[{x:10,y:64,z:8,rcx:10,rcy:64,rcz:2," + booking + "0L}]}");
        // Lava on the third anchor makes PlotHazards refuse placeAbstractBuild, and the builder
        // summoned at 2, 65, 2 is well inside the 96-block builder radius of village_1's centre.
        String out = run("/setblock 550 64 8 minecraft:lava", "tick 100", "/vrconnectors",
                "/summon workers:builder 2 65 2 " + OWN, "tick 100", "/vrconnectors", "/tp Dev 500 65 0", "/vrconnectors");
        String[] lists = out.split("=== Connectors");
        // Village_1 is near Dev, so its booking waits for a free builder rather than being placed
        // at once, and none exists yet.
        assertFalse(lists[1].contains("worksite live"), out);
        // The key shows because handOffToBuilder copies pendingKey into structureKey before
        // building starts, while built stays false until followHandOffs runs finishPlot.
        assertTrue(lists[2].contains("§fforge §7§eempty§7/§econnector pending§7/§bworksite live"), out);
        assertTrue(lists[3].contains("§fforge §7§abuilt§7/§aconnected§7 — connector 2 block(s) to 510, 64, 2, §aintact"), out);
        String saved = saved();
        // bw:9 is the width of the blueprint turned for the road, which finishPlot saves in place
        // of the booked w:7.
        assertTrue(saved.contains("bgy:64,built:1b,bw:9,d:7,key:\"vr_production:forge\",prio:0,rcx:510"), saved);
        assertTrue(saved.contains("pend_t:99999L"), saved);
        // The lava plot keeps its booking untouched because placement refused it.
        assertTrue(saved.contains("pend:1b,pend_t:0L,pfac_deg:0,pkey:\"vr_production:forge\",prio:0,pstart:0L,rcx:550"), saved);
    }

    @Test
    void bookingHandedToABuilderIsBuiltConnectedAndASiteWhenHeIsDone() throws Exception
    {
        plans(BOOKED);
        String out = run("/summon workers:builder 5 65 5 " + OWN, "tick 300", "/vrconnectors");
        assertTrue(out.contains("§fforge §7§abuilt§7/§aconnected§7 — connector 2 block(s) to 38, 64, 2, §aintact"), out);
        assertTrue(saved().contains("bgy:64,built:1b,bw:9,d:7,key:\"vr_production:forge\",prio:0,prod:\"forge\""), saved());
        // finishPlot registered the production site at the plot's anchor once the builder's
        // worksite was gone with every block standing.
        assertTrue(Files.readString(world.resolve("data/village_production.snbt")).contains("Anchor:{X:38,Y:64,Z:8}"));
    }

    @Test
    void anotherFactionsBuilderIsNotHandedTheBooking() throws Exception
    {
        plans(BOOKED);
        String out = run("/summon workers:builder 5 65 5 {ForgeData:{VillageFactionID:\"village_2\"}}", "tick 300", "/vrconnectors");
        // handOffToBuilder compares the builder's faction with the plan's, so village_2's builder
        // is skipped and structureKey is never set, leaving "(no key)".
        assertTrue(out.contains("§f(no key) §7§eempty§7/§econnector pending§7 — connector 3 block(s) to 38, 64, 2"), out);
    }

    // ---- road levels

    @Test
    void oldRoadLevelsWarnOperatorsUntilFixed() throws Exception
    {
        // A cut depth above 1 is what triggers the warning below.
        config("[roads]\nmaxCutDepth = 3\n");
        String out = run("join Ann", "as Ann /vrfixroadlevel", "/vrfixroadlevel");
        assertTrue(out.contains("[Dev] Click [Level the roads] to set maxCutDepth and maxFillHeight to 1 now."), out);
        assertFalse(out.contains("[Ann] Click"), out);
        assertTrue(out.contains("[Ann] Unknown command"), out);
        assertTrue(out.contains("[Dev] maxCutDepth and maxFillHeight set to 1 in economy.toml."), out);
        assertTrue(Files.readString(dir.resolve("config/village_recruits/economy.toml")).contains("maxCutDepth = 1"));
        // Once the file holds 1, an empty run prints no warning.
        assertFalse(run().contains("Level the roads"));
    }

    // ---- rules the jobs rest on

    /** A street follows the ground in one-block steps, a stair at each rise, and keeps its frozen heights. */
    @Test
    void streetStepsWithTheGroundAndKeepsFrozenHeights()
    {
        ServerLevel level = new ServerLevel(null, dir);
        // Copies the block at y 64 onto y 65 for x 5 to 10, raising the ground there by one.
        for (int x = 5; x <= 10; x++) level.m_7731_(new BlockPos(x, 65, 0), level.m_8055_(new BlockPos(x, 64, 0)), 3);
        RoadSegment seg = new RoadSegment(new BlockPos(0, 64, 0), new BlockPos(12, 64, 0), true);
        RoadPlan rp = new RoadPlan(level, null);
        // 12 is the count returned for a street running from x 0 to x 12.
        assertEquals(12, CityRoadPlanner.walkStreet(level, new CityPlan("v", BlockPos.f_121853_), seg, 64, rp));
        // Stairs sit at both edges of the raised stretch, facing east at x 5 and west at x 10, one
        // for each one-block rise.
        assertEquals(1, rp.stairBlocks.stream().filter(s -> s.pos().equals(new BlockPos(5, 65, 0)) && s.facing() == Direction.EAST).count());
        assertEquals(1, rp.stairBlocks.stream().filter(s -> s.pos().equals(new BlockPos(10, 65, 0)) && s.facing() == Direction.WEST).count());
        // Blocks at z 1 and z -1 show the path is laid wider than the centre line.
        assertTrue(rp.pathBlocks.contains(new BlockPos(7, 65, 1)) && rp.pathBlocks.contains(new BlockPos(12, 64, -1)));
        assertEquals(65, seg.declaredY(7));
        // Replaces the raised block at x 7 with whatever sits above it; the second walk must still
        // lay the path at the frozen y 65.
        level.m_7731_(new BlockPos(7, 65, 0), level.m_8055_(new BlockPos(7, 66, 0)), 3);
        RoadPlan again = new RoadPlan(level, null);
        CityRoadPlanner.walkStreet(level, new CityPlan("v", BlockPos.f_121853_), seg, 64, again);
        assertTrue(again.pathBlocks.contains(new BlockPos(7, 65, 0)));
    }

    /** A blueprint turned for its road has its entry path on the road's side of the anchor. */
    @Test
    void blueprintEntranceFacesTheRoad()
    {
        for (Direction side : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            WorkerStructureProvider.Chosen c = WorkerStructureProvider.resolveForRoad(null, BlockPos.f_121853_, "vr_production:forge", side);
            ListTag blocks = c.nbt.m_128437_("blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.m_128728_(i);
                if (!b.m_128461_("block").equals("minecraft:dirt_path")) continue;
                BlockPos p = ProductionSiteGeometry.placedCell(BlockPos.f_121853_, c.width, c.depth, 0,
                        b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
                // The dot product with the side's step measures how far toward that side a block
                // lies; for EAST (step 1, 0) it is just x, so every path block needs x of at least
                // 3.
                assertTrue(p.m_123341_() * side.m_122429_() + p.m_123343_() * side.m_122431_() >= 3, side + " " + p);
            }
        }
    }
}
