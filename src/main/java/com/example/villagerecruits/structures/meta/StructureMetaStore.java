package com.example.villagerecruits.structures.meta;

import java.util.HashMap;
import java.util.Map;

/** Blueprint facts by structure key; verified ones were measured from the blueprint itself. */
public final class StructureMetaStore {

    private StructureMetaStore() {}

    private static final Map<String, StructureMeta> VERIFIED = new HashMap<>();

    /** The verified meta of a key, or null. */
    public static StructureMeta getVerified(String key) {
        return key == null ? null : VERIFIED.get(key);
    }

    /** The meta of a key, verified or not, or null. */
    public static StructureMeta get(String key) {
        return getVerified(key);
    }
}
