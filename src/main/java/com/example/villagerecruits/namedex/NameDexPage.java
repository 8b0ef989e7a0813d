/*
 * Builds the per-player Champions wiki entry, with one tab for elites and one for leaders. Each
 * tab asks NameDex for the masked roster and the found count, then lays the names out as formatted
 * text blocks, three to a line. The count comes from countOf, so names recorded but since dropped
 * from the pool are not counted, which matches what the masked roster shows.
 */
package com.example.villagerecruits.namedex;

import com.example.villagerecruits.wiki.WikiBlock;
import com.example.villagerecruits.wiki.WikiEntry;
import com.example.villagerecruits.wiki.WikiTab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * The "Champions" wiki page: who you have met, and who is still out there.
 * Unmet names are shown as "???" (see {@link NameDex#masked}). The entry is
 * built per player from that player's record.
 */
public final class NameDexPage {

    private NameDexPage() {}

    public static final String ID = "village_recruits:champions";

    /** Names per roster line. */
    private static final int PER_LINE = 3;

    /**
     * A new entry is built on every call and nothing is cached, so the tabs show the player's
     * record as it stands at that moment.
     */
    public static WikiEntry forPlayer(ServerPlayer player) {
        return new WikiEntry(
                ID, "basics",
                "Champions", "",
                "The elites and village leaders you have met. Kill one - or "
                        + "hire an elite - and its name is recorded here. The ones you "
                        + "have not met yet read ???.",
                60,
                List.of(
                        tab(player, true, "Elites",
                                "An \u00A7felite\u00A77 is a champion: dark red name, "
                                        + "netherite kit, and it gets back up once when it "
                                        + "should have died.",
                                "Its name is recorded when you \u00A7fkill\u00A77 it or "
                                        + "\u00A7fhire\u00A77 it. A kill by one of your own "
                                        + "recruits counts as yours."),
                        tab(player, false, "Leaders",
                                "A \u00A7fleader\u00A77 commands a village. It carries a "
                                        + "name of its own and the village elects another one "
                                        + "when it falls.",
                                "Recorded by \u00A7fkilling\u00A77 it only - nobody hires a "
                                        + "leader.")));
    }

    private static WikiTab tab(ServerPlayer player, boolean elite, String title,
                               String intro, String how) {
        // masked returns one string per pool name, so total below is the pool size, while have
        // counts only the recorded names still in the pool.
        List<String> names = NameDex.masked(player.m_20148_(), elite);
        int have = NameDex.countOf(player.m_20148_(), elite);
        int total = names.size();
        List<WikiBlock> blocks = new ArrayList<>();
        blocks.add(WikiBlock.heading("\u00A76" + have + " / " + total + " found"));
        blocks.add(WikiBlock.text(intro));
        blocks.add(WikiBlock.text("\u00A78" + how));
        blocks.add(WikiBlock.spacer());
        StringBuilder line = new StringBuilder();
        int onLine = 0;
        for (String n : names) {
            // The separator goes before every name except the first on a line, so no line starts
            // or ends with a comma.
            if (onLine > 0) line.append("\u00A78, \u00A7r");
            line.append("???".equals(n) ? "\u00A78???" : "\u00A7f" + n);
            // The pre-increment flushes the line once a third name is added. For example, seven
            // names give lines of 3, 3 and 1.
            if (++onLine >= PER_LINE) {
                blocks.add(WikiBlock.text(line.toString()));
                line.setLength(0);
                onLine = 0;
            }
        }
        // Writes out the last, partial line. When the name count is a multiple of three, onLine is
        // 0 here and no empty block is added. An empty pool leaves only the four header blocks.
        if (onLine > 0) blocks.add(WikiBlock.text(line.toString()));
        return new WikiTab(title, blocks);
    }
}
