/*
 * Runs the merchant screen end to end through Console.run. Each test writes a world into a fresh
 * temporary folder and feeds it console lines: commands, interact, screen clicks at pixel
 * coordinates, ticks and joining players. It then checks the printed output and the .snbt files
 * saved under data and playerdata. world() writes two factions before each test: the AI village
 * village_1, and p_1, led by Dev. Tests that call run twice on one world check what outlasts a
 * restart; the rule tests check that a refusal leaves stocks and emeralds as they were.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The merchant screen through the console: selling, running a shop, buying, Goods orders and posts. */
class MerchantTest
{
    /**
     * JUnit gives each test its own empty folder, so no saved state leaks from one test into the
     * next.
     */
    @TempDir
    Path dir;

    /**
     * The world folder inside dir, set before each test and passed to every run.
     */
    private Path world;

    /**
     * An AI merchant at 2,65,2 tied to village_1 through ForgeData; village_1's centre at 0,64,0
     * is close by.
     */
    private static final String AI_MERCHANT = "/summon workers:merchant 2 65 2 {ForgeData:{VillageFactionID:\"village_1\"}}";
    /**
     * p_1's merchant at 302,65,2, beside p_1's centre at 300,64,0; the fixed UUID summons the same
     * merchant in every run of a test.
     */
    private static final String SHOP = "/summon workers:merchant 302 65 2 {UUID:[I;1,2,3,4],ForgeData:{VillageFactionID:\"p_1\"}}";

    /** An AI village and Dev's own faction p_1. */
    @BeforeEach
    void world() throws Exception
    {
        world = dir.resolve("world");
        // The starting stocks the asserts count from: WOOD 100 in both factions, STONE 2048 and
        // 500, and p_1's 40 iron ingots.
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:["
                + "{Id:\"village_1\",Center:{X:0,Y:64,Z:0},Materials:{WOOD:100,STONE:2048}},"
                + "{Id:\"p_1\",Center:{X:300,Y:64,Z:0},Materials:{WOOD:100,STONE:500},Ores:{iron_ingot:40}}]}");
        // Makes Dev the leader of p_1; Guest and Poor, joined later, belong to no faction.
        Console.write(world.resolve("data/recruits.snbt"), "{Factions:[{Id:\"p_1\",Name:\"Dev Land\",Leader:\"Dev\"}]}");
    }

    /**
     * Each call is a separate run over the same world folder, which is how the tests check a
     * restart.
     */
    private String run(String... lines) throws Exception { return Console.run(world, lines); }

    /**
     * Asserts match substrings of this text, so they depend on the order keys appear in the saved
     * form.
     */
    private String saved(String name) throws Exception { return Files.readString(world.resolve("data/" + name + ".snbt")); }

    // ---- the jobs

    @Test
    void devSellsPlanksToAnAiVillage() throws Exception
    {
        // Dev carries 64 oak planks and is not in village_1, so he gets the seller's view.
        String out = run(AI_MERCHANT, "/give Dev minecraft:oak_planks 64", "interact 2 65 2", "screen",
                "click 279 114", "click 310 114");
        assertTrue(out.contains("[screen] text Emeralds: ∞ (AI mints them)"), out);
        assertTrue(out.contains("[screen] text 17/em 0→0/3") && out.contains("[screen] text closed"), out);
        // Only a faction's leader at its own merchant sees Manage.
        assertFalse(out.contains("Manage »"), out);
        assertTrue(out.contains("[Dev] §aSold Wood for 3 emeralds."), out);
        // Wood 100 → 151 is the 51 planks that 3 emeralds buy at 17 per emerald (3 × 17 = 51).
        assertTrue(saved("village_factions").contains("Materials:{STONE:2048,WOOD:151}"));
        // The 3 emeralds are saved in slot 2 of Dev's player file.
        assertTrue(Files.readString(world.resolve("playerdata/Dev.snbt")).contains("{Count:3,Slot:2,id:\"minecraft:emerald\"}"));
    }

    @Test
    void theLeaderRunsHisShopAndItIsKeptOverARestart() throws Exception
    {
        // Dev, leader of p_1 and one block from the merchant, opens Manage and clicks through its
        // pages; the confirmations the loop below checks come from these clicks.
        String out = run(SHOP, "/tp Dev 302 65 3", "/give Dev minecraft:diamond 1", "/give Dev minecraft:emerald 40",
                "interact 302 65 2", "click 166 78", "click 265 68", "click 110 174", "click 242 193",
                "click 213 56", "click 258 102", "click 295 102", "click 213 78",
                "click 163 56", "click 293 102", "click 213 90",
                "click 263 56", "click 287 90", "click 187 78", "click 288 78", "click 112 78",
                "click 313 56", "click 202 102", "click 211 78", "click 158 132", "screen", "click 290 180");
        // Each line is matched with the green §a prefix, so an error message in §c would not
        // count.
        for (String line : new String[] { "Wood: 17 per emerald.", "Gave the merchant 16 emeralds.", "Trade reserve: 16 emeralds.",
                "Reserve of Stone: 64.", "Took 64 Stone out of the stock.", "Tax on Recruit: +1 emeralds.",
                "Auto-sell of Wood: on.", "Auto-Sell: ON.", "Auto-Trade: ON.", "Selling Stone: on.",
                "Your merchants now deal in minecraft:diamond.", "Your merchants no longer deal in minecraft:diamond." })
            assertTrue(out.contains("[Dev] §a" + line), line + "\n" + out);
        assertTrue(out.contains("[screen] widget \"§cx\""), out);
        // Stone 500 - 64 taken out = 436; setting the reserve of 64 removes nothing by itself.
        assertTrue(saved("village_factions").contains("Materials:{STONE:436,WOOD:100}"));

        // Second run on the same world: with sneak on, the click at 295 102 takes the whole 436
        // Stone rather than 64, and Guest then opens the same merchant.
        out = run(SHOP, "/tp Dev 302 65 3", "interact 302 65 2", "click 166 78", "screen", "click 213 56", "sneak on", "click 295 102",
                "join Guest", "/tp Guest 302 65 3", "as Guest interact 302 65 2", "as Guest screen");
        // The price of 17 and the 16-emerald floor set in the first run are shown again after the
        // restart.
        assertTrue(out.contains("[screen] text 17 /em") && out.contains("[screen] text 16\n"), out);
        assertTrue(out.contains("[Dev] §aTook 436 Stone out of the stock."), out);
        // Guest, outside p_1, gets Buy and no Manage.
        assertTrue(out.contains("[screen] widget \"Buy »\"") && !out.contains("Manage »"), out);
        // Each of these per-faction settings must have been saved by the first run and read back
        // by the second.
        String merchants = saved("village_merchants");
        for (String kept : new String[] { "Floor:16", "Prices:{WOOD:17}", "Reserves:{STONE:64}", "Tax:{recruit:1}",
                "FactionAutoSellMaster:[\"p_1\"]", "FactionAutoTrade:[\"p_1\"]", "FactionAutoSellRes:[{Faction:\"p_1\",Keys:[\"WOOD\"]}]",
                "FactionShopRes:[{Faction:\"p_1\",Keys:[\"STONE\"]}]" })
            assertTrue(merchants.contains(kept), kept + "\n" + merchants);
    }

    @Test
    void aGuestBuysStoneDownToTheReserveAndNoFurther() throws Exception
    {
        // A reserve of 436 Stone against p_1's 500 leaves exactly 64 for sale.
        Console.write(world.resolve("data/village_merchants.snbt"), "{FactionReserves:[{Faction:\"p_1\",Reserves:{STONE:436}}],"
                + "FactionShopRes:[{Faction:\"p_1\",Keys:[\"STONE\"]}]}");
        // Guest has 20 emeralds and Poor none; both make the same clicks.
        String out = run(SHOP, "join Guest", "join Poor", "/tp Guest 302 65 3", "/tp Poor 302 65 3",
                "/give Guest minecraft:emerald 20", "as Guest interact 302 65 2", "as Guest click 213 78",
                "as Guest click 279 102", "as Guest click 279 102", "as Guest click 310 102", "as Guest screen",
                "as Poor interact 302 65 2", "as Poor click 213 78", "as Poor click 279 102", "as Poor click 310 102", "as Poor screen");
        // 64 Stone for 8 emeralds is the 8/em price the screen shows.
        assertTrue(out.contains("[Guest] §aBought 64 Stone for 8 emeralds."), out);
        assertTrue(out.contains("[screen] text Merchant emeralds: 8"), out);
        // Poor, with no emeralds, gets no chat message at all.
        assertFalse(out.contains("[Poor] §"), out);
        // After the sale the stock equals the 436 reserve, so nothing is spare.
        assertTrue(out.contains("[screen] text 8/em (none spare)"), out);
        // 500 - 64 sold = 436, exactly the reserve.
        assertTrue(saved("village_factions").contains("Materials:{STONE:436,WOOD:100}"));
        // Stone is handed over as cobblestone.
        assertTrue(Files.readString(world.resolve("playerdata/Guest.snbt")).contains("{Count:64,Slot:2,id:\"minecraft:cobblestone\"}"));
    }

    @Test
    void goodsAreMadeOneAtATimeAndALockedItemWaitsForItsResearch() throws Exception
    {
        // A datapack inside the world supplies the recipes and a tech tree.
        Path pack = world.resolve("datapacks/shop");
        Console.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"shop\"}}");
        // An iron sword takes 2 iron ingots and a stick; the stick recipe makes 4 sticks from 2
        // planks.
        Console.write(pack.resolve("data/minecraft/recipes/iron_sword.json"), "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"I\",\"I\",\"S\"],"
                + "\"key\":{\"I\":{\"item\":\"minecraft:iron_ingot\"},\"S\":{\"item\":\"minecraft:stick\"}},\"result\":{\"item\":\"minecraft:iron_sword\"}}");
        Console.write(pack.resolve("data/minecraft/recipes/stick.json"), "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"P\",\"P\"],"
                + "\"key\":{\"P\":{\"item\":\"minecraft:oak_planks\"}},\"result\":{\"item\":\"minecraft:stick\",\"count\":4}}");
        // Tech plate, level 1, unlocks the iron chestplate at a price of 8 iron ingots.
        Console.write(pack.resolve("data/shop/vr_techs/plate.json"),
                "{\"name\":\"Plate\",\"unlocks\":[{\"level\":1,\"items\":[{\"item\":\"minecraft:iron_chestplate\",\"price\":{\"iron_ingot\":8}}]}]}");
        // Dev asks for one sword and one locked chestplate to be kept made, then Guest buys the
        // finished sword and 100 more ticks pass.
        String out = run(SHOP, "/tp Dev 302 65 3", "/give Dev minecraft:iron_sword 1", "/give Dev minecraft:iron_chestplate 1",
                "interact 302 65 2", "click 166 78", "click 313 56", "click 306 78",
                "click 211 120", "click 158 132", "click 211 120", "click 176 132", "screen", "tick 200",
                "join Guest", "/tp Guest 302 65 3", "/give Guest minecraft:emerald 5", "as Guest interact 302 65 2",
                "as Guest click 213 78", "as Guest click 310 186", "tick 100");
        assertTrue(out.contains("[Dev] §aKeep 1 minecraft:iron_sword made."), out);
        // The screen is read before the 200 ticks, when none of the one sword asked for exists
        // yet.
        assertTrue(out.contains("[screen] text 0/1") && out.contains("[screen] text not researched yet"), out);
        assertTrue(out.contains("[Guest] §aBought 1 minecraft:iron_sword for 2 emeralds."), out);
        // 40 → 36 is two swords at 2 ingots each: one made in the 200 ticks and sold, one made
        // after; the locked chestplate took none.
        assertTrue(saved("village_factions").contains("Ores:{iron_ingot:36}"));

        // Granting plate in a later run lets the waiting chestplate be made.
        run(SHOP, "/vrtech grant plate 1 p_1", "tick 100");
        // 36 → 28 is the chestplate's price of 8 ingots.
        assertTrue(saved("village_factions").contains("Ores:{iron_ingot:28}"));
    }

    @Test
    void theMerchantStandsOnAPostNearHisCentreOnly() throws Exception
    {
        // The merchant at 20,65,20 belongs to village_1, centred at 0,64,0; the post at 100,65,100
        // is far from that centre, the one at 5,65,5 close.
        String out = run("/summon workers:merchant 20 65 20 {ForgeData:{VillageFactionID:\"village_1\"}}",
                "/setblock 100 65 100 village_recruits:merchant_post", "tick 200", "interact 100 65 100",
                "/setblock 5 65 5 village_recruits:merchant_post", "interact 5 65 5", "tick 200", "interact 5 65 5", "screen");
        // The far post is still empty after 200 ticks.
        assertTrue(out.contains("[server] Nobody at 100, 65, 100"), out);
        // Right after the near post is placed, the merchant has not reached it yet.
        assertTrue(out.contains("[server] Nobody at 5, 65, 5"), out);
        // After 200 ticks, using the near post opens the merchant's screen.
        assertTrue(out.contains("[screen] MerchantScreen"), out);
    }

    // ---- the rules

    @Test
    void noTradeAtWarNorOutOfReach() throws Exception
    {
        // Dev sells from 40,65,40, too far from the merchant at 2,65,2, then comes back and tries
        // again once p_1 and village_1 are enemies.
        String out = run(AI_MERCHANT, "/give Dev minecraft:oak_planks 64", "interact 2 65 2", "/tp Dev 40 65 40",
                "click 279 114", "click 310 114", "/tp Dev 2 65 3",
                "/recruits admin diplomacyManager setRelations p_1 village_1 ENEMY", "click 310 114", "screen");
        assertTrue(out.contains("[Dev] §cThat merchant is out of reach."), out);
        assertTrue(out.contains("[Dev] §cYou are at war with this village - no trade."), out);
        assertTrue(out.contains("[screen] text You are at war with this village — cannot trade."), out);
        // Neither refused sale added wood.
        assertTrue(saved("village_factions").contains("WOOD:100"));
    }

    @Test
    void emeraldsTakenIntoAFullInventoryStayWithTheMerchant() throws Exception
    {
        // Dev deposits 40 emeralds, then 36 stacks of planks fill his 36 main inventory slots
        // before the withdraw click.
        String out = run(Stream.of(Stream.of(SHOP, "/tp Dev 302 65 3", "/give Dev minecraft:emerald 40", "interact 302 65 2", "click 166 78", "click 190 174"),
                Stream.generate(() -> "/give Dev minecraft:oak_planks 64").limit(36), Stream.of("click 318 174", "screen"))
                .flatMap(s -> s).toArray(String[]::new));
        assertTrue(out.contains("[Dev] §cYour inventory is full."), out);
        // The refused withdrawal leaves all 40 with the merchant.
        assertTrue(out.contains("[screen] text Merchant emeralds: 40"), out);
    }

    @Test
    void emeraldsBeyondTheMerchantsSlotsAreKeptOverARestart() throws Exception
    {
        // 800 emeralds are more than the merchant's slots hold; the screen still counts all 800.
        String out = run(SHOP, "/tp Dev 302 65 3", "/give Dev minecraft:emerald 800", "interact 302 65 2", "click 166 78", "click 190 174", "screen");
        assertTrue(out.contains("[screen] text Merchant emeralds: 800"), out);
        out = run(SHOP, "/tp Dev 302 65 3", "interact 302 65 2", "click 166 78", "screen");
        assertTrue(out.contains("[screen] text Merchant emeralds: 32"), out);
    }
}
