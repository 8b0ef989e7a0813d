package com.example.villagerecruits.client.wiki;

import com.example.villagerecruits.wiki.WikiBlock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Draws a wiki block's picture, or a placeholder frame of the same size when the texture
 * is missing.
 */
@OnlyIn(Dist.CLIENT)
public final class WikiImages {

    private WikiImages() {}

    /** Drawn size when nothing was given. */
    private static final int FALLBACK_W = 160;
    private static final int FALLBACK_H = 90;

    /**
     * Neither cache is ever evicted except by forget(). A missing texture is cached as false, so a
     * texture added later shows only after forget() runs.
     */
    private static final Map<String, ResourceLocation> RESOLVED = new HashMap<>();
    private static final Map<String, Boolean> PRESENT = new HashMap<>();

    /** How tall this block will draw itself at contentW, including the gap below it. */
    public static int height(WikiBlock b, int contentW) {
        // This must stay in step with draw, which uses the same fit plus 6-pixel gap, or layout
        // measured here drifts from what draw consumes.
        int[] wh = fit(b, contentW);
        return wh[1] + 6;
    }

    /** Draws at (x,y) and returns the y below its consumed height, gap included. */
    public static int draw(GuiGraphics g, WikiBlock b, int x, int y, int contentW) {
        int[] wh = fit(b, contentW);
        int w = wh[0], h = wh[1];

        ResourceLocation tex = resolve(b);
        if (tex != null && present(tex)) {
            if (b.kind == WikiBlock.Kind.ANIMATION && b.width > 0 && b.height > 0) {
                // A strip: frame count = width / height, animated by elapsed time.
                int frames = Math.max(1, b.width / Math.max(1, b.height));
                // A non-positive frameMs falls back to 100 ms per frame.
                int ms = b.frameMs > 0 ? b.frameMs : 100;
                // Frames follow the wall clock, so every copy of the same strip shows the same
                // frame.
                int frame = (int) ((System.currentTimeMillis() / ms) % frames);
                int fw = b.height; // one frame is square
                g.m_280411_(tex, x, y, w, h, frame * fw, 0, fw, b.height,
                        b.width, b.height);
            } else {
                g.m_280411_(tex, x, y, w, h, 0, 0,
                        b.width > 0 ? b.width : w, b.height > 0 ? b.height : h,
                        b.width > 0 ? b.width : w, b.height > 0 ? b.height : h);
            }
            return y + h + 6;
        }

        // Missing texture: say so, and keep the layout from shifting under the reader.
        g.m_280509_(x, y, x + w, y + h, 0xFF202030);
        g.m_280637_(x, y, w, h, 0xFF505070);
        Minecraft mc = Minecraft.m_91087_();
        String msg = "missing: " + b.src;
        if (mc != null) {
            g.m_280056_(mc.f_91062_,
                    mc.f_91062_.m_92834_(msg, Math.max(10, w - 6)),
                    x + 3, y + h / 2 - 4, 0xFF9090A0, false);
        }
        return y + h + 6;
    }

    private static int[] fit(WikiBlock b, int contentW) {
        int nw = b.width > 0 ? b.width : FALLBACK_W;
        int nh = b.height > 0 ? b.height : FALLBACK_H;
        if (b.kind == WikiBlock.Kind.ANIMATION && b.width > 0 && b.height > 0) {
            // One frame's width equals the strip height, since frames are square.
            nw = b.height; // one frame, not the whole strip
        }
        // Width is capped at the content width but never goes below 20. For example, a 320x180
        // image in 160 of content draws as 160x90.
        int w = Math.min(nw, Math.max(20, contentW));
        int h = nw <= 0 ? nh : (int) Math.round(nh * (w / (double) nw));
        // Height never goes below 8 pixels.
        return new int[] { w, Math.max(8, h) };
    }

    private static ResourceLocation resolve(WikiBlock b) {
        // A block with no src draws the placeholder.
        if (b.src.isEmpty()) return null;
        return RESOLVED.computeIfAbsent(b.src, ResourceLocation::m_135820_);
    }

    private static boolean present(ResourceLocation tex) {
        return PRESENT.computeIfAbsent(tex.toString(), k -> {
            try {
                Minecraft mc = Minecraft.m_91087_();
                // Any Throwable during the lookup is cached as missing.
                return mc != null && mc.m_91098_().m_213713_(tex).isPresent();
            } catch (Throwable t) {
                return false;
            }
        });
    }

    public static void forget() {
        RESOLVED.clear();
        PRESENT.clear();
    }
}
