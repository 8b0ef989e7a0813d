/*
 * Each test writes a faction save file, and sometimes extra datapack files, into a fresh temporary
 * world, then runs console lines through Console.run and checks the printed text or the save file
 * read back afterwards. The recipes() setup runs before every test and writes the gear datapack
 * that most prices depend on. The helpers build SNBT strings by concatenation, so quotes, braces
 * and commas in their arguments go into the file unchanged. One test calls ItemPrice directly
 * without the console.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.VillageFaction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AI's gear choice and re-arming, its tech gate, /vrarmorydiag and the pricing it rests on, through the console. */
class ArmoryTest
{
    /**
     * JUnit gives each test its own directory, so no saved world or report carries over from one
     * test to the next.
     */
    @TempDir
    Path dir;

    private Path world;

    /**
     * A faction fragment holding 200 wood, 2 iron ingots, 40 leather and an iron income of 1.5. An
     * iron chestplate takes 8 ingots (see below), so this stock leaves village_1 iron-poor, and
     * the tests expect an armour tier cap of 2.
     */
    private static final String STOCK = "Materials:{WOOD:200},Ores:{iron_ingot:2,leather:40},IncomeRates:{iron_ingot:1.5d}";

    /** A datapack with the gear's recipes. */
    @BeforeEach
    void recipes() throws Exception
    {
        world = dir.resolve("world");
        // Every recipe and datapack technology in these tests goes under this one pack.
        Path pack = world.resolve("datapacks/gear");
        Console.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"gear\"}}");
        recipe("iron_chestplate", "[\"I I\",\"III\",\"III\"]", "\"I\":{\"item\":\"minecraft:iron_ingot\"}", 1);
        recipe("leather_chestplate", "[\"L L\",\"LLL\",\"LLL\"]", "\"L\":{\"item\":\"minecraft:leather\"}", 1);
        recipe("iron_sword", "[\"I\",\"I\",\"S\"]", "\"I\":{\"item\":\"minecraft:iron_ingot\"},\"S\":{\"item\":\"minecraft:stick\"}", 1);
        // A stick recipe that yields 4 sticks from 2 planks, so the sword's wood share is a
        // fraction of a plank; the pricing test expects the sword to show as 2 iron_ingot and 1
        // wood.
        recipe("stick", "[\"P\",\"P\"]", "\"P\":{\"item\":\"minecraft:oak_planks\"}", 4);
        recipe("shield", "[\"WIW\",\"WWW\",\" W \"]", "\"W\":{\"item\":\"minecraft:oak_planks\"},\"I\":{\"item\":\"minecraft:iron_ingot\"}", 1);
        // The helmet is made from emeralds, which no faction here stocks, so diagnostics can
        // report a piece whose ingredient no village makes.
        recipe("diamond_helmet", "[\"EEE\",\"E E\"]", "\"E\":{\"item\":\"minecraft:emerald\"}", 1);
    }

    /**
     * Writes a shaped crafting recipe: pattern is a JSON array literal, key is the body of the key
     * object without its braces, and count is the result count.
     */
    private void recipe(String item, String pattern, String key, int count) throws Exception
    {
        Console.write(world.resolve("datapacks/gear/data/minecraft/recipes/" + item + ".json"), "{\"type\":\"minecraft:crafting_shaped\","
                + "\"pattern\":" + pattern + ",\"key\":{" + key + "},\"result\":{\"item\":\"minecraft:" + item + "\",\"count\":" + count + "}}");
    }

    /**
     * Overwrites the whole faction save each time; with no arguments it writes an empty list, so
     * no faction exists.
     */
    private void factions(String... factions) throws Exception
    {
        Console.write(world.resolve("data/village_factions.snbt"), "{Factions:[" + String.join(",", factions) + "]}");
    }

    private static String faction(String id, int x, String rest)
    {
        // The recruit UUID ends in x / 100 + 1, so x = 0 gives ...0001, x = 300 gives ...0004 and
        // x = 600 gives ...0007, one distinct recruit per faction.
        return "{Id:\"" + id + "\",Center:{X:" + x + ",Y:64,Z:0},Recruits:[\"00000000-0000-0000-0000-00000000000" + (x / 100 + 1) + "\"]," + rest + "}";
    }

    private String saved() throws Exception { return Files.readString(world.resolve("data/village_factions.snbt")); }

    /** The saved item of a slot in a faction's gear for a rank at a tier. */
    private String pick(String slot, String rank, int tier) throws Exception
    {
        // Matches a saved gear entry of Kind MELEE with the given Rank and Tier whose Items block
        // lists the slot with one item, and returns that item id, or null when no entry matches.
        var m = java.util.regex.Pattern.compile("\\{Items:\\{[^}]*?" + slot + ":\\[\"([a-z_:]+)\"][^}]*},Kind:\"MELEE\",Rank:\"" + rank + "\",Tier:" + tier + "}").matcher(saved());
        return m.find() ? m.group(1) : null;
    }

    // ---- the AI re-arm review

    @Test
    void theReviewCapsIronPoorSoldiersAndFilesGearOnlyForAiVillagesWithMaterials() throws Exception
    {
        // p_1 has the same stock as village_1, and village_2 has only wood; the checks below
        // expect gear and a loadout for village_1 alone.
        factions(faction("village_1", 0, STOCK), faction("p_1", 300, STOCK), faction("village_2", 600, "Materials:{WOOD:200}"));
        Console.run(world, "tick 1");
        String saved = saved();
        assertTrue(saved.contains("Loadouts:{SOLDIER:{ArmorTierCap:2,Enchants:\"AUTO\",Shield:\"ALWAYS\",Weapon:\"AUTO\"}}"), saved);
        assertEquals("minecraft:iron_chestplate", pick("CHEST", "SOLDIER", 3));
        assertEquals("minecraft:leather_chestplate", pick("CHEST", "SOLDIER", 2));
        assertEquals("minecraft:shield", pick("OFFHAND", "LEADER", 1));
        // Splitting with limit -1 gives one more part than there are matches, so parts minus 2
        // equals 1 only when "Gear:[]" appears exactly twice.
        assertEquals(1, saved.split("Gear:\\[]", -1).length - 2, "p_1 and village_2 have no gear: " + saved);
        assertEquals(1, saved.split("Loadouts:\\{}", -1).length - 2, saved);

        // With 64 ingots and nothing else, the soldier loadout is expected to change its cap to -1
        // and its shield setting to AUTO.
        factions(faction("village_1", 0, "Ores:{iron_ingot:64}"));
        Console.run(world, "tick 1");
        assertTrue(saved().contains("Loadouts:{SOLDIER:{ArmorTierCap:-1,Enchants:\"AUTO\",Shield:\"AUTO\""), saved());
    }

    @Test
    void aDatapackLockedPieceIsChosenOnlyAtTheReviewAfterItIsResearched() throws Exception
    {
        // A datapack technology named plate that unlocks the iron chestplate at level 1, so until
        // then the chestplate is locked.
        Console.write(world.resolve("datapacks/gear/data/mine/vr_techs/plate.json"),
                "{\"name\":\"Plate\",\"unlocks\":[{\"level\":1,\"items\":[\"minecraft:iron_chestplate\"]}]}");
        factions(faction("village_1", 0, "Ores:{iron_ingot:64,leather:40}"));
        // Diagnostics on, a leader recruit is summoned and inspected, plate is granted and the
        // recruit inspected again, then 12000 ticks pass before a third inspection.
        String out = Console.run(world, "tick 1", "/vrarmorydiag",
                "/summon recruits:recruit 3 65 3 {ForgeData:{VillageFactionID:\"village_1\",VR_VillageLeader:1b}}",
                "interact 3 65 3", "/vrtech grant plate 1 village_1", "interact 3 65 3", "tick 12000", "interact 3 65 3");
        assertTrue(out.contains("[Dev] Set plate to level 1 for village_1"), out);
        String pinned = out.lines().filter(l -> l.contains("CHEST pinned")).reduce("", (a, b) -> a + b + "\n");
        // The second inspection still shows leather even though plate is already granted; iron
        // appears only after the ticks that bring the next review.
        assertEquals("[Dev] §7CHEST pinned: §fminecraft:leather_chestplate\n".repeat(2)
                + "[Dev] §7CHEST pinned: §fminecraft:iron_chestplate\n", pinned, out);
        assertEquals("minecraft:iron_chestplate", pick("CHEST", "SOLDIER", 3));
    }

    // ---- /vrarmorydiag

    @Test
    void doctrineExplainsTheNearestVillagesChoiceAndIncome() throws Exception
    {
        factions(faction("village_1", 0, STOCK));
        String out = Console.run(world, "/vrarmorydiag doctrine");
        // The soldier's tier is 2 while the best tier is 3, which matches the iron-poor stock.
        assertTrue(out.contains("[Dev] §6Doctrine for village_1\n[Dev] §7SOLDIER MELEE at tier 2 (best 3)\n"), out);
        assertTrue(out.contains("[Dev] §7CHEST: §fminecraft:leather_chestplate §8(8 leather)"), out);
        assertTrue(out.contains("[Dev] §7iron_ingot 1.50"), out);

        // With only 1 leather, not even a leather chestplate can be paid for.
        factions(faction("village_1", 0, "Ores:{leather:1}"));
        assertTrue(Console.run(world, "/vrarmorydiag doctrine").contains("§8none measured yet"));
        factions();
        assertTrue(Console.run(world, "/vrarmorydiag doctrine").contains("[Dev] No faction near here."));
    }

    @Test
    void dumpWritesTheReport() throws Exception
    {
        factions(faction("village_1", 0, STOCK));
        String out = Console.run(world, "tick 1", "/vrarmorydiag dump");
        // The report path is printed on the line after the announcement and is read back as a
        // file.
        var m = java.util.regex.Pattern.compile("\\[Dev] Armory report for village_1 written to:\n(.+)\n").matcher(out);
        assertTrue(m.find(), out);
        String report = Files.readString(Path.of(m.group(1)));
        assertTrue(report.contains("SOLDIER: Loadout{AUTO, tierCap=2, shield=ALWAYS, ench=AUTO}"), report);
        assertTrue(report.contains("  CHEST: minecraft:iron_chestplate") && report.contains("iron_ingot 1.50"), report);
    }

    @Test
    void diagnosticsAnalyseARightClickedRecruitUntilTurnedOff() throws Exception
    {
        factions(faction("village_1", 0, STOCK));
        // Diagnostics are turned on, a recruit is inspected, diagnostics are turned off and the
        // recruit is inspected again; then the console and a second player, Bob, try the command.
        String out = Console.run(world, "tick 1", "/vrarmorydiag",
                "/summon recruits:recruit 3 65 3 {ForgeData:{VillageFactionID:\"village_1\"}}", "interact 3 65 3",
                "/vrarmorydiag", "interact 3 65 3", "console /vrarmorydiag", "join Bob", "as Bob /vrarmorydiag");
        assertTrue(out.contains("[Dev] Armory diagnostics ON"), out);
        // Only the text between the summon and the OFF message counts as analysis.
        String analysis = out.substring(out.indexOf("[Dev] Summoned"), out.indexOf("[Dev] Armory diagnostics OFF."));
        assertTrue(analysis.contains("[Dev] §6Armory: §fvillage_1, SOLDIER, Loadout{AUTO, tierCap=2, shield=ALWAYS, ench=AUTO}"), out);
        assertTrue(analysis.contains("[Dev] §7CHEST pinned: §fminecraft:leather_chestplate"), out);
        assertTrue(analysis.contains("[Dev] §7HEAD: §8none - minecraft:diamond_helmet: needs minecraft:emerald, which no village makes"), out);
        String after = out.substring(out.indexOf("[Dev] Armory diagnostics OFF."));
        assertFalse(after.contains("§6Armory"), out);
        assertTrue(after.contains("[console] Only a player can use this."), out);
        assertTrue(after.contains("[Bob] Unknown command") && !after.contains("[Bob] Armory"), out);
    }

    // ---- the rules the choice rests on

    @Test
    void pricesComeFromTheDeclaredPriceOrTheRecipeAndRangedMeansBows() throws Exception
    {
        Console.write(world.resolve("datapacks/gear/data/mine/vr_techs/xbow.json"), "{\"name\":\"Crossbows\",\"unlocks\":"
                + "[{\"level\":1,\"items\":[{\"item\":\"minecraft:crossbow\",\"price\":{\"iron_ingot\":3}}]}]}");
        // The faction has xbow at level 1, a soldier armour cap of 3 and 9 wood.
        factions(faction("village_1", 0, "Ores:{iron_ingot:64},Materials:{WOOD:9},TechLevels:{xbow:1},Loadouts:{SOLDIER:{ArmorTierCap:3}}"));
        String out = Console.run(world, "/vrarmorydiag doctrine");
        // The crossbow has no recipe in the pack, so its cost comes from the price declared in the
        // technology file.
        assertTrue(out.contains("[Dev] §7RANGED: §fminecraft:crossbow §8(3 iron_ingot)"), out);
        assertTrue(out.contains("[Dev] §7MELEE: §fminecraft:iron_sword §8(2 iron_ingot, 1 wood)"), out);
        assertTrue(out.contains("[Dev] §7LEGS: §8none - minecraft:diamond_leggings: no recipe"), out);
    }

    @Test
    void chargeTakesAllOrNothingAboveTheStock()
    {
        VillageFaction f = new VillageFaction("village_1");
        f.oreCounts.put("iron_ingot", 5);
        f.materials.put(ResourceFamily.WOOD, 3);
        // Costs 4 iron and 5 wood, while the faction holds 5 iron and 3 wood.
        ItemPrice price = ItemPrice.of(Map.of("iron_ingot", 4, "wood", 5), 0);
        // Wood is short, so the charge fails and the iron stays at 5: nothing is taken unless
        // everything can be paid.
        assertFalse(price.charge(null, f));
        assertEquals(5, f.oreCounts.get("iron_ingot"));
        f.materials.put(ResourceFamily.WOOD, 5);
        // Once wood reaches 5, the charge succeeds: iron goes from 5 to 1 and wood from 5 to 0.
        assertTrue(price.charge(null, f));
        assertEquals(1, f.oreCounts.get("iron_ingot"));
        assertEquals(0, f.materials.get(ResourceFamily.WOOD));
        assertFalse(ItemPrice.refused("no recipe").charge(null, f));
    }
}
