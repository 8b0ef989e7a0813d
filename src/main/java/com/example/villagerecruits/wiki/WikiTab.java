/*
 * One tab of a page, written to and read from a network buffer as its title, a block count, then
 * each block in turn.
 */
package com.example.villagerecruits.wiki;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** One tab of a page: a title plus its content blocks in order. */
public final class WikiTab
{
    public final String title;
    public final List<WikiBlock> blocks;

    public WikiTab(String title, List<WikiBlock> blocks)
    {
        this.title = title == null ? "" : title;
        this.blocks = blocks == null ? new ArrayList<>() : blocks;
    }

    public void write(FriendlyByteBuf buf)
    {
        buf.m_130072_(title, 128);
        buf.m_130130_(blocks.size());
        for (WikiBlock b : blocks) b.write(buf);
    }

    public static WikiTab read(FriendlyByteBuf buf)
    {
        String title = buf.m_130136_(128);
        int n = buf.m_130242_();
        // The count read is clamped to 0 to 512, so a negative count gives an empty tab and a
        // count of 600 reads only 512 blocks.
        List<WikiBlock> out = new ArrayList<>(Math.max(0, Math.min(n, 512)));
        for (int i = 0; i < n && i < 512; i++) out.add(WikiBlock.read(buf));
        return new WikiTab(title, out);
    }
}
