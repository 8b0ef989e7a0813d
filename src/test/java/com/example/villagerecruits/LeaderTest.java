/*
 * Drives a faction leader's commands and screens through Console.run, which replays console lines
 * such as joins, teleports, ticks, clicks and "as <player>" commands against a world folder and
 * returns the transcript. The assertions search that transcript for "[player]" chat lines and
 * "[screen]" dumps, or read a saved .snbt file back as text. Each test starts from the two saved
 * files written in the setup, so Dev leads the kingdom in every run. Runs within one test share
 * the folder, so a later run sees what an earlier run saved.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /village_leader, the leader panel with its research and armory screens, and /vrtroopmove, through the console. */
class LeaderTest
{
    /**
     * JUnit makes a fresh temporary folder for each test, so no saved state carries over from one
     * test to the next.
     */
    @TempDir
    Path dir;

    /**
     * The world folder inside dir, set by the setup before any test body runs.
     */
    private Path world;

    /** kingdom (capital at 0,64,0, a village at 200,64,0) led by Dev with Ann, a group of Dev's; village_2 far off. */
    @BeforeEach
    void world() throws Exception
    {
        world = dir.resolve("world");
        // The kingdom holds 2 food_grain, which limits the food test to two handouts. Its
        // additional centre at 200,64,0 is the secondary village a member can rebel with, and
        // village_2 lies 400 blocks east of the capital.
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:["
                + "{Id:\"kingdom\",Center:{X:0,Y:64,Z:0},AdditionalCenters:[{X:200,Y:64,Z:0}],Ores:{food_grain:2,iron_ingot:10},"
                + "Materials:{WOOD:200,STONE:200,SAND:50,WOOL:50},TechLevels:{militia:1},StarterTech:\"militia\"},"
                + "{Id:\"village_2\",Center:{X:400,Y:64,Z:0}}]}");
        // Ann is the only member besides Dev, so Bob, who joins with no faction entry, is the
        // outsider in these tests. The claim at X:12 is the one that passes to the rebels, and
        // Guards is the group that hires go into.
        Console.write(world.resolve("data/recruits.snbt"), "{Factions:[{Id:\"kingdom\",Name:\"The Kingdom\",Leader:\"Dev\","
                + "Members:[\"Ann\"]}],Claims:[{Owner:\"kingdom\",X:0,Z:0},{Owner:\"kingdom\",X:12,Z:0}],"
                + "Groups:[{Owner:\"Dev\",Name:\"Guards\"}]}");
    }

    /**
     * Each call replays its lines on the same world folder.
     */
    private String run(String... lines) throws Exception { return Console.run(world, lines); }

    /**
     * Reads data/<name>.snbt as text, to check what a run wrote back.
     */
    private String saved(String name) throws Exception { return Files.readString(world.resolve("data/" + name + ".snbt")); }

    // ---- jobs

    @Test
    void foodForMembersWhileGrainLastsAndWarByTheLeaderOnScoutedVillages() throws Exception
    {
        // Dev asks for food three times: 2 grain pays for bread twice, and the third request is
        // turned away. The war list is viewed before and after Dev declares war and spends 40
        // ticks at village_2 (400,65,0). Between the two views, village_2 changes from unknown and
        // not scouted to named, at war and scouted.
        String out = run("join Ann", "join Bob", "/village_leader food", "/village_leader food", "/village_leader food",
                "as Bob /village_leader food", "/village_leader warlist", "screen", "/village_leader war village_2",
                "/tp 400 65 0", "tick 40", "/tp 0 65 0", "/village_leader warlist", "screen", "/village_leader war nowhere",
                "as Ann /village_leader war village_2");
        assertTrue(out.contains("[Dev] The leader of The Kingdom gives you bread (0 grain left)."), out);
        assertTrue(out.contains("[Dev] The Kingdom has no grain to spare."), out);
        assertTrue(out.contains("[Bob] The leader of The Kingdom does not answer to you"), out);
        assertTrue(out.contains("[screen] text unknown village - neutral, not scouted, 400 blocks"), out);
        assertTrue(out.contains("[screen] text village_2 - at war, scouted, 400 blocks"), out);
        assertTrue(out.contains("[Dev] There is no faction 'nowhere' to declare war on."), out);
        // Ann is a member, but declaring war needs the leader.
        assertTrue(out.contains("[Ann] Only the leader of The Kingdom can do that."), out);
    }

    @Test
    void aMemberInASecondaryVillageRebels() throws Exception
    {
        // Bob has no faction, Ann first asks from the capital, and Dev leads, so all three are
        // refused. The rebellion succeeds only once Ann stands in the secondary village at 200. A
        // further try at 1000,65,0 is refused because she now leads her own faction.
        String out = run("join Ann", "join Bob", "as Bob /village_leader rebel", "as Ann /village_leader rebel", "/village_leader rebel", "/tp Ann 200 65 0",
                "as Ann /village_leader rebel", "/tp Ann 1000 65 0", "as Ann /village_leader rebel");
        assertTrue(out.contains("[Bob] You are not in a faction to rebel against."), out);
        assertTrue(out.contains("[Ann] This is the capital of The Kingdom: a rebellion can only take a secondary village."), out);
        assertTrue(out.contains("[Dev] You lead The Kingdom: there is no one above you to rebel against."), out);
        assertTrue(out.contains("[Ann] The village at 200, 64, 0 follows you out of The Kingdom: you lead Ann's Free Village"), out);
        assertTrue(out.contains("[Dev] Ann has raised the village at 200, 64, 0 in rebellion"), out);
        assertTrue(out.contains("[Ann] You lead Ann's Free Village: there is no one above you"), out);
        String recruits = saved("recruits");
        // The rebel faction gets the id rebels_ann, takes over the claim at X:12 and is saved as
        // ENEMY of the kingdom. The kingdom's additional centres lose the village at 200.
        assertTrue(recruits.contains("{Id:\"rebels_ann\",Leader:\"Ann\"") && recruits.contains("{Owner:\"rebels_ann\",X:12,Z:0}")
                && recruits.contains("{A:\"kingdom\",B:\"rebels_ann\",Status:\"ENEMY\"}"), recruits);
        assertFalse(saved("village_factions").contains("AdditionalCenters:[{X:200"));
    }

    @Test
    void noDiplomacyProposalWaits() throws Exception
    {
        // With no proposals at all, accepting number 3 gets an answer that names that number.
        assertTrue(run("/village_leader diplomacy accept 3").contains("[Dev] No diplomacy proposal #3 is waiting for your answer."));
    }

    @Test
    void theOrdersPageSwitchesAreTheLeadersAndKept() throws Exception
    {
        String panel = run("/village_leader orders", "screen");
        assertTrue(panel.contains("[screen] text The Kingdom (capital)") && panel.contains("[screen] text Leader: Dev"), panel);
        // clickOn turns the "Auto-attack: OFF" widget found in the first panel's dump into a click
        // line, so the switch is flipped through the screen. Ann then tries the command form and
        // is refused.
        String out = run("join Ann", "/village_leader orders", Console.clickOn(panel, "Auto-attack: OFF"), "screen",
                "as Ann /village_leader autoexpand true");
        assertTrue(out.contains("[Dev] Automatic attack is now ON for The Kingdom."), out);
        assertTrue(out.contains("[screen] widget \"Auto-attack: ON\""), out);
        assertTrue(out.contains("[Ann] Only the leader of The Kingdom can do that."), out);
        // A separate run reopens the panel and still reads ON, so the switch was saved with the
        // world.
        assertTrue(run("/village_leader orders", "screen").contains("[screen] widget \"Auto-attack: ON\""));
    }

    @Test
    void permissionsListMembersAndChangeOnlyMembers() throws Exception
    {
        // Bob never joins, so his breakperm line checks that only members can be changed. The
        // second perms screen shows Ann's new break right.
        String out = run("join Ann", "/village_leader perms", "screen", "/village_leader breakperm Ann true",
                "/village_leader chestperm Ann false", "/village_leader breakperm Bob true", "/village_leader perms", "screen");
        assertTrue(out.contains("[screen] text Dev") && out.contains("[screen] text Ann"), out);
        assertTrue(out.contains("[Dev] Ann may now break blocks in The Kingdom."), out);
        assertTrue(out.contains("[Dev] Ann may no longer open chests in The Kingdom."), out);
        assertTrue(out.contains("[Dev] Bob is not a member of The Kingdom."), out);
        assertTrue(out.contains("[screen] widget \"Break: yes\""), out);
    }

    @Test
    void hireAsManyAsTheEmeraldsPayForIntoAGroup() throws Exception
    {
        // Dev starts with 13 emeralds, and recruits cost 6 each. Asking for 5 therefore hires 2
        // for 12 emeralds, leaving 1. After 160 more, 161 emeralds would pay for 26, but one order
        // is capped at 25, which costs 150. The troop report in between shows the 2 hired soldiers
        // at the capital.
        String out = run("/give Dev minecraft:emerald 13", "/village_leader hire recruit", "screen",
                "/village_leader hire recruit Guards 5", "/village_leader hire dragon", "/vrtroopmove kingdom",
                "/give Dev minecraft:emerald 160", "/village_leader hire recruit Guards 30");
        // The hire screen lists Guards as empty and offers a x25 button, matching the per-order
        // cap.
        assertTrue(out.contains("[screen] widget \"Guards (0)\"") && out.contains("[screen] widget \"[x25]\""), out);
        assertTrue(out.contains("[Dev] You asked for 5 but your emeralds pay for 2: hired 2 Recruits for 12 emeralds, in Guards."), out);
        assertTrue(out.contains("[Dev] The leader of The Kingdom has no 'dragon' to hire."), out);
        assertTrue(out.contains("[Dev]   Capital 0, 64, 0: 2 soldiers"), out);
        assertTrue(out.contains("[Dev] You asked for 30 but one order hires at most 25: hired 25 Recruits for 150 emeralds"), out);
    }

    @Test
    void theResearchScreenStartsCancelsSwitchesAndRequests() throws Exception
    {
        // Clicks are screen positions on the orders panel, the research screen and its buttons.
        // Dev starts Capacity, cancels it for a refund and switches Militia off. Ann, as a member,
        // can only send Dev requests, which he must answer by name. Approving horses is refused
        // because Capacity is the request waiting; Capacity is then approved, and Ann's second
        // request is denied.
        String out = run("join Ann", "/village_leader orders", "click 70 115", "screen", "click 160 25",
                "screen", "click 30 48", "click 30 225", "/vrtech show", "click 30 225", "click 60 25", "screen",
                "click 30 48", "click 150 225",
                "as Ann /village_leader orders", "as Ann click 70 115", "as Ann screen", "as Ann click 160 25",
                "as Ann screen", "as Ann click 30 48", "as Ann click 30 225", "/vrresearch approve horses",
                "/vrresearch approve capacity", "as Ann click 30 225", "/vrresearch deny capacity");
        assertTrue(out.contains("[screen] text Frontier") && out.contains("[screen] text Militia"), out);
        // Printed by /vrtech show while the research runs: none of the 200 materials has been
        // delivered yet.
        assertTrue(out.contains("[Dev]   research[0]: capacity 0/200"), out);
        assertTrue(out.contains("[Dev] Cancelled Capacity; its materials were given back."), out);
        assertTrue(out.contains("[Dev] Militia switched OFF."), out);
        assertTrue(out.contains("[Dev] Ann asks you to research Capacity. Answer with /vrresearch approve capacity"), out);
        assertTrue(out.contains("[Dev] That is not the request currently waiting (Capacity)."), out);
        assertTrue(out.contains("[Ann] [Research] Your leader approved researching Capacity."), out);
        assertTrue(out.contains("[Ann] [Research] Your leader declined to research Capacity."), out);
    }

    @Test
    void troopMovementReportPerFaction() throws Exception
    {
        // With no argument the report lists every faction with its centres; a name that matches
        // none gets an error line.
        String out = run("/vrtroopmove", "/vrtroopmove nowhere");
        assertTrue(out.contains("[Dev]   Village 200, 64, 0: 0 soldiers") && out.contains("[Dev] §6village_2 (village_2)"), out);
        assertTrue(out.contains("[Dev] §cNo faction 'nowhere'."), out);
    }

    @Test
    void theArmoryPinsPickedAndDroppedGearPastTheTechGate() throws Exception
    {
        // A shaped recipe template whose first %s is the ingredient and whose second is the
        // result. It yields an iron sword, a diamond sword and, with the pattern cut to two rows,
        // a stick, so the armory has craftable gear to offer.
        String recipe = "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"I\",\"I\",\"S\"],\"key\":{\"I\":{\"item\":\"%s\"},"
                + "\"S\":{\"item\":\"minecraft:stick\"}},\"result\":{\"item\":\"minecraft:%s\"}}";
        Path pack = world.resolve("datapacks/gear");
        Console.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"gear\"}}");
        Console.write(pack.resolve("data/minecraft/recipes/iron_sword.json"), recipe.formatted("minecraft:iron_ingot", "iron_sword"));
        Console.write(pack.resolve("data/minecraft/recipes/diamond_sword.json"), recipe.formatted("minecraft:diamond", "diamond_sword"));
        Console.write(pack.resolve("data/minecraft/recipes/stick.json"), recipe.formatted("minecraft:oak_planks", "stick")
                .replace("\"I\",\"I\",\"S\"", "\"I\",\"I\""));
        // Dev holds an iron sword and picks it for the melee slot through the item picker. He then
        // drags a diamond sword onto the ranged slot and a saddle onto a slot gated by the
        // unresearched Horses. Finally Ann opens the same armory.
        String out = run("join Ann", "/give Dev minecraft:iron_sword 1", "/village_leader orders", "click 220 115",
                "click 45 45", "click 155 45", "screen", "click 152 126", "drag minecraft:diamond_sword 155 67",
                "drag minecraft:saddle 155 89", "screen", "as Ann /village_leader orders", "as Ann click 220 115",
                "as Ann click 45 45", "as Ann screen");
        assertTrue(out.contains("[screen] widget \"COMMANDER\"") && out.contains("[screen] ArmoryItemPicker"), out);
        assertTrue(out.contains("[Dev] Pinned minecraft:iron_sword on the melee slot of SOLDIER"), out);
        assertTrue(out.contains("[Dev] Pinned minecraft:diamond_sword on the ranged slot of SOLDIER"), out);
        assertTrue(out.contains("[Dev] Refused: minecraft:saddle needs the research Horses."), out);
        // A pinned slot is shown as an inactive widget that names its item.
        assertTrue(out.contains("[screen] widget \"Weapon: minecraft:iron_sword (pinned)\" at 149,40 size 230x20 inactive"), out);
        // The pins are saved in the faction data, one list per slot.
        assertTrue(saved("village_factions").contains("MELEE:[\"minecraft:iron_sword\"],RANGED:[\"minecraft:diamond_sword\"]"));
    }
}
