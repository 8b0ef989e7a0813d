/*
 * Each test writes a layout of two factions, plus config TOML files under the temporary directory,
 * then runs console lines and checks the chat, boss bar, outline, screen and entity-data text
 * printed back. Some tests then point world at a second folder and run again. The config files sit
 * outside both worlds, so settings written before the second run apply to it. A summoned entity's
 * UUID int array [I;0,0,0,n] lines up with uuid(n), which lets the commands target entities by
 * UUID.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sieges, sides, combat outlines, fog of war, medics, the NameDex and village leaders, through the console. */
class BattleTest
{
    @TempDir
    Path dir;

    /**
     * Reassigned to world2 in some tests to rerun the same lines in a separate save under the same
     * directory.
     */
    private Path world;

    /** village_1 at 0,0 with a second centre at 0,150; village_2 at 300,0. */
    @BeforeEach
    void world() throws Exception
    {
        world = dir.resolve("world");
        factions("");
    }

    /**
     * The argument is spliced into village_1's entry after AdditionalCenters, so it must be empty
     * or start with a comma.
     */
    private void factions(String village1) throws Exception
    {
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:[{Id:\"village_1\",Center:{X:0,Y:64,Z:0},"
                + "AdditionalCenters:[{X:0,Y:64,Z:150}]" + village1 + "},{Id:\"village_2\",Center:{X:300,Y:64,Z:0}}]}");
    }

    private void military(String toml) throws Exception
    {
        // Written under dir rather than world, so it holds for every world a test runs.
        Console.write(dir.resolve("config/village_recruits/military.toml"), toml);
    }

    private String run(String... lines) throws Exception { return Console.run(world, lines); }

    /**
     * Zero-pads n to the 12-digit last group, so uuid(3) is 00000000-0000-0000-0000-000000000003.
     */
    private static String uuid(int n) { return String.format("00000000-0000-0000-0000-%012d", n); }

    /** A recruit with a UUID of its own, a name and Forge data. */
    private static String recruit(int id, String xyz, String name, String forgeData)
    {
        return "/summon recruits:recruit " + xyz + " {UUID:[I;0,0,0," + id + "],CustomName:'\"" + name + "\"',ForgeData:{" + forgeData + "}}";
    }

    // ---- sieges and sides

    private static final String RAIDER = "/summon recruits:recruit %d 64 0 {UUID:[I;0,0,0,%d],ForgeData:{VillageFactionID:\"village_2\",VR_Attacker:1b}}";
    /**
     * A village_1 leader with UUID 3, close to the raiders' spawn points.
     */
    private static final String GUARD = recruit(3, "3 64 0", "Guard", "VillageFactionID:\"village_1\",VR_VillageLeader:1b");

    @Test
    void raidersBesiegingAVillageShowABarUntilTheyAreBeaten() throws Exception
    {
        // Dev joins the village_1 team, two village_2 attackers and the guard appear, then both
        // attackers are killed and time passes so the siege can end.
        String out = run("/team add village_1", "/team join village_1", String.format(RAIDER, 10, 1), String.format(RAIDER, 11, 2), GUARD,
                "tick 80", "/kill " + uuid(1), "/kill " + uuid(2), "tick 160", "/vrcontracts standing");
        // Two attackers and two defenders are shown while the siege runs.
        assertTrue(out.contains("[Dev] [bossbar] Siege — village_2 2  vs  2 village_1\n"), out);
        assertTrue(out.contains("[Dev] [bossbar] gone: Siege — village_2 2  vs  2 village_1\n[Dev] No faction has an opinion"), out);

        // In a fresh world, a village_2 recruit without VR_Attacker starts no siege.
        world = dir.resolve("world2");
        factions("");
        assertFalse(run("/team add village_1", "/team join village_1", recruit(1, "10 64 0", "Visitor", "VillageFactionID:\"village_2\""),
                GUARD, "tick 80").contains("[bossbar]"));
    }

    @Test
    void aPlayerWhoHitsARaiderFightsForTheVillageAndIsRemembered() throws Exception
    {
        // Dev hits raider 1, then the guard, then kills both raiders, checks standing and hits the
        // guard once more after the fight.
        String out = run(String.format(RAIDER, 10, 1), String.format(RAIDER, 11, 2), GUARD, "tick 40",
                "/damage " + uuid(1) + " 1 minecraft:player_attack by Dev", "tick 40", "/damage " + uuid(3) + " 1 minecraft:player_attack by Dev",
                "/kill " + uuid(1), "/kill " + uuid(2), "tick 160", "/vrcontracts standing", "/damage " + uuid(3) + " 1 minecraft:player_attack by Dev");
        assertTrue(out.contains("[Dev] You have joined the fight on the side of village_1. Your blows no longer harm them, and village_2 will come for you."), out);
        assertTrue(out.contains("[Dev] [bossbar] Siege — village_2 2  vs  1 village_1"), out);
        // The mid-fight hit on the guard is blocked because Dev now fights on village_1's side.
        assertTrue(out.contains("[Dev] Target either cannot take damage or the damage was blocked"), out);
        // Standing after the siege puts village_1 at 10, Neutral.
        assertTrue(out.contains("[Dev] village_1 will remember that you fought for them.\n[Dev] Your standing:\n[Dev]   village_1: 10 (Neutral)"), out);
        // The final hit lands, so the protection ends with the fight.
        assertTrue(out.endsWith("[Dev] Applied 1.0 damage to Guard\n[server] Saved the world\n"), out);
    }

    @Test
    void civiliansCommitOnTheThirdStrikeCommitmentsLapseAndFarHitsCommitNothing() throws Exception
    {
        // Any side commitment lapses after 100 ticks.
        military("[battles]\nsideCommitmentTimeoutTicks = 100\n");
        // Three village_2 villagers with UUIDs 4, 5 and 6, spawned near the fight.
        String villager = "/summon minecraft:villager %d 64 5 {UUID:[I;0,0,0,%d],ForgeData:{VillageFactionID:\"village_2\"}}";
        String hit = "/damage %s 1 minecraft:player_attack by Dev";
        // Dev hits Far, the village_2 leader standing at village_2's centre, then each villager in
        // turn and the guard; after 200 ticks, longer than the timeout, he hits the guard again.
        String out = run(String.format(RAIDER, 10, 1), GUARD, String.format(villager, 5, 4), String.format(villager, 6, 5), String.format(villager, 7, 6),
                recruit(7, "300 64 0", "Far", "VillageFactionID:\"village_2\",VR_VillageLeader:1b"), "tick 40", String.format(hit, uuid(7)),
                String.format(hit, uuid(4)), String.format(hit, uuid(5)), String.format(hit, uuid(6)), String.format(hit, uuid(3)),
                "tick 200", String.format(hit, uuid(3)));
        // Far and the first two villagers are hit without effect; the join message comes with the
        // third villager hit.
        assertTrue(out.contains("[Dev] Applied 1.0 damage to Far\n[Dev] Applied 1.0 damage to minecraft:villager\n[Dev] Applied 1.0 damage to minecraft:villager\n"
                + "[Dev] You have joined the fight on the side of village_1."), out);
        assertTrue(out.contains("[Dev] Target either cannot take damage or the damage was blocked"), out);
        // Once the commitment has lapsed, the guard takes the hit.
        assertTrue(out.endsWith("[Dev] Applied 1.0 damage to Guard\n[server] Saved the world\n"), out);
    }

    // ---- outlines

    @Test
    void fightersGlowInTheirAllegianceColoursUntilTheFightEnds() throws Exception
    {
        // village_1 and village_2 are made enemies. Mine is placed beside Dev, Foe is a village_2
        // leader, and Loner has no faction; Foe damages Mine, and outlines are read both during
        // the fight and 240 ticks later.
        String[] fight = {"/recruits admin diplomacyManager setRelations village_1 village_2 ENEMY",
                "/team add village_1", "/team join village_1",
                "/summon recruits:recruit 3 64 0 {CustomName:'\"Mine\"'}", "interact 3 64 0",
                recruit(9, "6 64 0", "Foe", "VillageFactionID:\"village_2\",VR_VillageLeader:1b"),
                "/summon recruits:recruit 6 64 4 {CustomName:'\"Loner\"'}",
                "/damage @e[name=Mine] 1 minecraft:mob_attack by " + uuid(9), "tick 40", "outlines", "tick 240", "outlines"};
        String out = run(fight);
        // Mine, Foe and Loner each get a different colour.
        assertTrue(out.contains("[outline] Mine 4C8CFF\n[outline] Foe FF3B30\n[outline] Loner FFFFFF\n"), out);
        // Four parts mean exactly three outline lines in all, so the second read after 240 ticks
        // shows none.
        assertTrue(out.split("\\[outline]").length == 4, out);

        // With combatHighlight off in the second world, the same fight draws no outlines.
        military("[battles]\ncombatHighlight = false\n");
        world = dir.resolve("world2");
        factions("");
        assertFalse(run(fight).contains("[outline]"));
    }

    // ---- fog of war

    @Test
    void fogRecordsTheCentresDevSeesAndGrandfathersTheRest() throws Exception
    {
        // A guard near the capital, then Dev moves close to the second centre at 0,150.
        String[] walk = {recruit(1, "10 64 0", "Guard", "VillageFactionID:\"village_1\""), "tick 80", "/tp Dev 0 64 140", "tick 40"};
        run(walk);
        String fog = Files.readString(world.resolve("data/village_fog.snbt"));
        // The capital is recorded as seen at tick 80 with one recruit.
        assertTrue(fog.contains("{Capital:1b,Faction:\"village_1\",Key:0L,LastSeen:80L,Recruits:1,X:0,Y:64,Z:0}"), fog);
        // The second centre is recorded at tick 120, 80 + 40, with no recruits seen.
        assertTrue(fog.contains("{Capital:0b,Faction:\"village_1\",Key:9L,LastSeen:120L,Recruits:0,X:0,Y:64,Z:150}"), fog);
        assertFalse(fog.contains("X:300"), fog);
        // Three grandfathered keys, as many as the save has centres, although village_2's centre
        // at X 300 was never seen.
        assertTrue(fog.contains("GrandfatherDone:1b,Grandfathered:[L;0L,77309411328L,9L]"), fog);

        // With fog turned off, the second world never writes a fog file.
        Console.write(dir.resolve("config/village_recruits/politics.toml"), "[fog]\nfogEnabled = false\n");
        world = dir.resolve("world2");
        factions("");
        run(walk);
        assertFalse(Files.exists(world.resolve("data/village_fog.snbt")));
    }

    // ---- medics

    @Test
    void combatMedicMarksHimselfAndHealsTheWounded() throws Exception
    {
        // Every eligible soldier is picked, one medic for every 2 soldiers.
        military("[medics]\ntechCombatMedicChance = 1.0\ntechCombatMedicPerSoldiers = 2\n");
        factions(",TechLevels:{combat_medics:1},ArmyGroup:\"" + uuid(99) + "\",Recruits:[\"" + uuid(1) + "\",\"" + uuid(2) + "\"]");
        // The leader Chief stands apart, Ada is at full health and Bo starts at 4 health.
        String[] lines = {recruit(3, "20 64 20", "Chief", "VillageFactionID:\"village_1\",VR_VillageLeader:1b"),
                recruit(1, "5 64 0", "Ada", "VillageFactionID:\"village_1\""),
                "/summon recruits:recruit 7 64 0 {UUID:[I;0,0,0,2],CustomName:'\"Bo\"',Health:4f,ForgeData:{VillageFactionID:\"village_1\"}}",
                "tick 60", "/data get entity " + uuid(1), "/data get entity " + uuid(2)};
        String out = run(lines);
        assertTrue(out.contains("[Dev] ✚ Ada has the following entity data"), out);
        // After 60 ticks Bo has gone from 4 to 7 health.
        assertTrue(out.contains("[Dev] Bo has the following entity data: {CustomName:'{\"text\":\"Bo\"}',ForgeData:{VillageFactionID:\"village_1\"},Health:7.0f"), out);

        // The second world's village_1 lacks the tech, so no medic mark appears.
        world = dir.resolve("world2");
        factions("");
        assertFalse(run(lines).contains("✚"));
    }

    @Test
    void battleMedicEliteHealsThreeTimesThenRecoversAndLosesHisMarkWithTheTech() throws Exception
    {
        // Heals any friend below full health, with 100 ticks between heals.
        military("[medics]\ntechBattleMedicHealBelow = 1.0\ntechBattleMedicCooldownTicks = 100\n");
        factions(",TechLevels:{battle_medics:1}");
        // An elite medic of village_1 and an unaffiliated recruit at 1 health beside him.
        String out = run(recruit(1, "0 64 0", "Medic", "VillageFactionID:\"village_1\",VR_Elite:1b"),
                "/summon recruits:recruit 1.5 64 0 {UUID:[I;0,0,0,2],Health:1f}", "tick 80", "/data get entity " + uuid(1),
                "/data get entity " + uuid(2), "tick 100", "/data get entity " + uuid(2),
                "/vrtech grant battle_medics 0 village_1", "/data get entity " + uuid(1));
        assertTrue(out.contains("[Dev] §c✚ Medic has the following entity data"), out);
        // The patient has 19 health after 80 ticks and 20 after 100 more.
        assertTrue(out.contains("Health:19.0f") && out.contains("Health:20.0f,Pos:[1.5d"), out);
        // Once battle_medics is set to 0, the medic's name loses its red mark.
        assertTrue(out.contains("[Dev] Medic has the following entity data"), out);
    }

    // ---- the NameDex

    @Test
    void killedAndHiredChampionsAreRecordedOnceAndShownOnTheWiki() throws Exception
    {
        // Two elites named Aldric are killed, then Nobody; Freya is recruited by interaction and
        // then kills the leader Elder Marrow; the wiki is opened and one entry is clicked.
        String out = run(recruit(7, "5 64 5", "Aldric the Bold", "VR_Elite:1b"), "/damage " + uuid(7) + " 100 minecraft:player_attack by Dev",
                recruit(8, "5 64 5", "Aldric the Bold", "VR_Elite:1b"), "/damage " + uuid(8) + " 100 minecraft:player_attack by Dev",
                recruit(6, "5 64 5", "Nobody", "VR_Elite:1b"), "/damage " + uuid(6) + " 100 minecraft:player_attack by Dev",
                recruit(5, "5 64 5", "Freya Ashdown", "VR_Elite:1b"), "interact 5 64 5",
                recruit(4, "7 64 5", "Elder Marrow", "VR_VillageLeader:1b"), "/damage " + uuid(4) + " 100 minecraft:mob_attack by " + uuid(5),
                "/vrwiki", "click 75 38", "screen");
        assertTrue(out.contains("[Dev] [Index] Champion recorded: Aldric the Bold (1/8)\n[Dev] Applied 100.0 damage to Aldric the Bold\n[Dev] Summoned"), out);
        assertTrue(out.contains("[Dev] [Index] Champion recorded: Freya Ashdown (2/8)"), out);
        assertTrue(out.contains("[Dev] [Index] Leader recorded: Elder Marrow (1/8)"), out);
        // The second Aldric and Nobody are never recorded, so the count stops at two champions.
        assertFalse(out.contains("(3/8)") || out.contains("Nobody ("), out);
        assertTrue(out.contains("[screen] text 2 / 8 found\n"), out);
        assertTrue(out.contains("[screen] text Aldric the Bold, ???, ???\n[screen] text ???, ???, Freya Ashdown\n"), out);
        // A second run on the same world still shows 2 of 8, so the records are kept in the save.
        assertTrue(run("/vrwiki", "click 75 38", "screen").contains("[screen] text 2 / 8 found\n"));
    }

    // ---- the map

    @Test
    void theMapOffersTeleportAndTheLeaderPanelOnlyOnOwnClaims() throws Exception
    {
        // Dev leads village_1, and each faction owns one claim.
        Console.write(world.resolve("data/recruits.snbt"), "{Factions:[{Id:\"village_1\",Leader:\"Dev\"},{Id:\"village_2\"}],"
                + "Claims:[{Owner:\"village_1\",X:0,Z:0},{Owner:\"village_2\",X:18,Z:0}]}");
        // The map is opened over Dev's own claim and the teleport is clicked, then the map is
        // opened again for the leader panel, and finally village_2's claim is clicked.
        String out = run("join Ann", "/tp Dev 10 64 10", "tick 40", "key M", "click 213 120", "screen", "click 215 124",
                "key M", "click 213 120", "click 215 136", "screen", "key ESCAPE", "key M", "click 285 120", "screen");
        assertTrue(out.contains("[screen] text Teleport to village\n[screen] text Village leader\n"), out);
        assertTrue(out.contains("[Dev] Teleported to the village at 0, 64, 0."), out);
        assertTrue(out.contains("[screen] LeaderPanelScreen"), out);
        // On village_2's claim both options are marked unavailable.
        assertTrue(out.contains("[screen] text Teleport to village (unavailable)\n[screen] text Village leader (unavailable)\n"), out);
    }

    // ---- village leaders and Navy Seals

    @Test
    void aVillageWithoutALeaderInvestsASoldierAndAgainWhenHeFalls() throws Exception
    {
        // Neither Ann nor Ben starts as leader; one recruit is read and killed, and then every
        // remaining one is read.
        String out = run(recruit(1, "5 64 0", "Ann", "VillageFactionID:\"village_1\""), recruit(2, "6 64 0", "Ben", "VillageFactionID:\"village_1\""),
                "tick 20", "/data get entity @e[type=recruits:recruit,limit=1]", "/kill @e[type=recruits:recruit,limit=1]",
                "tick 20", "/data get entity @e[type=recruits:recruit]");
        // Counts data lines that have the leader flag but neither original name in quotes; two are
        // expected, one before the death and one after.
        assertTrue(out.lines().filter(l -> l.contains("VR_VillageLeader:1b") && !l.contains("\"Ann\"") && !l.contains("\"Ben\"")).count() == 2, out);
    }

    @Test
    void navySealsSwimWithDolphinsGraceOnlyInWaterAndWithTheTech() throws Exception
    {
        factions(",TechLevels:{navy_seals:1}");
        // Wet stands in water with the tech, Dry stands on land, and Other is in water but belongs
        // to village_2, which lacks the tech.
        String out = run("/setblock 5 64 0 minecraft:water", recruit(1, "5 64 0", "Wet", "VillageFactionID:\"village_1\",VR_VillageLeader:1b"),
                recruit(2, "8 64 0", "Dry", "VillageFactionID:\"village_1\""), recruit(3, "5 64 0", "Other", "VillageFactionID:\"village_2\",VR_VillageLeader:1b"),
                "tick 2", "/data get entity " + uuid(1), "/data get entity " + uuid(2), "/data get entity " + uuid(3));
        assertTrue(out.contains("Wet has the following entity data: {ActiveEffects:[{Duration:"), out);
        assertTrue(out.contains("Id:\"minecraft:dolphins_grace\""), out);
        // Neither Dry nor Other has any active effect.
        assertFalse(out.contains("Dry has the following entity data: {Active") || out.contains("Other has the following entity data: {Active"), out);
    }
}
