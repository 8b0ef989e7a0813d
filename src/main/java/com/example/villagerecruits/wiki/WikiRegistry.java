package com.example.villagerecruits.wiki;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every page the book can show, keyed by id; a later page with the same id replaces the earlier one.
 *
 * <p>A page whose {@link WikiEntry#requiredMod} names a mod that is not installed is still registered.
 */
public final class WikiRegistry
{
    private WikiRegistry() {}

    /** id → page. Insertion-ordered so unsorted lookups are stable. */
    public static final Map<String, WikiEntry> ENTRIES = new LinkedHashMap<>();

    public static void clear() { ENTRIES.clear(); }

    /**
     * Null pages and pages with an empty id are ignored.
     */
    public static void put(WikiEntry e) { if (e != null && !e.id.isEmpty()) ENTRIES.put(e.id, e); }

    public static WikiEntry get(String id) { return id == null ? null : ENTRIES.get(id); }

    /**
     * Returns a fresh list, so changing it does not touch the registry.
     */
    public static List<WikiEntry> all() { return new ArrayList<>(ENTRIES.values()); }

    /** Pages of one category: pages for absent mods last, then by order and title. */
    public static List<WikiEntry> inCategory(String category)
    {
        List<WikiEntry> out = new ArrayList<>();
        for (WikiEntry e : ENTRIES.values()) if (e.category.equals(category)) out.add(e);
        // State is looked up while sorting. Pages for installed mods sort by order, then title,
        // alongside pages that need no mod.
        out.sort(Comparator.<WikiEntry>comparingInt(e -> WikiMods.stateOf(e.requiredMod) == WikiMods.State.ABSENT ? 1 : 0)
                .thenComparingInt(e -> e.order).thenComparing(e -> e.title));
        return out;
    }

    /** Categories that have at least one page, in {@link WikiCategory#ORDER}. */
    public static List<String> categories()
    {
        List<String> out = new ArrayList<>();
        // Each category's list is built and sorted here only to test whether it is empty.
        for (String c : WikiCategory.ORDER) if (!inCategory(c).isEmpty()) out.add(c);
        return out;
    }
}
