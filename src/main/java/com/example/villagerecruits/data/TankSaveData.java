package com.example.villagerecruits.data;

import com.example.villagerecruits.tanks.TankStock;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists the tanks parked in and being assembled at each village ({@link TankStock}). */
public class TankSaveData extends SavedData {
    public static final String DATA_NAME = "village_tanks";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // NBT keys are strings, so each village key is saved as its decimal text.
        tag.m_128365_("Parked", write(TankStock.PARKED));
        tag.m_128365_("Assembling", write(TankStock.ASSEMBLING));
        return tag;
    }

    private static CompoundTag write(Map<Long, ? extends Number> map) {
        CompoundTag t = new CompoundTag();
        // Every count is saved as a long, whatever number type the map holds.
        for (Map.Entry<Long, ? extends Number> e : map.entrySet()) t.m_128356_(Long.toString(e.getKey()), e.getValue().longValue());
        return t;
    }

    public static TankSaveData load(CompoundTag tag) {
        // The static maps are emptied first, so counts from a previously loaded world do not mix
        // with this one.
        TankStock.PARKED.clear();
        TankStock.ASSEMBLING.clear();
        CompoundTag p = tag.m_128469_("Parked"), a = tag.m_128469_("Assembling");
        // Parked counts are narrowed to int on load; a saved value outside the int range wraps.
        for (String k : p.m_128431_()) TankStock.PARKED.put(Long.parseLong(k), (int) p.m_128454_(k));
        // The keys were written by Long.toString, so they parse back to the same village keys.
        for (String k : a.m_128431_()) TankStock.ASSEMBLING.put(Long.parseLong(k), a.m_128454_(k));
        return new TankSaveData();
    }

    public static TankSaveData get(ServerLevel level) {
        // A fresh world reads as an empty save, so it too drops the tanks of a previous world.
        return level.m_8895_().m_164861_(TankSaveData::load, () -> load(new CompoundTag()), DATA_NAME);
    }

    /** Marks the tank stock changed, to be saved. */
    public static void markDirty(ServerLevel level) {
        // A null level does nothing.
        if (level != null) get(level).m_77762_();
    }
}
