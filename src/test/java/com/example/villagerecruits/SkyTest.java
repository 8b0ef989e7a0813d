/*
 * Runs the sky features end to end through Console.run. Each test writes village_factions, plus
 * village_sky for a sky village, and a sky.toml with short timings. It then runs console lines and
 * checks chat, entity and block reports and the saved .snbt files. sky() and ground() both go
 * through factions(), which rewrites the faction file and the config, so calling ground() after
 * sky() replaces the sky village in the same world. A test that writes sky.toml itself keeps only
 * its own keys.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /vrsky, sky islands, the hangar, launch markers, landing pads, service stations and air convoys, through the console. */
class SkyTest
{
    /**
     * A fresh folder for each test; the config sits in it beside the world.
     */
    @TempDir
    Path dir;

    /**
     * Set by factions(), or directly by the tests that write no faction file.
     */
    private Path world;

    /** S: village_1's sky centre at 0,150,0 and a ground centre at 0,64,-400, with iron, gold and wood. */
    private void sky() throws Exception
    {
        // The sky centre 0,150,0 and the ground centre 0,64,-400 lie 400 blocks apart, the span
        // the convoy tests fly.
        factions("{Id:\"village_1\",Center:{X:0,Y:150,Z:0},AdditionalCenters:[{X:0,Y:64,Z:-400}],"
                + "Ores:{iron_ingot:200,gold_ingot:20},Materials:{WOOD:200}}");
        // One entry in SkyCenters; with it the status test reports a sky village at 0,150,0.
        Console.write(world.resolve("data/village_sky.snbt"), "{SkyCenters:[L;0L]}");
    }

    /** G: village_1 alone at 0,64,0 (or elsewhere), Aeronautics I. */
    private void ground(String center) throws Exception
    {
        // Aeronautics level 1 only: enough to commission an aircraft, not enough for a wing.
        factions("{Id:\"village_1\",Center:{" + center + "},TechLevels:{aeronautics:1},Ores:{iron_ingot:200,gold_ingot:20}}");
    }

    private void factions(String faction) throws Exception
    {
        world = dir.resolve("world");
        // Overwritten on every call, so a later factions() replaces the earlier faction.
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:[" + faction + "]}");
        // An aircraft takes 40 ticks to build here, so the 60- and 100-tick waits below cover it.
        Console.write(dir.resolve("config/village_recruits/sky.toml"),
                "[sky]\naircraftBuildTicks = 40\nironIntervalTicks = 20\nserviceDwellTicks = 20\n");
    }

    /**
     * Each call is a separate run over the same world folder.
     */
    private String run(String... lines) throws Exception { return Console.run(world, lines); }

    private String saved(String name) throws Exception { return Files.readString(world.resolve("data/" + name + ".snbt")); }

    // ---- jobs

    @Test
    void statusShowsTheSkyVillagesNearby() throws Exception
    {
        sky();
        String out = run("tick 20", "/vrsky");
        assertTrue(out.contains("9/9 airframes") && out.contains("1 sky village(s)")
                && out.contains("[Dev] sky village at 0, 150, 0 of village_1"), out);
        // Rewriting to a ground-only village removes the sky village from the same world.
        ground("X:0,Y:64,Z:0");
        assertTrue(run("/vrsky").contains("no sky village within 256"));
    }

    @Test
    void anOldRampLeftStandingUnderTheIslandIsTakenDown() throws Exception
    {
        sky();
        // A block at 60,100,0, below the island at y 150, is gone within 20 ticks; use reports
        // what is left there.
        String out = run("/setblock 60 100 0 minecraft:cobblestone", "tick 20", "use 60 100 0");
        assertTrue(out.contains("[server] minecraft:air at 60, 100, 0"), out);
    }

    @Test
    void skyVillageGetsAeronauticsIronAndBuildsACargoAirship() throws Exception
    {
        sky();
        // 60 ticks cover the 40-tick build, so one cargo airship is finished.
        String out = run("tick 60", "/vrtech show", "/vrsky status");
        assertTrue(out.contains("[Dev]   aeronautics II") && out.contains("[Dev]   battle_medics I"), out);
        assertTrue(out.contains("    cargo_airship x1") && out.contains("  iron: "), out);
    }

    @Test
    void raiseFoundsANewFactionsSkyVillageAwayFromSpawn() throws Exception
    {
        // No faction file: raise founds the faction itself.
        world = dir.resolve("world");
        // Dev raises at his start point, then 400 and 1000 blocks out; only the two away from
        // spawn found villages, the first as village_1 and the next as village_2.
        String out = run("/vrsky raise", "tick 2", "/vrsky status", "/tp 400 65 0", "/vrsky raise", "tick 2", "/vrsky status",
                "/tp 1000 65 0", "/vrsky raise", "tick 2", "/vrsky status", "join Bob", "as Bob /vrsky raise");
        assertTrue(out.contains("feature ON, 0 sky village(s)") && out.contains("[Dev] sky village at 400, 145, 0 of village_1")
                && out.contains("[Dev] sky village at 1000, 145, 0 of village_2"), out);
        // Bob's raise is rejected by the command parser.
        assertTrue(out.contains("[Bob] Incorrect argument for command"), out);
    }

    @Test
    void wingNeedsAeronauticsTwo() throws Exception
    {
        ground("X:0,Y:64,Z:0");
        // The level 1 from ground() is not enough.
        assertTrue(run("/vrsky wing").contains("not at Aeronautics level 2"));
        String out = run("/vrtech grant aeronautics 2", "/vrsky wing", "/vrsky wing");
        assertTrue(out.contains("1 bomber + 1 interceptor added to village_1"), out);
        // Two wing calls, each adding one bomber and one interceptor, give the counts 2 and 2.
        assertTrue(saved("village_sky").contains("HangarCount:[I;2,2],HangarCraft:[I;7,8]"), saved("village_sky"));
    }

    @Test
    void commissionedAirshipWaitsGlowingForItsBuyer() throws Exception
    {
        ground("X:0,Y:64,Z:0");
        // From 200,65,0 a second airship is refused while the first is building, a zeppelin is
        // unknown, and Bob is not the leader.
        String out = run("/tp 200 65 0", "join Bob", "console /tp Bob 200 65 0", "/vrsky commission airship",
                "/vrsky commission airship", "/vrsky commission zeppelin", "as Bob /vrsky commission airship", "tick 100", "entities immersive_aircraft:airship",
                "/tp 4 65 0", "tick 5", "entities immersive_aircraft:airship");
        assertTrue(out.contains("[Dev] §b[hangar] §fcommissioned a airship") && out.contains("slipway is busy")
                && out.contains("[Dev] Unknown airframe") && out.contains("[Bob] Only village_1's leader"), out);
        // After 100 ticks, past the 40-tick build, the airship waits at 4,65,0.
        assertTrue(out.contains("is finished and waiting at 4, 65, 0"), out);
        // It glows while its buyer is away; 5 ticks after Dev moves to it, it is reported without
        // glowing.
        assertTrue(out.contains("immersive_aircraft:airship at 4, 66, 0 glowing") && out.contains("immersive_aircraft:airship at 4, 66, 0\n"), out);
        // 200 - 168 = 32 iron for the one airship built.
        assertTrue(saved("village_factions").contains("iron_ingot:168"), saved("village_factions"));
    }

    @Test
    void launchMarkersRegisterAreTakenBackWhileSwitchedOffAndKeepTheirHeading() throws Exception
    {
        ground("X:0,Y:64,Z:0");
        // With key 2, using the top of 3,64,3 places a marker at 3,65,3; one is also set by
        // command at 5,65,5 and used with key 1.
        String out = run("/give Dev village_recruits:launch_marker 2", "key 2", "use 3 64 3",
                "/setblock 5 65 5 village_recruits:launch_marker", "tick 2", "key 1", "use 5 65 5", "use 3 65 3");
        // Using the marker set by command takes it down to air; the placed one keeps facing south.
        assertTrue(out.contains("facing §fsouth") && out.contains("[server] minecraft:air at 5, 65, 5")
                && out.contains("launch_marker[facing=SOUTH] at 3, 65, 3"), out);
        Console.write(dir.resolve("config/village_recruits/sky.toml"), "[sky]\nlaunchMarkersEnabled = false\n");
        out = run("key 1", "use 3 65 3", "key 2", "use 7 64 7");
        // While switched off, using a marker takes it back, and a new one is not placed.
        assertTrue(out.contains("[server] minecraft:air at 3, 65, 3") && out.contains("the marker was not placed"), out);
        // An empty [sky] section turns markers back on.
        Console.write(dir.resolve("config/village_recruits/sky.toml"), "[sky]\n");
        out = run("/vrsky launch", "/vrsky launch clear", "/vrsky launch");
        // Both points stay listed, 3,65,3 with its south heading though its block is gone, until
        // clear retires both.
        assertTrue(out.contains("launch points: §f2") && out.contains("3, 65, 3 §7facing south") && out.contains("retired 2")
                && out.contains("launch: none"), out);
    }

    @Test
    void landingPadsRegisterOnlyUnderOpenSkyAndOnlyForceClearsAVillagesPad() throws Exception
    {
        ground("X:0,Y:64,Z:0");
        // Stone at 6,68,6 roofs the spot above 6,64,6, and the pad set by command at 200,65,0
        // belongs to no village.
        String out = run("/give Dev village_recruits:landing_pad 2", "key 2", "use 2 64 2", "/setblock 6 68 6 stone", "use 6 64 6",
                "/setblock 200 65 0 village_recruits:landing_pad", "tick 2", "/vrsky pads", "/vrsky pad clear",
                "/vrsky pad clear force", "/vrsky pad clear");
        assertTrue(out.contains("registered at 2, 65, 2") && out.contains("no open sky here"), out);
        assertTrue(out.contains("[Dev] [pads] 200, 65, 0  ORPHAN"), out);
        // Plain clear refuses a village's pad, force clears it, and the last clear finds none
        // within 16.
        assertTrue(out.contains("belongs to village_1's aerodrome") && out.contains("Cleared the landing pad at 2, 65, 2")
                && out.contains("No landing pad within 16"), out);
    }

    @Test
    void playerOpensRunsAndClosesAServiceStation() throws Exception
    {
        // The village centre at 0,64,-400 lies away from the station site at 0,64,4.
        ground("X:0,Y:64,Z:-400");
        // One minute is 1200 ticks at 20 per second, the final tick count of this run.
        Console.write(dir.resolve("config/village_recruits/sky.toml"), "[sky]\nserviceMarkerMinutes = 1\n");
        String out = run("/vrsky marker", "/vrsky marker", "key 2", "use 0 64 4", "/vrsky station fee emeralds 12",
                "/vrsky station fee goods 80", "/vrsky stations", "join Bob", "as Bob /vrsky stations",
                "sneak on", "use 0 64 4", "sneak off", "use 0 64 4", "sneak on", "use 3 64 3", "/vrsky stations", "/vrsky pads", "tick 1200");
        assertTrue(out.contains("You already have a Service Marker") && out.contains("Service station open at 0, 65, 4, charging 5 emeralds")
                && out.contains("No chest connected yet"), out);
        // A goods fee of 80 is above the 25% this server allows.
        assertTrue(out.contains("now charges 12 emeralds") && out.contains("The most this server allows is 25%")
                && out.contains("[Dev] [station] 0, 65, 4: 12 emeralds") && out.contains("[Bob] [station] you have no service stations"), out);
        // Closing the station also clears its landing pad.
        assertTrue(out.contains("Station closed.") && out.contains("Landing pad cleared at 0, 65, 4 (its station closed with it).")
                && out.contains("[Dev] [station] you have no service stations") && out.contains("no landing pad within 256"), out);
        // The 1200 ticks use up the one-minute marker.
        assertTrue(out.contains("Your borrowed Service Marker has expired"), out);
    }

    @Test
    void lowFuelConvoyBuysCoalAtAPlayersStationAndLands() throws Exception
    {
        sky();
        // The station at 0,65,-200 lies midway along the 400-block route; its chest at 2,65,-200
        // holds 64 coal blocks.
        String out = run("tick 20", "/vrsky marker", "key 2", "use 0 64 -200", "/setblock 2 65 -200 chest",
                "/item replace block 2 65 -200 container.0 with coal_block 64", "/vrsky convoy lowfuel", "/vrsky flights",
                "tick 120", "/vrsky flights", "/vrsky stations", "entities");
        assertTrue(out.contains("LOW ON FUEL: village_1's aviation reserve emptied") && out.contains("station 0, 65, -200: on its way"), out);
        // 56 of the 64 blocks are bought for 5 emeralds, the default fee seen in the service test.
        assertTrue(out.contains("[Dev] [station] Sold 56 coal block(s) to village_1 for 5 emeralds.")
                && out.contains("1 sale(s), 5 paid, 56 block(s) sold"), out);
        // After buying, the convoy lands at the ground centre 0,65,-400.
        assertTrue(out.contains("no air convoy is in the air") && out.contains("cargo_airship at 0, 65, -400"), out);
        ground("X:0,Y:64,Z:0");
        // A lone ground village has no far village to fly to.
        assertTrue(run("/vrsky convoy").contains("has no other village far enough"));
    }

    @Test
    void robbingAFuellingConvoyRestartsItsDwellAndItsFactionMayOnlyLook() throws Exception
    {
        sky();
        // A 400-tick dwell; the short timings from factions() are dropped.
        Console.write(dir.resolve("config/village_recruits/sky.toml"), "[sky]\nserviceDwellTicks = 400\n");
        // Carl is on team village_1; Bob is on no team and strikes a recruit after 60 ticks.
        String out = run("tick 20", "/vrsky marker", "key 2", "use 0 64 -200", "/setblock 2 65 -200 chest",
                "/item replace block 2 65 -200 container.0 with coal_block 64", "join Bob", "join Carl", "/team add village_1",
                "/team join village_1 Carl", "/vrsky convoy lowfuel", "tick 60", "/damage @e[type=recruits:recruit] 1 by Bob",
                "as Carl interact 0 66 -200", "tick 392", "/vrsky flights");
        assertTrue(out.contains("[Bob] You robbed a village_1 convoy.") && out.contains("[Carl] [convoy] Your faction's cargo. You may look; nothing may be taken out."), out);
        // The 392 ticks after the robbery fall short of the 400-tick dwell, so a dwell restarted
        // at the robbery still reads fuelling.
        assertTrue(out.contains("station 0, 65, -200: fuelling"), out);
    }

    @Test
    void ownBombsSpareTheirFaction() throws Exception
    {
        world = dir.resolve("world");
        // The int array [I;1,2,3,4] is the UUID 00000001-0000-0002-0000-000300000004, so only the
        // first recruit joins village_1.
        String out = run("/team add village_1", "/summon recruits:recruit 1 65 1 {UUID:[I;1,2,3,4]}", "/summon recruits:recruit 2 65 1",
                "/team join village_1 00000001-0000-0002-0000-000300000004",
                "/summon immersive_aircraft:tiny_tnt 1 65 2 {ForgeData:{vr_bomb_faction:\"village_1\"}}", "tick 25", "entities recruits:recruit");
        // The team member keeps its full 20 health; the other drops to 14.
        assertTrue(out.contains("recruits:recruit at 1, 65, 1 health 20.0 team village_1") && out.contains("recruits:recruit at 2, 65, 1 health 14.0"), out);
    }

    @Test
    void hangarNeedsAircraftResearchAndAPlan() throws Exception
    {
        ground("X:0,Y:64,Z:0");
        // Without a city plan, hangar refuses; after a tech reset the refusal names the Aircraft
        // research instead.
        String out = run("/vrsky hangar", "/vrtech reset", "/vrsky hangar");
        assertTrue(out.contains("has no city plan yet") && out.contains("village_1 has not researched Aircraft."), out);
    }

    // ---- rules

    @Test
    void ownFactionFillsUpFreeAndAConvoyWithNothingSpareIsNotSent() throws Exception
    {
        sky();
        // Dev joins village_1's team, so his station fuels his own faction for free.
        String out = run("/team add village_1", "/team join village_1 Dev", "tick 20", "/vrsky marker", "key 2", "use 0 64 -200",
                "/setblock 2 65 -200 chest", "/item replace block 2 65 -200 container.0 with coal_block 64",
                "/vrsky convoy lowfuel", "tick 120");
        assertTrue(out.contains("to village_1 for free (your own faction)"), out);
        // The same centres with no ores or materials leave nothing to load.
        factions("{Id:\"village_1\",Center:{X:0,Y:150,Z:0},AdditionalCenters:[{X:0,Y:64,Z:-400}]}");
        assertTrue(run("tick 20", "/vrsky convoy").contains("could not load a convoy at 0, 150, 0"));
    }
}
