package com.example.villagerecruits.network;

import java.util.List;
import java.util.Map;

/**
 * What the server last sent this client, read by the screens.
 *
 * <p>The message handlers overwrite the fields; every field starts non-null, so a screen opened
 * before the first message reads an empty value.
 */
public final class VRClientCache {

    private VRClientCache() {}

    // ---------------------------------------------------------------- tech editor

    /** Every technology, for the editor's prerequisite list. */
    public static List<S2CTechEditorData.Entry> techCatalogue = List.of();

    /** The in-game technologies: id → saved JSON text. */
    public static Map<String, String> techDrafts = Map.of();

    /** Whether the editor data has arrived at least once. */
    public static boolean hasTechEditor = false;

    // ---------------------------------------------------------------- save result

    /** Whether the answer to the last save has arrived. */
    public static boolean hasSaveResult = false;

    /** Whether the last save was written. */
    public static boolean saveOk = false;

    /** The lines the server sent with that answer. */
    public static List<String> saveMessages = List.of();
}
