package com.example.villagerecruits.wiki;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One block inside a wiki tab: text, a heading, an image, an animation, a link or a spacer.
 *
 * <p>{@link #text} carries the words of text, heading and link blocks; {@link #src} carries the link
 * target or the image/animation source. Width, height and frame time are only used by images and
 * animations, and are sent as non-negative values.
 */
public final class WikiBlock
{
    public enum Kind { TEXT, HEADING, IMAGE, ANIMATION, LINK, SPACER }

    public final Kind kind;
    public final String text;
    public final String src;
    public final int width, height, frameMs;

    public WikiBlock(Kind kind, String text, String src, int width, int height, int frameMs)
    {
        // A null kind becomes TEXT and null strings become empty, so write never meets a null
        // field. Every factory fills the fields its kind does not use with empty strings and
        // zeros.
        this.kind = kind == null ? Kind.TEXT : kind;
        this.text = text == null ? "" : text;
        this.src  = src == null ? "" : src;
        this.width = width; this.height = height; this.frameMs = frameMs;
    }

    public static WikiBlock text(String t)       { return new WikiBlock(Kind.TEXT, t, "", 0, 0, 0); }
    public static WikiBlock heading(String t)    { return new WikiBlock(Kind.HEADING, t, "", 0, 0, 0); }
    public static WikiBlock spacer()             { return new WikiBlock(Kind.SPACER, "", "", 0, 0, 0); }
    public static WikiBlock link(String l, String url) { return new WikiBlock(Kind.LINK, l, url, 0, 0, 0); }
    public static WikiBlock image(String src, int w, int h) { return new WikiBlock(Kind.IMAGE, "", src, w, h, 0); }
    public static WikiBlock animation(String src, int w, int h, int ms)
    { return new WikiBlock(Kind.ANIMATION, "", src, w, h, ms); }

    public void write(FriendlyByteBuf buf)
    {
        // Fields go out in the same order read takes them back: kind, text, src, width, height,
        // frameMs. Both sides use the same 8192 and 512 limits.
        buf.m_130130_(kind.ordinal());
        buf.m_130072_(text, 8192);
        buf.m_130072_(src, 512);
        // Negative sizes and frame times are sent as 0.
        buf.m_130130_(Math.max(0, width));
        buf.m_130130_(Math.max(0, height));
        buf.m_130130_(Math.max(0, frameMs));
    }

    public static WikiBlock read(FriendlyByteBuf buf)
    {
        int k = buf.m_130242_();
        // Unknown kind ids fall back to plain text.
        Kind kind = k >= 0 && k < Kind.values().length ? Kind.values()[k] : Kind.TEXT;
        return new WikiBlock(kind, buf.m_130136_(8192), buf.m_130136_(512),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }
}
