// Stand-in for Minecraft 1.20.1's BossEvent: a boss bar's title, progress, colour and style.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** A boss bar. */
public abstract class BossEvent {
    /** Bar colours. */
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
    /** Bar styles. */
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    protected Component name;
    protected float progress = 1F;
    protected final BossBarColor color;
    protected final BossBarOverlay overlay;
    protected boolean darkenScreen, playBossMusic, createWorldFog;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { this.name = name; this.color = color; this.overlay = overlay; }

    /** getName / setName / getProgress / setProgress */
    public Component m_18861_() { return name; }
    public void m_6456_(Component name) { this.name = name; }
    public float m_142717_() { return progress; }
    public void m_142711_(float progress) { this.progress = progress; }

    /** setDarkenScreen / setPlayBossMusic / setCreateWorldFog */
    public BossEvent m_7003_(boolean b) { darkenScreen = b; return this; }
    public BossEvent m_7005_(boolean b) { playBossMusic = b; return this; }
    public BossEvent m_7006_(boolean b) { createWorldFog = b; return this; }
}
