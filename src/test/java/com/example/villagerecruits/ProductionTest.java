/*
 * Checks village production through Console.run on a world with one AI village, village_1, centred
 * at 1000,64,1000. Helpers write the saved files a test needs before it runs: production sites, a
 * city plan with one road and given plots, and config TOML files. The config files go under
 * dir/config, beside the world folder. Other helpers read the saved stores back, and ore and seams
 * pull single values out of the SNBT text with regular expressions. Most tests tick with no player
 * near the village so the offline paths run; a /tp to the centre switches to the visited ones.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Production through the console: mines, tank factories and their report, factory heal, terrain scan, spawns, trapdoors, villagers. */
class ProductionTest
{
    /**
     * A fresh folder per test, holding both the world and the config files.
     */
    @TempDir
    Path dir;

    private Path world;

    /**
     * The village centre shared by every site and plan these tests write.
     */
    private static final String CENTER = "Center:{X:1000,Y:64,Z:1000}";

    @BeforeEach
    void world() throws Exception
    {
        world = dir.resolve("world");
        // 200 iron_ingot and 20 gold_ingot, against which the tank tests count their spending.
        Console.write(world.resolve("data/village_factions.snbt"),
                "{Factions:[{Id:\"village_1\"," + CENTER + ",Ores:{iron_ingot:200,gold_ingot:20}}]}");
    }

    /**
     * Overwrites the production store with the given site entries, joined by commas.
     */
    private void sites(String... sites) throws Exception
    {
        Console.write(world.resolve("data/village_production.snbt"), "{Sites:[" + String.join(",", sites) + "]}");
    }

    private static String site(String subtype, int x, int z, String more)
    {
        // One village_1 site with the shared centre. more is extra SNBT placed inside the braces,
        // so it must be empty or start with a comma.
        return "{Faction:\"village_1\"," + CENTER + ",Anchor:{X:" + x + ",Y:64,Z:" + z + "},Subtype:\"" + subtype + "\"" + more + "}";
    }

    private void plan(String plots) throws Exception
    {
        // One plan at the centre with a built road from X 1000 to 1040; plots is the SNBT of its
        // plot list.
        Console.write(world.resolve("data/village_recruits_cityplans.snbt"), "{Plans:[{FactionID:\"village_1\",CX:1000,CY:64,CZ:1000,"
                + "Roads:[{ax:1000,ay:64,az:1000,bx:1040,by:64,bz:1000,built:1b,laid:1b}],Plots:[" + plots + "]}]}");
    }

    private void config(String file, String text) throws Exception
    {
        // Written under dir/config, beside the world folder rather than inside it.
        Console.write(dir.resolve("config/village_recruits/" + file + ".toml"), text);
    }

    private String data(String name) throws Exception { return Files.readString(world.resolve("data/" + name + ".snbt")); }

    private String run(String... lines) throws Exception { return Console.run(world, lines); }

    /** A faction store counter, e.g. {@code iron_ingot} in Ores. */
    private int ore(String key) throws Exception
    {
        // Matches the key with or without quotes, but only inside an Ores compound with no nested
        // braces before it; the first match wins.
        Matcher m = Pattern.compile("Ores:\\{[^}]*?\"?" + Pattern.quote(key) + "\"?:(\\d+)").matcher(data("village_factions"));
        // A missing key counts as 0.
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private List<String> seams(String production)
    {
        List<String> out = new ArrayList<>();
        // Non-greedy up to the first ']', so each capture is one site's seam list, provided no
        // entry holds a ']' itself.
        Matcher m = Pattern.compile("Seams:\\[(.*?)]").matcher(production);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    // ---- mines

    @Test
    void offlineMinesPayTheirSeamsAndKeepThem() throws Exception
    {
        sites(site("mine", 1020, 1000, ""), site("mine", 980, 1010, ""));
        // 3000 ticks with no player near, so the mines run offline.
        run("tick 3000");
        String production = data("village_production");
        List<String> seams = seams(production);
        assertEquals(2, seams.size());
        for (String seam : seams) {
            for (String id : List.of("minecraft:coal", "minecraft:raw_iron", "minecraft:raw_copper")) assertTrue(seam.contains(id), seam);
            // Splitting on "Id:" gives one more piece than there are entries. Taking away that
            // piece and the 3 backbone ores (coal, raw iron, raw copper) leaves the extra seams
            // rolled, expected to be 1 to 3.
            int extra = seam.split("Id:").length - 1 - 3;
            assertTrue(extra >= 1 && extra <= 3, seam);
            assertFalse(seam.contains("emerald"), "the plains place no emerald: " + seam);
        }
        // The two mines rolled different seams.
        assertFalse(seams.get(0).equals(seams.get(1)));
        String factions = data("village_factions");
        assertTrue(ore("minecraft:coal") > 0, factions);
        assertTrue(factions.matches("(?s).*IncomeRates:\\{[^}]*\"minecraft:coal\":.*"), factions);

        int coal = ore("minecraft:coal");
        // With Dev at the centre the mines stop paying offline, and the seams stay as saved.
        run("/tp 1000 65 1000", "tick 3000");
        assertEquals(production, data("village_production"));
        assertEquals(coal, ore("minecraft:coal"));
    }

    @Test
    void aWrittenSeamIsKeptAndNoExtrasRollsTheBackbone() throws Exception
    {
        // Allows zero extra seams on both bounds.
        config("economy", "[mines]\nmineSeamMin = 0\nmineSeamMax = 0\n");
        // The first mine's seam is written in advance as diamond at rate 2.0. It is kept as
        // written and pays 2 diamonds over 3000 ticks, while the second mine rolls only the 3
        // backbone ores.
        sites(site("mine", 1020, 1000, ",Seams:[{Id:\"minecraft:diamond\",Rate:2.0d}]"), site("mine", 980, 1010, ""));
        run("tick 3000");
        List<String> seams = seams(data("village_production"));
        assertEquals("{Id:\"minecraft:diamond\",Rate:2.0d}", seams.get(0));
        assertEquals(3, seams.get(1).split("Id:").length - 1, seams.get(1));
        assertEquals(2, ore("minecraft:diamond"));
    }

    // ---- tanks

    @Test
    void aTankFactoryBuildsHullsUpToItsCap() throws Exception
    {
        config("military", "[tanks]\ntankAssemblyTicks = 100\n");
        sites(site("tank_factory", 1020, 1000, ""));
        // After 2999 ticks one hull is assembling, and 64 iron and 8 gold are spent: 200 - 64 =
        // 136 and 20 - 8 = 12.
        assertEquals("Assembling:{266287972414:3400L},Parked:{}", tanksAfter(2999));
        assertEquals(136, ore("iron_ingot"));
        assertEquals(12, ore("gold_ingot"));
        // By 3399 ticks the hull is parked. By 12000 a second hull is parked and no more start,
        // leaving 200 - 2 × 64 = 72 iron.
        assertEquals("Assembling:{},Parked:{266287972414:1L}", tanksAfter(3399));
        assertEquals("Assembling:{},Parked:{266287972414:2L}", tanksAfter(12000));
        assertEquals(72, ore("iron_ingot"));
    }

    /** The tank store after a fresh start of village_1 with its tech granted and that many ticks. */
    private String tanksAfter(int ticks) throws Exception
    {
        // Rewrites the faction store with the starting ores, so each call begins from 200 iron and
        // 20 gold; the sites written earlier stay.
        world();
        Files.deleteIfExists(world.resolve("data/village_tanks.snbt"));
        run("/vrtech grant battle_tanks 1 village_1", "tick " + ticks);
        // Drops the last brace and the first character, leaving the inside of the saved compound.
        return data("village_tanks").replaceAll("[{}]$", "").substring(1);
    }

    @Test
    void noTankWithoutTheGoldOrTheTech() throws Exception
    {
        // village_1 has the tech but only 5 gold; village_2 has the gold but no tech, and has its
        // own factory.
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:[{Id:\"village_1\"," + CENTER
                + ",Ores:{iron_ingot:200,gold_ingot:5},TechLevels:{battle_tanks:1}},{Id:\"village_2\",Center:{X:2000,Y:64,Z:0},"
                + "Ores:{iron_ingot:200,gold_ingot:20}}]}");
        sites(site("tank_factory", 1020, 1000, ""),
                "{Faction:\"village_2\",Center:{X:2000,Y:64,Z:0},Anchor:{X:2020,Y:64,Z:0},Subtype:\"tank_factory\"}");
        run("tick 3000");
        // Splitting on iron_ingot:200 gives 3 pieces only when both factions still hold all 200
        // iron, meaning neither started a hull.
        assertEquals(3, data("village_factions").split("iron_ingot:200").length, data("village_factions"));
    }

    @Test
    void anUnattendedLineAtATenthTakesTenBuildTimes() throws Exception
    {
        config("military", "[tanks]\ntankAssemblyTicks = 100\ntankFactoryUnattendedEfficiency = 0.1\n");
        sites(site("tank_factory", 1020, 1000, ""));
        // The hull is still assembling at 3998 ticks and parked at 3999, later than the 3399 of
        // the line with default efficiency.
        assertEquals("Assembling:{266287972414:4000L},Parked:{}", tanksAfter(3998));
        assertEquals("Assembling:{},Parked:{266287972414:1L}", tanksAfter(3999));
    }

    // ---- the factory report

    @Test
    void aMemberRightClickingOnTheFactorysPlotGetsItsReport() throws Exception
    {
        sites(site("tank_factory", 1020, 1000, ""));
        // A 7x7 plot with its corner at 1020,1000, so 1028 is outside it and 1022 inside.
        plan("{x:1020,y:64,z:1000,w:7,d:7}");
        // Dev joins team village_1 so he counts as a member. A use off the plot opens nothing,
        // while a use on the plot opens the report. After the tech is granted and a barrel placed
        // on the plot, 2995 ticks later the open report has refreshed by itself. Bob, in no team,
        // gets nothing.
        String out = run("/team add village_1", "/team join village_1 Dev", "/tp 1020 65 1000", "use 1028 65 1000", "screen",
                "use 1022 65 1000", "screen",
                "/vrtech grant battle_tanks 1 village_1", "/setblock 1022 65 1000 minecraft:barrel", "tick 2995", "screen", "key ESCAPE",
                "join Bob", "as Bob use 1020 65 1000", "as Bob screen");
        // Three pieces: before the first report, Dev's first report, and the refreshed report
        // followed by Bob's try.
        String[] screens = out.split("\\[screen] FactoryScreen");
        assertEquals(3, screens.length, out);
        assertTrue(screens[0].endsWith("1028, 65, 1000\n[screen] none\n[server] minecraft:air at 1022, 65, 1000\n"), "off its 7x7 plot: " + screens[0]);
        assertTrue(screens[1].contains("[screen] text Machinist Foreman - village_1") && screens[1].contains("[screen] text CREW")
                && screens[1].contains("[screen] text 25%") && screens[1].contains("[screen] text 0, room for 0"), screens[1]);
        // With the barrel in place the refreshed report shows 1, with room for 1728.
        assertTrue(screens[2].contains("[screen] text 1, room for 1728"), "refreshed by the cycle's push: " + screens[2]);
        assertTrue(out.contains("[Dev] Added Dev to team village_1"));
        assertTrue(screens[2].endsWith("[screen] none\n[server] Saved the world\n"), "Bob, of no faction, gets nothing: " + screens[2]);
    }

    // ---- factory heal

    @Test
    void aBareFactoryPlotGoesBackAndAStandingOneIsAdopted() throws Exception
    {
        // 9x9 tank factory plots marked built; %d fills in the X corner.
        String plot = "{x:%d,y:64,z:1000,w:9,d:9,prod:\"tank_factory\",key:\"vr_production:tank_factory\",built:1b}";
        plan(String.format(plot, 1020) + "," + String.format(plot, 980) + "," + String.format(plot, 960));
        List<String> lines = new ArrayList<>();
        // Stone fills X 978 to 981 and Y 65 to 67 on Z 1000, standing on the plot at 980. The plot
        // at 960 gets only a water block, and the plot at 1020 stays bare.
        for (int x = 978; x <= 981; x++) for (int y = 65; y <= 67; y++) lines.add("/setblock " + x + " " + y + " 1000 minecraft:stone");
        lines.add("/setblock 961 65 1001 minecraft:water");
        lines.add("tick 6000");
        run(lines.toArray(new String[0]));
        String plans = data("village_recruits_cityplans");
        // The bare plot is set back to unbuilt, while the other two stay built.
        assertTrue(plans.contains("{built:0b,d:9,key:\"vr_production:tank_factory\",prio:0,prod:\"tank_factory\",roadBuilt:0b,street:0,w:9,x:1020"), plans);
        assertTrue(plans.contains("{built:1b,d:9,key:\"vr_production:tank_factory\",prio:0,prod:\"tank_factory\",roadBuilt:0b,street:0,w:9,x:980"), plans);
        assertTrue(plans.contains("{built:1b,d:9,key:\"vr_production:tank_factory\",prio:0,prod:\"tank_factory\",roadBuilt:0b,street:0,w:9,x:960"), plans);
        String production = data("village_production");
        // Only the plot at 980 becomes a production site, anchored at its corner.
        assertTrue(production.contains("Anchor:{X:980,Y:64,Z:1000}") && !production.contains("X:1020") && !production.contains("X:960"), production);
    }

    // ---- the offline terrain photograph

    @Test
    void anOfflineVillageIsPhotographedUnderAHold() throws Exception
    {
        plan("{x:1024,y:64,z:1008,rcx:1024,rcy:64,rcz:1002,w:7,d:7}");
        // The plan is unbuilt and no player is near, so the village is photographed under a hold
        // ticket, which appears once across the two checks.
        String out = run("/setblock 1010 70 1005 minecraft:stone", "tick 100", "tickets", "tick 1200", "tickets");
        String terrain = data("village_recruits_terrain");
        assertTrue(out.contains("[server] ticket village_recruits_hold@"), out);
        assertEquals(1, out.split("ticket village_recruits_hold").length - 1, out);
        // the plan's bounds, 1000..1040 x 1000..1013, plus the margin of 16
        assertTrue(terrain.contains("minX:984") && terrain.contains("minZ:984") && terrain.contains("sizeX:73") && terrain.contains("sizeZ:46"), terrain);
        Matcher cells = Pattern.compile("cells:\\[I;([^]]*)]").matcher(terrain);
        assertTrue(cells.find());
        String[] c = cells.group(1).split(",");
        // Cells run row by row: (1005 - 984) × 73 + (1010 - 984) = 21 × 73 + 26 = 1559 is the cell
        // of the stone at 1010,70,1005.
        int at = (1005 - 984) * 73 + (1010 - 984);
        // The low 16 bits of a cell give the height: 70 on top of the stone, and 64 for plain
        // ground at the corner 984,984.
        assertEquals(70, Integer.parseInt(c[at].strip()) & 0xFFFF);
        assertEquals(64, Integer.parseInt(c[0].strip()) & 0xFFFF);

        // The taken value of the saved photograph, to compare after another run.
        String taken = terrain.replaceAll("(?s).*taken:(\\d+)L.*", "$1");
        // In a new run the saved photograph is loaded, so no hold ticket is made and taken is
        // unchanged.
        assertFalse(run("tick 200", "tickets").contains("ticket village_recruits_hold"), "the saved photograph is loaded first");
        assertEquals(taken, data("village_recruits_terrain").replaceAll("(?s).*taken:(\\d+)L.*", "$1"));
    }

    @Test
    void aFinishedOrVisitedVillageHoldsNothing() throws Exception
    {
        // A built plot leaves nothing to photograph. In the second run the plot is unbuilt, but
        // Dev stands at the centre.
        plan("{x:1024,y:64,z:1008,w:7,d:7,built:1b}");
        assertFalse(run("tick 100", "tickets").contains("ticket village_recruits_hold"));
        plan("{x:1024,y:64,z:1008,w:7,d:7}");
        assertFalse(run("/tp 1000 65 1000", "tick 100", "tickets").contains("ticket village_recruits_hold"));
    }

    // ---- spawns

    @Test
    void hostileMobsStayOutOfTheVillage() throws Exception
    {
        // spawn tries a natural spawn, which the village filters, while /summon places the mob
        // directly. Zombies in the village are refused, one 100 blocks out is allowed, and cows
        // and bats are allowed. The summoned zombie stays while the village is unvisited and is
        // gone once Dev arrives.
        String out = run("spawn minecraft:zombie 1005 65 1005", "spawn minecraft:zombie 1100 65 1000",
                "spawn minecraft:cow 1005 65 1005", "spawn minecraft:bat 1005 65 1005",
                "/summon minecraft:zombie 1010 65 1000", "tick 100", "entities minecraft:zombie",
                "/tp 1000 65 1000", "tick 100", "entities minecraft:zombie");
        assertTrue(out.contains("[server] Spawn of minecraft:zombie at 1005, 65, 1005 refused"), out);
        assertTrue(out.contains("[server] Spawned minecraft:zombie at 1100, 65, 1000"));
        assertTrue(out.contains("[server] Spawned minecraft:cow at 1005, 65, 1005"));
        assertTrue(out.contains("[server] Spawned minecraft:bat at 1005, 65, 1005"));
        // Splits the transcript at the teleport into before and after the visit.
        String[] lists = out.split("Teleported Dev");
        assertTrue(lists[0].contains("[server] minecraft:zombie at 1010, 65, 1000"));
        assertFalse(lists[1].contains("[server] minecraft:zombie at 1010, 65, 1000"), out);

        // A zombie summoned after Dev is already there stays, so the purge happens only on
        // arrival.
        out = run("/tp 1000 65 1000", "/summon minecraft:zombie 1010 65 1000", "tick 200", "entities minecraft:zombie");
        assertTrue(out.contains("[server] minecraft:zombie at 1010, 65, 1000"), "purged once: " + out);

        // With mobSpawnBlockAmbient on, bats are refused too.
        config("general", "[mobs]\nmobSpawnBlockAmbient = true\n");
        assertTrue(run("spawn minecraft:bat 1005 65 1005").contains("Spawn of minecraft:bat at 1005, 65, 1005 refused"));
    }

    // ---- trapdoors

    @Test
    void theWorksTrapdoorsAreLockedToNonOps() throws Exception
    {
        // A forge anchored at 100,100. The trapdoor at 101,101 counts as one of the works, and the
        // one at 110,110 does not.
        sites(site("forge", 100, 100, ""));
        String[] lines = {"/setblock 101 65 101 minecraft:oak_trapdoor", "/setblock 110 65 110 minecraft:oak_trapdoor", "join Bob",
                "as Bob use 101 65 101", "as Bob use 110 65 110", "use 101 65 101"};
        String out = run(lines);
        // Bob's use leaves the works trapdoor shut while the other one opens, and Dev's use opens
        // the works trapdoor.
        assertTrue(out.contains("[server] minecraft:oak_trapdoor[open=false] at 101, 65, 101"), out);
        assertTrue(out.contains("[server] minecraft:oak_trapdoor[open=true] at 110, 65, 110"));
        assertTrue(out.contains("[server] minecraft:oak_trapdoor[open=true] at 101, 65, 101"));

        // Turns villageTrapdoorsLocked off, then deletes and rewrites the production store so the
        // site is set up afresh for the new run.
        config("economy", "[population]\nvillageTrapdoorsLocked = false\n");
        Files.delete(world.resolve("data/village_production.snbt"));
        sites(site("forge", 100, 100, ""));
        assertTrue(run("/setblock 101 65 101 minecraft:oak_trapdoor", "join Bob", "as Bob use 101 65 101")
                .contains("[server] minecraft:oak_trapdoor[open=true] at 101, 65, 101"));
    }

    // ---- villagers

    @Test
    void villagersGrowAndGetTheirBread() throws Exception
    {
        // A villager at Age -2000 and one at Age 6000. The first is expected to reach age 0 within
        // 199 ticks, and both to hold bread, a one-digit count, after 2400 more.
        String out = run("/summon minecraft:villager 5 65 5 {Age:-2000}", "/summon minecraft:villager 6 65 5 {Age:6000}",
                "tick 199", "entities minecraft:villager", "tick 2400", "entities minecraft:villager");
        String[] lists = out.split("\\[server] minecraft:villager at 5, 65, 5 ");
        assertTrue(lists[1].startsWith("age 0 inventory"), out);
        assertTrue(lists[2].matches("(?s)age 0 inventory \\[\\d minecraft:bread].*6, 65, 5 age 6000 inventory \\[\\d minecraft:bread].*"), out);

        // With farmer food off and base food capped at 1, a new villager ends with exactly 1
        // bread, at age 0.
        config("economy", "[population]\nfarmerFoodEnabled = false\nvillagerBaseFoodUpTo = 1\n");
        out = run("/summon minecraft:villager 6 65 5 {Age:6000}", "tick 2600", "entities minecraft:villager");
        assertTrue(out.contains("[server] minecraft:villager at 6, 65, 5 age 0 inventory [1 minecraft:bread]"), out);

        // The economy file now holds only villagerBaseFoodEnabled = false. The villager then keeps
        // age 6000 and gets no bread.
        config("economy", "[population]\nvillagerBaseFoodEnabled = false\n");
        out = run("/summon minecraft:villager 6 65 5 {Age:6000}", "tick 2600", "entities minecraft:villager");
        assertTrue(out.contains("[server] minecraft:villager at 6, 65, 5 age 6000 inventory []"), out);
    }
}
