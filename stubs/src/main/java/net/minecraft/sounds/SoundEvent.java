// Stand-in for Minecraft 1.20.1's SoundEvent: a sound by id (the stand-in plays nothing).
package net.minecraft.sounds;

/** A sound. */
public class SoundEvent {
    private final String id;

    public SoundEvent(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
