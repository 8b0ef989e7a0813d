/*
 * Drives the tech tree through /vrtech commands, ticking, datapack tech files and the click-driven
 * tech editor, matching the transcript and saved files. Before each test, a fresh faction save
 * puts village_1 at the origin with 200 wood and 200 stone, and village_2 at X 500 with no
 * materials. Commands that name no faction report village_1. Consecutive run calls reuse the same
 * world folder, which is how persistence, reloads and the editor's saved JSON are checked.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /vrtech, research over ticks, datapack techs, the tech editor and faction persistence, through the console. */
class TechTest
{
    @TempDir
    Path dir;

    private Path world;

    /** Two factions written by hand: village_1 under the player, with materials; village_2 far off, with none. */
    @BeforeEach
    void world() throws Exception
    {
        // Written before every test, so each one starts from the same two factions and no
        // research.
        world = dir.resolve("world");
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:["
                + "{Id:\"village_1\",Center:{X:0,Y:64,Z:0},Materials:{WOOD:200,STONE:200}},"
                + "{Id:\"village_2\",Center:{X:500,Y:64,Z:0}}]}");
    }

    private String run(String... lines) throws Exception { return Console.run(world, lines); }

    // ---- /vrtech

    @Test
    void showListsLevelsRunningResearchAndSlots() throws Exception
    {
        // Capacity needs 200 research points and is shown taking about 20 s, which is 400 ticks or
        // half a point per tick. There is one slot, and the next needs 20 more villagers.
        String out = run("/vrtech show", "/vrtech start capacity", "/vrtech show");
        assertTrue(out.contains("[Dev] Tech tree of village_1"), out);
        assertTrue(out.contains("[Dev]   (nothing researched)"), out);
        assertTrue(out.contains("[Dev]   research: idle"), out);
        assertTrue(out.contains("[Dev]   research[0]: capacity 0/200  (~20s)"), out);
        assertTrue(out.contains("[Dev]   slots: 1 (+20 villagers for the next)"), out);
    }

    @Test
    void grantSetsLevelsAndRefusesUnknownKeys() throws Exception
    {
        String out = run("/vrtech grant horses 1 village_2", "/vrtech grant nonsense", "/vrtech grant all", "/vrtech show");
        assertTrue(out.contains("[Dev] Set horses to level 1 for village_2"), out);
        assertTrue(out.contains("[Dev] Unknown technology."), out);
        assertTrue(out.contains("at full level for village_1"), out);
        assertTrue(out.contains("[Dev]   aeronautics II"), out);
    }

    @Test
    void startTakesTheCostAndResearchCompletesOverTicks() throws Exception
    {
        // The 400 ticks are exactly the 200 points at half a point per tick, so capacity reaches
        // level I. Militia for village_2 fails for lack of wood, and formations is refused for
        // missing prerequisites.
        String out = run("/vrtech start capacity", "tick 400", "/vrtech show",
                "/vrtech start militia village_2", "/vrtech start formations");
        assertTrue(out.contains("[Dev] Started capacity for village_1"), out);
        assertTrue(out.contains("[Dev]   capacity I"), out);
        assertTrue(out.contains("[Dev] Cannot afford militia — missing 48 Wood"), out);
        assertTrue(out.contains("[Dev] Refused: MISSING_PREREQUISITES"), out);
        // Starting capacity took 64 of each material: 200 - 64 = 136.
        assertTrue(Files.readString(world.resolve("data/village_factions.snbt")).contains("Materials:{STONE:136,WOOD:136}"));
    }

    @Test
    void aSecondProjectIsRefusedAndGrantingCancelsAndRefundsResearch() throws Exception
    {
        // A second militia is refused as already running, and horses finds no free slot. grant all
        // then cancels militia and refunds its cost, so both materials are back at 200.
        String out = run("/vrtech start militia", "/vrtech start militia", "/vrtech start horses", "/vrtech grant all");
        assertTrue(out.contains("[Dev] Refused: ALREADY_RESEARCHING"), out);
        assertTrue(out.contains("[Dev] Refused: NO_FREE_SLOT"), out);
        assertTrue(out.contains(", cancelled and refunded: militia"), out);
        assertTrue(Files.readString(world.resolve("data/village_factions.snbt")).contains("Materials:{STONE:200,WOOD:200}"));
    }

    @Test
    void resetClearsTheTree() throws Exception
    {
        // After reset, both the granted horses level and the running capacity research are gone.
        String out = run("/vrtech grant horses 1", "/vrtech start capacity", "/vrtech reset", "/vrtech show");
        assertTrue(out.contains("[Dev] Cleared the tech tree of village_1"), out);
        assertTrue(out.substring(out.indexOf("Cleared")).contains("(nothing researched)"), out);
        assertTrue(out.substring(out.indexOf("Cleared")).contains("research: idle"), out);
    }

    @Test
    void factionsPersistAcrossARestart() throws Exception
    {
        // The first session grants horses and runs capacity for 100 ticks, which is 50 of 200
        // points. The second session must read both back from the save.
        run("/vrtech grant horses 1", "/vrtech start capacity", "tick 100");
        String out = run("/vrtech show");
        assertTrue(out.contains("[Dev]   horses I"), out);
        assertTrue(out.contains("[Dev]   research[0]: capacity 50/200"), out);
    }

    // ---- datapack techs

    @Test
    void datapackTechsLoadWithTheirPrerequisitesAndBuiltInKeysAreRefused() throws Exception
    {
        Path pack = world.resolve("datapacks/mine");
        Console.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"mine\"}}");
        // The file name war-drums becomes the key war_drums, and starting it requires militia.
        Console.write(pack.resolve("data/mine/vr_techs/war-drums.json"), "{\"name\":\"War Drums\",\"category\":\"military\","
                + "\"levels\":2,\"cost\":{\"research\":100},\"requires\":[\"militia\"],"
                + "\"unlocks\":[{\"level\":1,\"items\":[\"minecraft:emerald\"]}]}");
        // Required by the name of its file; the file's key is war_drums.
        Console.write(pack.resolve("data/mine/vr_techs/horns.json"), "{\"name\":\"Horns\",\"requires\":[\"war-drums\"],"
                + "\"unlocks\":[{\"level\":1,\"items\":[\"minecraft:emerald\"]}]}");
        // Uses a built-in key, so this file is refused and the built-in capacity stays, as the
        // later grant of level 3 shows.
        Console.write(pack.resolve("data/mine/vr_techs/capacity.json"), "{\"name\":\"Not Capacity\",\"levels\":1}");

        // war_drums cannot start without militia. Once granted level 2, horns, which needs it, can
        // start. The level survives /reload.
        String out = run("/vrtech start war_drums", "/vrtech grant war_drums 2", "/vrtech start horns",
                "/vrtech grant capacity 3", "/reload", "/vrtech show");
        assertTrue(out.contains("[Dev] Refused: MISSING_PREREQUISITES"), out);
        assertTrue(out.contains("[Dev] Set war_drums to level 2 for village_1"), out);
        assertTrue(out.contains("[Dev] Started horns for village_1"), out);
        assertTrue(out.contains("[Dev] Set capacity to level 3 for village_1"), out);
        assertTrue(out.substring(out.indexOf("Reloading!")).contains("[Dev]   war_drums II"), out);
    }

    // ---- the tech editor

    /** New, then the six steps: id, name and description; branch; cost; militia required; no unlocks; Save. */
    private static final String[] NEW_TECH = {
        "/vrtech editor", "click 108 221",
        "click 213 80", "type signals", "click 213 116", "type Signal Flags", "click 213 152", "type Flags.",
        "click 318 221", "click 318 221", "click 318 221", "click 338 81", "click 318 221", "click 318 221",
        "click 318 221", "screen"};

    @Test
    void theEditorSavesANewTechThatIsOfferedAtOnceAndDeletesIt() throws Exception
    {
        // The editor writes the new tech as JSON into its own vr_ingame data pack inside the
        // world.
        String out = run(NEW_TECH);
        assertTrue(out.contains("[screen] text Saved technology 'signals'"), out);
        String json = Files.readString(world.resolve("datapacks/vr_ingame/data/vr_ingame/vr_techs/signals.json"));
        assertTrue(json.contains("\"name\": \"Signal Flags\"") && json.contains("\"militia\""), json);

        // A saved tech can be granted without a reload. Back in the editor, Signal Flags is listed
        // and the two clicks delete it, so the second grant reports an unknown technology.
        out = run("/vrtech grant signals 1", "/vrtech editor", "screen", "click 100 66", "click 300 221", "/vrtech grant signals 1");
        assertTrue(out.contains("[Dev] Set signals to level 1 for village_1"), out);
        assertTrue(out.contains("[screen] text Signal Flags"), out);
        assertTrue(out.contains("[Dev] Unknown technology."), out);
        assertFalse(Files.exists(world.resolve("datapacks/vr_ingame/data/vr_ingame/vr_techs/signals.json")));
    }

    @Test
    void theEditorEditsAnExistingTech() throws Exception
    {
        run(NEW_TECH);
        // Edit: the name gets more words; then Next through to Save.
        String out = run("/vrtech editor", "click 100 66", "click 204 221", "click 213 116", "type  of War",
                "click 318 221", "click 318 221", "click 318 221", "click 318 221", "click 318 221", "click 318 221", "screen");
        assertTrue(out.contains("[screen] text Saved technology 'signals'"), out);
        assertTrue(Files.readString(world.resolve("datapacks/vr_ingame/data/vr_ingame/vr_techs/signals.json"))
                .contains("\"name\": \"Signal Flags of War\""));
    }

    @Test
    void theEditorRefusesAnIdInUseAndABlankName() throws Exception
    {
        run(NEW_TECH);
        // The id signals is refused as already in use. One backspace and a 2 give a new id. Five
        // backspaces then empty the five-letter name Flags, which brings up the blank-name
        // message.
        String out = run("/vrtech editor", "click 108 221", "click 213 80", "type signals", "click 213 116", "type Flags",
                "screen", "click 213 80", "key BACKSPACE", "type 2", "click 213 116",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "screen");
        assertTrue(out.contains("[screen] text A technology called 'signals' already exists here."), out);
        assertTrue(out.contains("[screen] text Give it a name."), out);
        // While the name is blank, the Next button is shown but inactive.
        assertTrue(out.contains("[screen] widget \"Next >\" at 273,211 size 90x20 inactive"), out);
    }
}
