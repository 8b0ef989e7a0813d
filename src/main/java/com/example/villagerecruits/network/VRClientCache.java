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

    // ---------------------------------------------------------------- research

    /** Whether the faction's research has arrived at least once. */
    public static boolean hasTech = false;
    public static boolean techTreeEnabled = false;
    /** Whether the faction may still take one tier-1 technology for free. */
    public static boolean techStarterAvailable = false;
    public static int techSlots = 0;
    public static List<S2CTechData.Job> techJobs = List.of();
    public static List<S2CTechData.Row> techRows = List.of();
    /** How to open another research slot; empty when all are open. */
    public static String techSlotHint = "";
    /** Stock key (WOOD, STONE, SAND, WOOL, iron_ingot) → what the faction can spend. */
    public static Map<String, Integer> techStock = Map.of();

    // ---------------------------------------------------------------- map markers

    /** Villages, battles and convoys for the map. */
    public static List<Marker> markers = List.of();
    public static List<Marker.BattleMarker> battles = List.of();
    public static List<Marker.ConvoyMarker> convoys = List.of();

    // ---------------------------------------------------------------- armoury

    /** Whether armoury data has arrived at least once. */
    public static boolean hasArmory = false;
    public static List<S2CArmoryData.Row> armoryRows = List.of();
    public static List<S2CArmoryData.Gear> armoryGear = List.of();
    /** Kit key → slot → item id the village issues by default. */
    public static Map<String, Map<String, String>> armoryDefaults = Map.of();
    /** Item id → whether the village can supply it, and the price or reason. */
    public static Map<String, S2CArmoryData.Quote> armoryQuotes = Map.of();
    public static List<String> armoryVillageSupplied = List.of();
    public static int armoryBestTier = 0;
    public static boolean armoryCanEdit = false;
    public static boolean armoryCuriosEnabled = false;
    public static List<String> armoryCurioSlots = List.of();

    // ---------------------------------------------------------------- save result

    /** Whether the answer to the last save has arrived. */
    public static boolean hasSaveResult = false;

    /** Whether the last save was written. */
    public static boolean saveOk = false;

    /** The lines the server sent with that answer. */
    public static List<String> saveMessages = List.of();
}
