package com.example.villagerecruits.technology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One node of the research tree. The built-in nodes are the constants below; datapack nodes are
 * made at run time ({@link #datapack}) and listed after them by {@link #values()}.
 *
 * <p>There is exactly one instance per key: a datapack node read again on a reload is the same
 * object with its data replaced, so the levels a faction holds (keyed by the instance) survive
 * the reload, and survive the file being removed and put back.
 *
 * <p>Costs are the level-1 price; {@link TechCosts} scales them for later levels.
 */
public final class Technology {

    // ---------------------------------------------------------------- registry

    private static final List<Technology> BUILT_IN = new ArrayList<>();
    private static final Map<String, Technology> BUILT_IN_BY_KEY = new HashMap<>();
    /** Every datapack node ever made, by key: the one instance a key keeps across reloads. */
    private static final Map<String, Technology> EVER_MADE = new HashMap<>();
    /** The datapack nodes of the current reload, in load order. */
    private static volatile Map<String, Technology> CUSTOM = Map.of();

    // ---------------------------------------------------------------- built-ins: military

    public static final Technology MILITIA = builtIn("militia", "Militia", TechCategory.MILITARY, 1, 1,
            "Drilled village levies. Opens the military branch.",
            48, 0, 0, 0, 0, 150);
    public static final Technology SHIELD_BREAKING = builtIn("shield_breaking", "Shield Breaking", TechCategory.MILITARY, 1, 1,
            "Axe blows that knock an enemy's shield aside.",
            64, 32, 0, 0, 8, 200);
    public static final Technology HORSES = builtIn("horses", "Horses", TechCategory.MILITARY, 1, 1,
            "Saddles and horse armour: villages may buy and issue them.",
            64, 0, 0, 32, 4, 200);
    public static final Technology FORMATIONS = builtIn("formations", "Formations", TechCategory.MILITARY, 2, 1,
            "Troops that hold a line. Leads to medics and elite training.",
            96, 64, 0, 16, 0, 400, "militia");
    public static final Technology COMBAT_MEDICS = builtIn("combat_medics", "Combat Medics", TechCategory.MILITARY, 3, 1,
            "Some ordinary soldiers take the medic role and throw healing potions at wounded friendlies.",
            64, 0, 32, 96, 0, 600, "formations");
    public static final Technology NAVY_SEALS = builtIn("navy_seals", "Navy Seals", TechCategory.MILITARY, 3, 1,
            "Troops trained to swim and fight in the water.",
            128, 0, 0, 64, 0, 600, "formations");
    public static final Technology ELITE_TRAINING = builtIn("elite_training", "Elite Training", TechCategory.MILITARY, 4, 1,
            "The best recruits rise to elite rank, with abilities of their own.",
            0, 128, 0, 64, 32, 900, "navy_seals");
    public static final Technology BATTLE_MEDICS = builtIn("battle_medics", "Battle Medics", TechCategory.MILITARY, 5, 1,
            "Dedicated medics with a pouch of healing potions, marked by name.",
            0, 0, 64, 128, 16, 1200, "elite_training");
    public static final Technology BATTLE_TANKS = builtIn("battle_tanks", "Battle Tanks", TechCategory.MILITARY, 4, 1,
            "Tank factories build and crew battle tanks. An answer to enemy armour.",
            0, 256, 0, 0, 128, 1500, "formations");

    // ---------------------------------------------------------------- built-ins: firearms

    public static final Technology BASIC_FIREARMS = builtIn("basic_firearms", "Basic Firearms", TechCategory.FIREARMS, 1, 1,
            "The plain musket: the earliest firearm a village can field.",
            64, 32, 0, 0, 16, 250);
    public static final Technology GUNS = builtIn("guns", "Guns", TechCategory.FIREARMS, 2, 1,
            "Gunsmithing beyond the musket. Opens machined and precision firearms.",
            64, 64, 0, 0, 32, 400);
    public static final Technology MUSKETS = builtIn("muskets", "Musketry", TechCategory.FIREARMS, 2, 2,
            "Level I: bayonet muskets and blunderbusses. Level II: scoped muskets.",
            96, 32, 0, 0, 32, 400, "basic_firearms");
    public static final Technology RIFLING = builtIn("rifling", "Rifling", TechCategory.FIREARMS, 3, 1,
            "Rifled barrels: muskets that shoot straighter.",
            64, 0, 0, 0, 48, 700, "muskets");
    public static final Technology ARMOR_PIERCING = builtIn("armor_piercing", "Armour Piercing", TechCategory.FIREARMS, 3, 1,
            "Hardened shot that goes through armour. An answer to enemy tanks.",
            0, 64, 0, 0, 64, 800, "muskets");
    public static final Technology FIREARM_MACHINING = builtIn("firearm_machining", "Firearm Machining", TechCategory.FIREARMS, 3, 1,
            "Machined Warium firearms in the armoury.",
            0, 96, 0, 0, 96, 900, "guns");
    public static final Technology MASTERY = builtIn("mastery", "Gunsmith Mastery", TechCategory.FIREARMS, 4, 1,
            "The finest musket work the smiths can do.",
            96, 0, 0, 0, 96, 1200, "rifling");
    public static final Technology PRECISION_FIREARMS = builtIn("precision_firearms", "Precision Arms", TechCategory.FIREARMS, 4, 1,
            "Modern TACZ firearms, and the army re-kits in modern uniform.",
            0, 128, 64, 0, 128, 1400, "guns");

    // ---------------------------------------------------------------- built-ins: frontier

    public static final Technology CAPACITY = builtIn("capacity", "Capacity", TechCategory.FRONTIER, 1, 3,
            "Bigger stores: each level raises how much of every material a village may keep.",
            64, 64, 0, 0, 0, 200);
    public static final Technology NEUTRAL_MOBS = builtIn("neutral_mobs", "Neutral Mobs", TechCategory.FRONTIER, 1, 1,
            "The village learns to live beside neutral creatures.",
            32, 0, 0, 32, 0, 200);
    public static final Technology GOLDEN_FOODS = builtIn("golden_foods", "Golden Foods", TechCategory.FRONTIER, 2, 1,
            "Golden apples and golden carrots: villages may buy and issue them.",
            32, 0, 32, 0, 8, 400, "capacity");
    public static final Technology AERONAUTICS = builtIn("aeronautics", "Aeronautics", TechCategory.FRONTIER, 3, 2,
            "Level I: the faction flies aircraft. Level II: armed aircraft.",
            128, 0, 0, 64, 64, 1000, "capacity");

    // ---------------------------------------------------------------- fields

    /** Id: lower-case {@code [a-z0-9_]}, typed at {@code /vrtech} and saved with a faction's levels. */
    public final String key;
    public String display;
    public String description;
    public TechCategory category;
    /** A label only: where a node draws comes from its prerequisites. */
    public int tier;
    public int maxLevel;
    /** Made from a datapack rather than built in. */
    public final boolean custom;

    /** Level-1 price. */
    int wood, stone, sand, wool, ingots, research;
    /** Prerequisite keys, resolved on every read so a later-loaded node can be required. */
    private List<String> requires = List.of();
    /** Level → item ids first unlocked at that level (datapack nodes only). */
    private Map<Integer, List<String>> unlocks = Map.of();

    private Technology(String key, boolean custom) {
        this.key = key;
        this.custom = custom;
    }

    private void define(String display, TechCategory category, int tier, int maxLevel, String description,
                        int wood, int stone, int sand, int wool, int ingots, int research,
                        List<String> requires, Map<Integer, List<String>> unlocks) {
        this.display = display;
        this.category = category;
        this.tier = tier;
        this.maxLevel = maxLevel;
        this.description = description;
        this.wood = wood;
        this.stone = stone;
        this.sand = sand;
        this.wool = wool;
        this.ingots = ingots;
        this.research = research;
        this.requires = List.copyOf(requires);
        Map<Integer, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<Integer, List<String>> e : unlocks.entrySet()) copy.put(e.getKey(), List.copyOf(e.getValue()));
        this.unlocks = Collections.unmodifiableMap(copy);
    }

    private static Technology builtIn(String key, String display, TechCategory category, int tier, int maxLevel,
                                      String description, int wood, int stone, int sand, int wool, int ingots,
                                      int research, String... requires) {
        Technology t = new Technology(key, false);
        t.define(display, category, tier, maxLevel, description, wood, stone, sand, wool, ingots, research,
                List.of(requires), Map.of());
        BUILT_IN.add(t);
        BUILT_IN_BY_KEY.put(key, t);
        return t;
    }

    // ---------------------------------------------------------------- node data

    /** The prerequisites that exist right now (an unknown key is skipped). */
    public List<Technology> prerequisites() {
        List<Technology> out = new ArrayList<>(requires.size());
        for (String k : requires) {
            Technology t = byKey(k);
            if (t != null) out.add(t);
        }
        return out;
    }

    /** Every item id this node unlocks, over all its levels, as canonical {@code ns:path}. */
    public List<String> allUnlocks() {
        List<String> out = new ArrayList<>();
        for (List<String> ids : unlocks.values()) out.addAll(ids);
        return out;
    }

    /** The level that unlocks {@code itemId}, or 0 when this node does not list it. */
    public int levelUnlocking(String itemId) {
        for (Map.Entry<Integer, List<String>> e : unlocks.entrySet()) {
            if (e.getValue().contains(itemId)) return e.getKey();
        }
        return 0;
    }

    public boolean isSingleLevel() {
        return maxLevel <= 1;
    }

    // ---------------------------------------------------------------- lookup

    /** Built-ins in declaration order, then the current datapack nodes in load order. */
    public static List<Technology> values() {
        Map<String, Technology> c = CUSTOM;
        List<Technology> out = new ArrayList<>(BUILT_IN.size() + c.size());
        out.addAll(BUILT_IN);
        out.addAll(c.values());
        return out;
    }

    /** The node with this key (any case), or null when no current node has it. */
    public static Technology byKey(String key) {
        if (key == null) return null;
        String k = key.toLowerCase(Locale.ROOT);
        Technology t = BUILT_IN_BY_KEY.get(k);
        return t != null ? t : CUSTOM.get(k);
    }

    /** Whether {@code key} belongs to a built-in node (a datapack cannot take it). */
    public static boolean isBuiltIn(String key) {
        return key != null && BUILT_IN_BY_KEY.containsKey(key);
    }

    /** The nodes of one branch, in {@link #values()} order. */
    public static List<Technology> inCategory(TechCategory category) {
        List<Technology> out = new ArrayList<>();
        for (Technology t : values()) if (t.category == category) out.add(t);
        return out;
    }

    // ---------------------------------------------------------------- datapack nodes

    /** Replace the datapack nodes with {@code techs} (a reload). */
    public static void setCustom(List<Technology> techs) {
        Map<String, Technology> next = new LinkedHashMap<>();
        if (techs != null) for (Technology t : techs) if (t != null) next.putIfAbsent(t.key, t);
        CUSTOM = Collections.unmodifiableMap(next);
    }

    /**
     * The datapack node {@code key} with this data: the instance the key already had, updated,
     * or a new one the first time the key is seen.
     */
    public static Technology datapack(String key, String display, TechCategory category, int tier, int levels,
                                      String description, int wood, int stone, int sand, int wool, int ingots,
                                      int research, List<String> requires, Map<Integer, List<String>> unlocks) {
        Technology t;
        synchronized (EVER_MADE) {
            t = EVER_MADE.computeIfAbsent(key, k -> new Technology(k, true));
        }
        t.define(display, category, tier, levels, description, wood, stone, sand, wool, ingots, research,
                requires, unlocks);
        return t;
    }
}
