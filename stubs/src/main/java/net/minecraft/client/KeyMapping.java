// Stand-in for Minecraft 1.20.1's KeyMapping: a named key binding that counts presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

import java.util.ArrayList;
import java.util.List;

/** A key binding; a press while its context is active is counted until consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final int key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name; this.context = context; this.key = key; this.category = category;
    }

    /** Makes the mapping live (what the game does with the mappings registered to it). */
    public static void register(KeyMapping k) { ALL.add(k); }

    /** A key press: counted by each live mapping on that key whose context is active. */
    public static void click(int key, boolean screenOpen) {
        for (KeyMapping k : ALL) if (k.key == key && k.context.isActive(screenOpen)) k.clickCount++;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isUnbound */
    public boolean m_90862_() { return key == -1; }

    /** getTranslatedKeyMessage: the key's name. */
    public Component m_90863_() { return Component.m_237113_(key >= 32 && key < 127 ? String.valueOf((char) key) : "key " + key); }
}
