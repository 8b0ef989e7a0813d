package com.example.villagerecruits.convoy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The live convoys and each centre's next dispatch time (game time, by centre key). */
public final class ConvoyData {

    private ConvoyData() {}

    public static final List<Convoy> ACTIVE = new ArrayList<>();
    public static final Map<Long, Long> NEXT_DISPATCH = new HashMap<>();

    public static void reset() {
        ACTIVE.clear();
        NEXT_DISPATCH.clear();
    }

    /** The convoy whose pilot or airship this entity is, or null. */
    public static Convoy byMember(UUID member) {
        if (member == null) return null;
        for (Convoy c : ACTIVE) {
            if (c != null && (member.equals(c.courierId) || member.equals(c.vehicleId))) return c;
        }
        return null;
    }
}
