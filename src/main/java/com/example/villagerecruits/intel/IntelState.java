package com.example.villagerecruits.intel;

/** How sure a faction's knowledge of a foreign centre is. */
public enum IntelState {
    KNOWN
}
