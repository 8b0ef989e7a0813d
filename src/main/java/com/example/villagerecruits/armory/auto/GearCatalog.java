package com.example.villagerecruits.armory.auto;

import com.example.villagerecruits.armory.ArmorySlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An index of gear by the slot it can be worn in, built from the live item
 * registry once and reused.
 *
 * <p>Every candidate item is scored in each slot by {@link GearStats}, and those
 * with a positive score are kept best-first (ties by id).</p>
 */
public final class GearCatalog {

    private GearCatalog() {}

    /** One item in one slot, with its score there. */
    public record Candidate(Item item, String id, double score) {}

    /**
     * Volatile so a reader sees the map only after it is fully built. It is assigned once, after
     * every list is sorted and made unmodifiable.
     */
    private static volatile Map<ArmorySlot, List<Candidate>> BY_SLOT = null;

    private static final ArmorySlot[] SLOTS = {
            ArmorySlot.HEAD, ArmorySlot.CHEST, ArmorySlot.LEGS, ArmorySlot.FEET,
            ArmorySlot.MELEE, ArmorySlot.RANGED, ArmorySlot.OFFHAND
    };

    /** Best-first candidates for a slot (may be empty). Built lazily, reused. */
    public static List<Candidate> forSlot(ArmorySlot slot) {
        Map<ArmorySlot, List<Candidate>> map = BY_SLOT;
        // Unlocked fast path. build checks again under the lock, so concurrent first calls build
        // the index only once.
        if (map == null) map = build();
        List<Candidate> list = map.get(slot);
        return list == null ? List.of() : list;
    }

    private static synchronized Map<ArmorySlot, List<Candidate>> build() {
        if (BY_SLOT != null) return BY_SLOT;
        Map<ArmorySlot, List<Candidate>> buckets = new EnumMap<>(ArmorySlot.class);
        // Only the slots in SLOTS get buckets. Any other slot comes back from forSlot as an empty
        // list.
        for (ArmorySlot s : SLOTS) buckets.put(s, new ArrayList<>());

        for (Item item : ForgeRegistries.ITEMS) {
            if (!mayBeGear(item)) continue;
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            if (key == null) continue;
            String id = key.toString();
            for (ArmorySlot s : SLOTS) {
                double score = GearStats.score(item, s);
                if (score <= 0) continue;
                buckets.get(s).add(new Candidate(item, id, score));
            }
        }

        for (ArmorySlot s : SLOTS) {
            List<Candidate> l = buckets.get(s);
            // Highest score first. Equal scores are ordered by id string, so a rebuild gives the
            // same order.
            l.sort(Comparator.comparingDouble(Candidate::score).reversed()
                    .thenComparing(Candidate::id));
            buckets.put(s, Collections.unmodifiableList(l));
        }
        Map<ArmorySlot, List<Candidate>> result = Collections.unmodifiableMap(buckets);
        BY_SLOT = result;
        return result;
    }

    /** Cheap pre-filter: only things that could ever carry stats reach the scorer. */
    private static boolean mayBeGear(Item item) {
        return item instanceof ArmorItem
                || item instanceof TieredItem
                || item instanceof ProjectileWeaponItem
                || item instanceof ShieldItem
                || item.m_41465_();
    }

    /** Forget the index so the next lookup rebuilds it. */
    public static void invalidate() { BY_SLOT = null; }
}
