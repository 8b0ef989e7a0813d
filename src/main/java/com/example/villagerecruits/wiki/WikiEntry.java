package com.example.villagerecruits.wiki;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One page's worth of content: a title, the section it belongs to, and ordered tabs.
 *
 * <p>{@link #requiredMod} names the mod a page describes, if any. Pages for mods that are not installed
 * stay registered and are sorted after the others in their section.
 */
public final class WikiEntry
{
    public final String id;
    public final String category;     // one of the WikiCategory ids
    public final String title;
    public final String requiredMod;  // "" = no mod dependency
    public final String summary;
    public final int    order;
    public final List<WikiTab> tabs;

    public WikiEntry(String id, String category, String title, String requiredMod,
                     String summary, int order, List<WikiTab> tabs)
    {
        this.id = id == null ? "" : id;
        // A null or empty category falls back to ADDON. Any other value, known or not, is kept as
        // given.
        this.category = category == null || category.isEmpty() ? WikiCategory.ADDON : category;
        this.title = title == null ? "" : title;
        this.requiredMod = requiredMod == null ? "" : requiredMod;
        this.summary = summary == null ? "" : summary;
        this.order = order;
        // The list passed in is stored as is, not copied.
        this.tabs = tabs == null ? new ArrayList<>() : tabs;
    }

    public boolean aboutAMod() { return !requiredMod.isEmpty(); }

    public void write(FriendlyByteBuf buf)
    {
        buf.m_130072_(id, 256);
        buf.m_130072_(category, 128);
        buf.m_130072_(title, 256);
        buf.m_130072_(requiredMod, 128);
        buf.m_130072_(summary, 4096);
        // Write and read keep the same field order: id, category, title, requiredMod, summary,
        // order, then the tab count and the tabs.
        buf.m_130130_(order);
        buf.m_130130_(tabs.size());
        for (WikiTab t : tabs) t.write(buf);
    }

    public static WikiEntry read(FriendlyByteBuf buf)
    {
        String id = buf.m_130136_(256);
        String cat = buf.m_130136_(128);
        String title = buf.m_130136_(256);
        String mod = buf.m_130136_(128);
        String summary = buf.m_130136_(4096);
        int order = buf.m_130242_();
        int n = buf.m_130242_();
        // At most 64 tabs are read. The capacity is clamped to 0..64 so a negative or very large
        // count cannot size the list.
        List<WikiTab> tabs = new ArrayList<>(Math.max(0, Math.min(n, 64)));
        for (int i = 0; i < n && i < 64; i++) tabs.add(WikiTab.read(buf));
        return new WikiEntry(id, cat, title, mod, summary, order, tabs);
    }
}
