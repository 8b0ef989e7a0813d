package com.example.villagerecruits.tanks;

import java.util.HashMap;
import java.util.Map;

/** The last order each faction's factory line placed, as the report prints it. */
public final class FactoryOrders {

    private FactoryOrders() {}

    /** Faction id -> its last order. */
    public static final Map<String, String> LAST = new HashMap<>();

    /** The faction's last order, or null when it placed none. */
    public static String lastOrder(String factionId) {
        return factionId == null ? null : LAST.get(factionId);
    }
}
