package com.example.villagerecruits.battles;

import java.util.ArrayList;
import java.util.List;

/**
 * The field battles being fought now.
 */
public final class BattleData {

    /**
     * The list is final and never replaced; callers change its contents.
     */
    private BattleData() {}

    /** Running battles. */
    public static final List<Battle> ACTIVE = new ArrayList<>();
}
