package com.example.villagerecruits.armory;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The items pinned for one {@link GearKey}: per slot, a list of item ids. Several
 * ids on one slot spread across the troops; an entry may be blank (an empty pin).
 */
public final class GearSet {

    private final Map<ArmorySlot, List<String>> pins = new EnumMap<>(ArmorySlot.class);

    public GearSet(Map<ArmorySlot, List<String>> pins) {
        this.pins.putAll(pins);
    }

    /** The ids pinned on {@code slot} (may contain blank or null entries); empty when none. */
    public Iterable<String> pins(ArmorySlot slot) {
        List<String> ids = pins.get(slot);
        return ids == null ? List.of() : ids;
    }

    /** True when no slot holds a non-blank id. */
    public boolean isEmpty() {
        for (List<String> ids : pins.values()) {
            for (String id : ids) {
                if (id != null && !id.isBlank()) return false;
            }
        }
        return true;
    }
}
