package com.example.villagerecruits.armory;

/**
 * The type of troop within a rank; gear is filed per rank, per kind and per
 * tier (see {@link GearKey}).
 */
public enum TroopKind {
    MELEE
}
