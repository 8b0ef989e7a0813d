/*
 * Checks mod start-up, the built-in data packs, the wiki screen, its login reminder, the manual
 * item and the wiki key. Each test runs Console sessions against a world folder under a JUnit
 * temporary directory and matches the transcript. Separate Console.run calls on the same folder
 * behave as restarts, so saved data carries from one call to the next: merchant posts, the
 * reminder count and the one-time manual. Runs against a different folder start from nothing.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, the built-in data packs, the wiki, its reminder, the manual and the wiki key, through the console. */
class StartAndWikiTest
{
    @TempDir
    Path dir;

    /**
     * Computed on each call rather than kept in a field, and always the same path inside this
     * test's temporary directory.
     */
    private Path world() { return dir.resolve("world"); }

    // ---- start

    @Test
    void startsWithTheModAndSavedDataIsBackAfterARestart() throws Exception
    {
        // The first session loads the mod, places a post and saves the world on the way out, all
        // in one transcript.
        String first = Console.run(world(), "/setblock 2 65 2 village_recruits:merchant_post");
        assertTrue(first.contains("[server] Loaded mod village_recruits"), first);
        assertTrue(first.contains("[Dev] Changed the block at 2, 65, 2"), first);
        assertTrue(first.contains("[server] Saved the world"), first);

        Console.run(world(), "/setblock 5 65 5 village_recruits:merchant_post");
        // On the array's line, the regex keeps what lies between the last [L; and the last ], so
        // splitting on commas counts the entries. For example, [L;aL,bL] reduces to aL,bL, which
        // gives 2.
        String saved = Files.readString(world().resolve("data/village_merchant_posts.snbt"));
        // Both posts: the second start read the first one's post back before saving its own.
        assertEquals(2, saved.replaceAll(".*\\[L;(.*)].*", "$1").split(",").length, saved);
    }

    @Test
    void offersTheFourBuiltInPacksAndSelectsTwo() throws Exception
    {
        // No command lines are run, so the transcript holds only the start-up. Two of the four
        // packs are selected, and both come after mod_resources.
        String out = Console.run(world());
        assertTrue(out.contains("[server] Available data packs: village_recruits:replace_villages, "
                + "village_recruits:no_natural_villages, village_recruits:sky_villages, "
                + "village_recruits:modern_mayhem_recipes"), out);
        assertTrue(out.contains("[server] Selected data packs: mod_resources, village_recruits:sky_villages, "
                + "village_recruits:modern_mayhem_recipes"), out);
    }

    // ---- the wiki

    @Test
    void vrwikiShowsBuiltInAndDatapackPagesAndSkipsBadOnes() throws Exception
    {
        // A data pack with pack_format 15 in the world's datapacks folder, holding one valid wiki
        // page and two faulty ones.
        Path pack = world().resolve("datapacks/mine");
        Console.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"mine\"}}");
        Console.write(pack.resolve("data/mine/vr_wiki/guide.json"), "{\"title\":\"My Own Page\",\"category\":\"basics\","
                + "\"order\":-5,\"tabs\":[{\"title\":\"First\",\"blocks\":[{\"type\":\"heading\",\"text\":\"A heading\"},"
                + "{\"text\":\"Some words\"},{\"type\":\"link\",\"text\":\"Read more\",\"src\":\"https://example.com\"}]}]}");
        // This page has no title and must be left out; its summary text must never appear.
        Console.write(pack.resolve("data/mine/vr_wiki/untitled.json"), "{\"category\":\"basics\",\"summary\":\"no title\"}");
        // Cut-off JSON that must be skipped without stopping the other pages from loading.
        Console.write(pack.resolve("data/mine/vr_wiki/broken.json"), "{\"title\": \"Broken\", ");

        String out = Console.run(world(), "/vrwiki", "screen");
        assertTrue(out.contains("[screen] WikiScreen"), out);
        assertTrue(out.contains("[screen] widget \"Getting Started\""), out);
        assertTrue(out.contains("[screen] widget \"My Own Page\""), out);
        assertTrue(out.contains("[screen] text A heading"), out);
        assertTrue(out.contains("[screen] text Some words"), out);
        assertFalse(out.contains("Broken"), out);
        assertFalse(out.contains("no title"), out);

        // orElseThrow fails the test if no line mentions the link. The link must be drawn as a
        // plain text line.
        String link = out.lines().filter(l -> l.contains("Read more")).findFirst().orElseThrow();
        assertTrue(link.startsWith("[screen] text"), link);
    }

    @Test
    void aPageAboutAModWithoutItsStandInReadsNotInstalled() throws Exception
    {
        String list = Console.run(world(), "/vrwiki", "screen");
        // clickOn turns a screen transcript and a label into a click line. Each run therefore
        // replays the path from /vrwiki to reach the next screen.
        String mods = Console.run(world(), "/vrwiki", Console.clickOn(list, "Mod Integrations"), "screen");
        String out = Console.run(world(), "/vrwiki", Console.clickOn(list, "Mod Integrations"),
                Console.clickOn(mods, "TACZ (Timeless & Classics)"), "screen");
        // This run has no TACZ, so its page must read Not installed.
        assertTrue(out.contains("[screen] text Not installed."), out);
    }

    @Test
    void theReminderComesAtLoginUntilTheWikiIsOpenedOrTheLimitIsReached() throws Exception
    {
        String reminder = "[Dev] [Village Recruits] Everything this addon does is explained in the in-game wiki.";
        // Each loop pass is a fresh login on the same world. The reminder shows within 130 ticks
        // on each of the first three, and the fourth run no longer shows it.
        for (int login = 1; login <= 3; login++)
        {
            String out = Console.run(world(), "tick 130");
            assertTrue(out.contains(reminder) && out.contains("[Dev] (This reminder stops for good once you open it.)"), out);
        }
        assertFalse(Console.run(world(), "tick 130").contains(reminder));

        // A separate world where the wiki is opened before the reminder is due. It stays silent in
        // that session and in the next one.
        Path other = dir.resolve("other");
        assertFalse(Console.run(other, "/vrwiki", "tick 130").contains(reminder));
        assertFalse(Console.run(other, "tick 130").contains(reminder));
    }

    // ---- the manual and the key

    @Test
    void theManualIsGivenOnceAndOpensTheWikiOrTheBook() throws Exception
    {
        // A plain use opens the wiki. After ESCAPE, a sneaking use opens the book, so the book
        // screen must come after the wiki screen in the transcript.
        String out = Console.run(world(), "use", "screen", "key ESCAPE", "sneak on", "use", "screen");
        assertTrue(out.contains("[Dev] You received the Village Enlistment Manual."), out);
        int wiki = out.indexOf("[screen] WikiScreen"), book = out.indexOf("[screen] BookViewScreen");
        assertTrue(wiki >= 0 && book > wiki, out);
        assertTrue(out.substring(book).contains("Village Recruits"), out);

        // A second session on the same world must not hand out the manual again.
        assertFalse(Console.run(world()).contains("You received the Village Enlistment Manual."));
    }

    @Test
    void theConfigFileTurnsTheManualBackIntoABookAndLimitsTheReminder() throws Exception
    {
        // With wikiBookOpensWiki off, a plain use opens the book. With the reminder limit at 1,
        // only the first login shows it.
        Console.write(dir.resolve("config/village_recruits/general.toml"),
                "[wiki]\nwikiBookOpensWiki = false\nwikiReminderMaxTimes = 1\n");
        String out = Console.run(world(), "use", "screen", "tick 130");
        assertTrue(out.contains("[screen] BookViewScreen"), out);
        assertTrue(out.contains("[Dev] (This reminder stops for good once you open it.)"), out);
        assertFalse(Console.run(world(), "tick 130").contains("This reminder stops"));
    }

    @Test
    void theWikiKeyOpensTheWiki() throws Exception
    {
        String out = Console.run(world(), "screen", "key I", "screen");
        // The screen before the key press must read none, and the WikiScreen line must come after
        // it.
        assertTrue(out.indexOf("[screen] none") < out.indexOf("[screen] WikiScreen"), out);
    }
}
