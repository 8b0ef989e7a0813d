// Stand-in for Minecraft 1.20.1's SavedData: world data saved when dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data kept in the world's data folder. */
public abstract class SavedData {
    private boolean dirty;

    /** save: writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty / setDirty(boolean) / isDirty */
    public void m_77762_() { dirty = true; }
    public void m_77760_(boolean d) { dirty = d; }
    public boolean m_77764_() { return dirty; }
}
