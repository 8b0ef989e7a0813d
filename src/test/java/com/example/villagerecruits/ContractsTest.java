/*
 * Tests run console lines against a world with three factions: village_1 and village_2 marked
 * ENEMY in both directions, and the player faction kingdom, led by Dev, with Ann as a member.
 * politics.toml is written per test to switch features off or change timings. Output is split at
 * each ContractBoardScreen print so that every board view can be checked on its own, and the fixed
 * click coordinates press buttons on that screen. Later runs in one test check only what was
 * saved, such as standings and Dev's emeralds.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /vrcontracts, the Noble's board, standings, pardons, bounties and the board's heartbeat, through the console. */
class ContractsTest
{
    /**
     * A new directory per test; politics.toml lives beside the world folder, not inside it.
     */
    @TempDir
    Path dir;

    private Path world;

    /**
     * Summoned at 2, 65, 2, close to village_1's centre; a player at 100, 65, 100 is outside the
     * 8-block reach.
     */
    private static final String NOBLE = "/summon recruits:villager_noble 2 65 2";
    /** The Accept button of the board's first offer, and the Collect button of the first held contract below one offer. */
    private static final String ACCEPT_FIRST = "click 313 60", COLLECT_FIRST = "click 313 104";

    /** village_1 at war with village_2; the player faction kingdom, led by Dev, with Ann. */
    @BeforeEach
    void world() throws Exception
    {
        world = dir.resolve("world");
        // kingdom's centre is at z 300, so a Noble summoned at 2, 65, 302 stands in kingdom, not
        // in a village.
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:[{Id:\"village_1\",Center:{X:0,Y:64,Z:0}},"
                + "{Id:\"village_2\",Center:{X:400,Y:64,Z:0}},{Id:\"kingdom\",Center:{X:0,Y:64,Z:300}}]}");
        // Relations are written in both directions, and the setRelations command in the board test
        // resets only the pair it names.
        Console.write(world.resolve("data/recruits.snbt"), "{Factions:[{Id:\"kingdom\",Name:\"The Kingdom\",Leader:\"Dev\",Members:[\"Ann\"]}],"
                + "Relations:[{A:\"village_1\",B:\"village_2\",Status:\"ENEMY\"},{A:\"village_2\",B:\"village_1\",Status:\"ENEMY\"}]}");
    }

    private String run(String... lines) throws Exception { return Console.run(world, lines); }

    /**
     * Overwrites the whole politics.toml, so each call holds every setting that test needs.
     */
    private void politics(String toml) throws Exception
    {
        Console.write(dir.resolve("config/village_recruits/politics.toml"), toml);
    }

    // ---- jobs

    @Test
    void boardOffersAWatchAndABountyThatPeaceWithdraws() throws Exception
    {
        // The first board is seen at war, the second after peace and two zombies, the third at
        // kingdom's Noble, and the last listing from far from any Noble.
        String out = run(NOBLE, "tick 100", "/vrcontracts", "screen", ACCEPT_FIRST, "/vrcontracts rep 10", "/vrcontracts standing",
                "/recruits admin diplomacyManager setRelations village_1 village_2 NEUTRAL",
                "/summon minecraft:zombie 10 65 10", "/summon minecraft:zombie 12 65 10", "tick 100", "/vrcontracts", "screen",
                "/summon recruits:villager_noble 2 65 302", "/tp 2 65 302", "tick 100", "/vrcontracts", "screen",
                "/tp 100 65 100", "/vrcontracts");
        // Index 0 is the output before the first board, so indexes 1 to 3 are the three board
        // views.
        String[] screens = out.split("\\[screen] ContractBoardScreen");
        assertTrue(screens[1].contains("widget \"Accept: Night Watch\"") && screens[1].contains("widget \"Accept: Bounty on village_2 (3 men)\""), out);
        assertTrue(out.contains("[Dev]   village_1: 10 (Neutral)  (1 contract)"), out);
        assertFalse(screens[2].contains("Bounty"), out);
        assertTrue(screens[1].contains("Night Watch\n[screen] text 6 emeralds") && screens[2].contains("Night Watch\n[screen] text 8 emeralds"), out);
        assertTrue(screens[3].contains("text Contracts of The Kingdom") && screens[3].contains("text Nothing on the board."), out);
        assertTrue(out.contains("[Dev] No Noble Villager within 8 blocks."), out);
    }

    @Test
    void standingAndCheckShowTheLedgerAndTheGates() throws Exception
    {
        // Standing 30 reads Friendly and unlocks tier 2; at -30 the same village reads Hostile,
        // which gives tier 0 and blocks the first offer.
        String out = run("/vrcontracts standing", "/vrcontracts rep 30", "/vrcontracts standing", "/vrcontracts check",
                NOBLE, "tick 100", "/vrcontracts rep -30", "/vrcontracts", ACCEPT_FIRST);
        assertTrue(out.contains("[Dev] No faction has an opinion of you yet."), out);
        assertTrue(out.contains("[Dev]   village_1: 30 (Friendly)\n[Dev]       +30 from an operator's ruling"), out);
        assertTrue(out.contains("[Dev]   [yes] contract board  - tier 2 work offered\n[Dev]   [yes] may enlist  - needs > -10"), out);
        assertTrue(out.contains("[Dev] [Contract] The Noble will not give you this work: it needs contract tier 1, and Hostile with village_1 gives you 0."), out);
    }

    @Test
    void aLeaderPardonsOnce() throws Exception
    {
        // Ann's standing with kingdom is set to -20. The leader's first pardon lifts it to 0, and
        // the second has nothing left to forgive.
        String out = run("join Ann", "/vrcontracts rep -20 at kingdom Ann", "/vrcontracts pardon Ann", "/vrcontracts pardon Ann",
                "as Ann /vrcontracts pardon Dev");
        assertTrue(out.contains("[Dev] Pardoned Ann: standing with kingdom raised from -20 to 0."), out);
        assertTrue(out.contains("[Ann] kingdom has pardoned you. Your standing is clear."), out);
        assertTrue(out.contains("[Dev] Ann has nothing to be forgiven (standing 0)."), out);
        assertTrue(out.contains("[Ann] Only the LEADER of a faction can pardon somebody on its behalf."), out);
    }

    @Test
    void operatorsSetStandingsWithKnownFactionsOnly() throws Exception
    {
        // Without "at", the standing set is the one with village_1. An unknown id is refused, and
        // the reply lists the known ids in sorted order.
        String out = run("join Ann", "/vrcontracts rep 40", "/vrcontracts rep 40 Ann", "/vrcontracts rep 40 at village_2",
                "/vrcontracts rep 5 at nowhere", "as Ann /vrcontracts rep 5", "as Ann /vrcontracts standing");
        assertTrue(out.contains("[Dev] Dev standing with village_1 = 40 (Friendly)"), out);
        assertTrue(out.contains("[Dev] Ann standing with village_1 = 40 (Friendly)"), out);
        assertTrue(out.contains("[Dev] Dev standing with village_2 = 40 (Friendly)"), out);
        assertTrue(out.contains("[Dev] No faction with the id \"nowhere\"") && out.contains("known: kingdom, village_1, village_2"), out);
        // Ann's own rep command changes nothing, so she still sees the 40 that Dev set.
        assertTrue(out.contains("[Ann]   village_1: 40 (Friendly)"), out);
    }

    @Test
    void aWantedPlayerIsHuntedUntilForgiven() throws Exception
    {
        // Armed recruits tagged for village_1, placed near Dev so that the hunting party can form.
        String hunters = "/summon recruits:recruit 8 65 0 {ForgeData:{VillageFactionID:\"village_1\"}}";
        // At -60 Dev is wanted and Ann takes the hunt. Resetting to 0 withdraws the bounty and
        // cancels her contract; going back to -60 and adding hunters brings the warning to Dev.
        String out = run("join Ann", NOBLE, "/vrcontracts rep -60", "as Ann /vrcontracts", "as Ann screen", "as Ann " + ACCEPT_FIRST,
                "/vrcontracts rep 0", "/vrcontracts rep -60", hunters, "tick 100");
        assertTrue(out.contains("[screen] widget \"Accept: Hunt Dev\""), out);
        assertTrue(out.contains("[Ann] [Contract] Accepted: Hunt Dev."), out);
        assertTrue(out.contains("[Ann] village_1 has withdrawn its bounty. The contract is cancelled."), out);
        assertTrue(out.contains("[Dev] [Bounty] village_1 has sent men after you."), out);

        // With hunting parties off, the same hunters and ticks send no warning.
        politics("[bounties]\nbountyHuntingParty = false\n");
        assertFalse(run(hunters, "tick 100").contains("[Bounty]"));
    }

    @Test
    void aNightWatchCompletesAndIsPaidAndKeptOverARestart() throws Exception
    {
        // A 200-tick watch finishes inside the 300 ticks played at night.
        politics("[contracts]\ncontractNightWatchTicks = 200\n");
        // The first Collect comes before the watch is done and is refused; the second, after the
        // night, pays.
        String out = run(NOBLE, "tick 100", "/vrcontracts", ACCEPT_FIRST, COLLECT_FIRST, "/time set night", "tick 300",
                "/vrcontracts", COLLECT_FIRST, "/vrcontracts standing");
        assertTrue(out.contains("[Dev] [Contract] Night Watch is not done yet."), out);
        assertTrue(out.contains("[Dev] [Contract] Contract complete: Night Watch. Return to the Noble of village_1 to collect."), out);
        assertTrue(out.contains("[Dev] [Contract] Paid 6 emeralds for Night Watch (+5 standing)."), out);
        // A new start still shows the +5, so contract standing is saved.
        assertTrue(run("/vrcontracts standing").contains("[Dev]   village_1: 5 (Neutral)\n[Dev]       +5 from contracts you completed"));
        // Dev's saved player file holds the 6 emeralds that were paid.
        assertTrue(Files.readString(world.resolve("playerdata/Dev.snbt")).contains("{Count:6,Slot:1,id:\"minecraft:emerald\"}"));
    }

    // ---- rules

    @Test
    void onlyTheHoldersOwnKillOfATargetMemberAdvancesABounty() throws Exception
    {
        // The number fills the last UUID int, so 7 becomes the UUID ending in 000000000007 that
        // the later commands target.
        String foe = "/summon recruits:recruit 5 65 5 {UUID:[I;0,0,0,%d],ForgeData:{VillageFactionID:\"%s\"}}";
        // The second Accept takes the bounty on village_2. Kill 7 is Dev's own kill of a village_2
        // man and counts; kill 8 is not by Dev, and kill 9 is a village_1 man, so neither of them
        // counts.
        String out = run(NOBLE, "/vrcontracts rep 30", "tick 100", "/vrcontracts", "click 313 84",
                String.format(foe, 7, "village_2"), "/damage 00000000-0000-0000-0000-000000000007 100 by Dev",
                String.format(foe, 8, "village_2"), "/kill 00000000-0000-0000-0000-000000000008",
                String.format(foe, 9, "village_1"), "/damage 00000000-0000-0000-0000-000000000009 100 by Dev",
                "/vrcontracts", "screen");
        assertTrue(out.contains("[Dev] [Contract] Accepted: Bounty on village_2 (3 men)."), out);
        assertTrue(out.split("\\[screen] ContractBoardScreen")[1].contains("[screen] text 1/3"), out);
    }

    @Test
    void standingIsClampedAndPlayerFactionsKeepNoneWhileOff() throws Exception
    {
        // A request for 500 is clamped to 100, which reads Honored.
        assertTrue(run("/vrcontracts rep 500").contains("[Dev] Dev standing with village_1 = 100 (Honored)"));
        // With player-faction standing off, setting 30 with kingdom still reads 0, and kingdom is
        // left out of the standing list.
        politics("[reputation]\nplayerFactionReputation = false\n");
        String out = run("/vrcontracts rep 30 at kingdom", "/vrcontracts standing");
        assertTrue(out.contains("[Dev] Dev standing with kingdom = 0 (Neutral)"), out);
        assertFalse(out.contains("kingdom: "), out);
    }
}
