/*
 * Declares every server-owner setting as a Forge config value spread over five files, one builder
 * each. The static block first constructs Common, whose constructor defines every key on its
 * file's builder inside push/pop tables. Only then does it build the five specs, so each spec
 * captures every key defined on its builder. register() hands each spec to Forge under its own
 * path. From then on the COMMON fields are live handles: get() reads the loaded file, and set()
 * and save() write it back. Ranges and defaults are fixed here. What each value does is left to
 * the code that reads it.
 */
package com.example.villagerecruits.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;
import net.minecraftforge.common.ForgeConfigSpec.LongValue;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * The mod's server-owner settings, all read as {@code VRConfig.COMMON.X.get()}.
 *
 * <p>They live in five COMMON config files under {@code config/village_recruits/}:</p>
 * <ul>
 *   <li>{@code general.toml} - wiki, research, villages nobody is near, mob-free zones;</li>
 *   <li>{@code economy.toml} - money, materials, merchants, the armory, building and roads;</li>
 *   <li>{@code politics.toml} - factions, fog of war, standing, contracts and bounties;</li>
 *   <li>{@code military.toml} - who marches, battles and sieges, firearms, medics and tanks;</li>
 *   <li>{@code sky.toml} - sky villages, aircraft, air convoys, service stations;</li>
 * </ul>
 *
 * <p>A key is the field's name in lowerCamelCase ({@code WIKI_BOOK_OPENS_WIKI} is
 * {@code wikiBookOpensWiki}) inside its file's section, except where the mod's own messages name
 * it otherwise: in {@code sky.toml} the keys of section {@code [sky]} drop the {@code SKY_}
 * prefix ({@code sky.armedAircraft}, {@code sky.hangarStructure}), and the road tolerances are
 * {@code roads.maxCutDepth} and {@code roads.maxFillHeight}.</p>
 */
public final class VRConfig {

    /** Every setting of the five files. */
    public static final Common COMMON;

    /**
     * One spec per file. Each is built from its own builder in the static block and registered
     * under its own path in register().
     */
    private static final ForgeConfigSpec GENERAL_SPEC;
    private static final ForgeConfigSpec ECONOMY_SPEC;
    private static final ForgeConfigSpec POLITICS_SPEC;
    private static final ForgeConfigSpec MILITARY_SPEC;
    private static final ForgeConfigSpec SKY_SPEC;

    static {
        // Each key lands in the file whose builder defines it. Moving a define call to another
        // builder moves that key to another file.
        ForgeConfigSpec.Builder general = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.Builder economy = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.Builder politics = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.Builder military = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.Builder sky = new ForgeConfigSpec.Builder();
        // Must run before the build() calls. build() captures only the keys defined so far, so a
        // spec built earlier would be missing these keys.
        COMMON = new Common(general, economy, politics, military, sky);
        GENERAL_SPEC = general.build();
        ECONOMY_SPEC = economy.build();
        POLITICS_SPEC = politics.build();
        MILITARY_SPEC = military.build();
        SKY_SPEC = sky.build();
    }

    /**
     * No instances. All access goes through the static COMMON.
     */
    private VRConfig() {}

    /** Registers the five files as COMMON configs, by paths relative to the config folder. */
    public static void register() {
        // ModLoadingContext.get() answers for the mod currently being constructed, so register()
        // belongs in that mod's construction.
        ModLoadingContext context = ModLoadingContext.get();
        // COMMON configs load on both client and server. The paths are relative to the config
        // folder, giving config/village_recruits/general.toml and its four siblings.
        context.registerConfig(ModConfig.Type.COMMON, GENERAL_SPEC, "village_recruits/general.toml");
        context.registerConfig(ModConfig.Type.COMMON, ECONOMY_SPEC, "village_recruits/economy.toml");
        context.registerConfig(ModConfig.Type.COMMON, POLITICS_SPEC, "village_recruits/politics.toml");
        context.registerConfig(ModConfig.Type.COMMON, MILITARY_SPEC, "village_recruits/military.toml");
        context.registerConfig(ModConfig.Type.COMMON, SKY_SPEC, "village_recruits/sky.toml");
    }

    /**
     * The settings, one field each. Where neither the mod's text nor its wiki gives a default,
     * the value is the one the reading code's logic implies.
     */
    public static final class Common {

        // ---- general.toml ----
        // [wiki]
        public final BooleanValue WIKI_BOOK_OPENS_WIKI;
        public final BooleanValue WIKI_REMINDER_ENABLED;
        public final IntValue WIKI_REMINDER_MAX_TIMES;
        // [technology]
        public final BooleanValue TECH_ENABLED;
        public final BooleanValue STARTER_TECH_ENABLED;
        /**
         * A list of strings rather than a single value. Each element is checked by the validator
         * passed to defineList below.
         */
        public final ConfigValue<List<? extends String>> TECH_DISABLED_LIST;
        public final DoubleValue TECH_CAPACITY_BONUS_PER_LEVEL;
        // [offline]
        public final BooleanValue OFFLINE_TERRAIN_SCAN;
        /**
         * LongValue because its defineInRange call passes long literals such as 24000L, which
         * picks the long overload. Switching a field between IntValue and LongValue means changing
         * those literals too, or the assignment will not compile.
         */
        public final LongValue OFFLINE_SCAN_REFRESH_TICKS;
        public final LongValue OFFLINE_SCAN_MIN_RETAKE_TICKS;
        public final LongValue OFFLINE_SCAN_WINDOW_TICKS;
        public final IntValue OFFLINE_SCAN_MARGIN;
        public final IntValue OFFLINE_SCAN_MAX_RADIUS;
        public final IntValue OFFLINE_SCAN_MAX_HOLDS;
        public final IntValue OFFLINE_SCAN_COLUMNS_PER_TICK;
        public final IntValue OFFLINE_MATERIALIZE_INTERVAL;
        public final IntValue OFFLINE_MATERIALIZE_PER_PASS;
        public final LongValue OFFLINE_MATERIALIZE_RETRY_TICKS;
        // [mobs]
        public final BooleanValue MOB_SPAWN_BLOCK_ENABLED;
        public final BooleanValue MOB_SPAWN_BLOCK_AMBIENT;
        public final IntValue MOB_SPAWN_BLOCK_RADIUS;
        public final IntValue MOB_SPAWN_BLOCK_MAX_RADIUS;
        public final IntValue MOB_SPAWN_VILLAGE_RADIUS;
        public final IntValue MOB_SPAWN_VILLAGE_MAX_RADIUS;
        public final IntValue MOB_SPAWN_BLOCK_PER_BUILDING;
        public final IntValue MOB_SPAWN_BLOCK_BUILDING_RADIUS;
        public final IntValue MOB_SPAWN_BLOCK_REFRESH_INTERVAL;
        public final BooleanValue MOB_SPAWN_PURGE_ENABLED;
        public final BooleanValue MOB_SPAWN_PURGE_INCLUDE_PERSISTENT;

        // ---- economy.toml ----
        // [economy]
        public final IntValue ECONOMY_RESERVE_PER_RECRUIT;
        public final IntValue MAX_MATERIAL_STOCK;
        public final DoubleValue CONVOY_MIN_DISTANCE;
        // [population]
        public final BooleanValue VILLAGER_BASE_FOOD_ENABLED;
        public final IntValue VILLAGER_BASE_FOOD_UP_TO;
        public final IntValue VILLAGER_BASE_FOOD_INTERVAL_TICKS;
        public final IntValue VILLAGER_BASE_FOOD_AMOUNT;
        public final BooleanValue FARMER_FOOD_ENABLED;
        public final BooleanValue VILLAGE_TRAPDOORS_LOCKED;
        // [merchant]
        public final BooleanValue MERCHANT_SHOP_ENABLED;
        public final BooleanValue MERCHANT_AI_SELLS_SURPLUS;
        public final BooleanValue MERCHANT_AUTOSELL_ENABLED;
        public final BooleanValue MERCHANT_LEADER_STOCK_ACCESS;
        public final IntValue MERCHANT_BUILD_BASE_UNITS_PER_EMERALD;
        public final IntValue MERCHANT_EQUIP_BASE_UNITS_PER_EMERALD;
        public final IntValue MERCHANT_EQUIP_NEED_TARGET;
        public final DoubleValue MERCHANT_MIN_NEED_FACTOR;
        public final DoubleValue MERCHANT_SELL_SPREAD;
        public final IntValue MERCHANT_ORDER_MAX_CAP;
        public final DoubleValue MERCHANT_POST_RANGE;
        public final BooleanValue RECRUIT_BUY_TAX_ENABLED;
        public final IntValue RECRUIT_TAX_MAX;
        // [mines]
        public final IntValue MINE_SEAM_MIN;
        public final IntValue MINE_SEAM_MAX;
        // [armory]
        public final BooleanValue ARMORY_CURIOS;
        public final BooleanValue ARMORY_MODERN_UNIFORM;
        public final IntValue AUTO_REARM_PER_PASS;
        // [building]
        public final IntValue BUILDING_GRADE_RADIUS;
        public final LongValue BUILDER_RESPAWN_TICKS;
        public final BooleanValue DEMOLITION_ENABLED;
        public final BooleanValue UNFINISHED_BUILD_HEAL_ENABLED;
        public final LongValue UNFINISHED_BUILD_HEAL_INTERVAL_TICKS;
        public final IntValue UNFINISHED_BUILD_MIN_MISSING;
        // [roads]
        public final IntValue ROAD_MAX_CUT_DEPTH;
        public final IntValue ROAD_MAX_FILL_HEIGHT;
        public final BooleanValue ROAD_HEAL_ENABLED;
        public final BooleanValue CONNECTOR_AUDIT_ENABLED;
        public final BooleanValue ROAD_FLAT_CROSSROADS;
        public final IntValue ROAD_STEP_FRONTAGE_SLIDE;
        public final IntValue ROAD_RAMP_EXTEND_MAX;
        public final ConfigValue<List<? extends String>> PLOT_HAZARD_BLOCKS;

        // ---- politics.toml ----
        // [expansion]
        public final BooleanValue AVOID_WORLD_SPAWN_CHUNKS;
        public final IntValue WORLD_SPAWN_KEEPOUT_CHUNKS;
        public final BooleanValue NATURAL_VILLAGES_ENABLED;
        // [factions]
        public final BooleanValue PLAYER_FACTION_SURVIVES_LAST_VILLAGE;
        public final BooleanValue CENTER_BANNERS_FOLLOW_FACTION;
        // [fog]
        public final BooleanValue FOG_ENABLED;
        public final BooleanValue FOG_ALLIES_VISIBLE;
        public final IntValue FOG_DISCOVERY_RADIUS;
        public final IntValue FOG_FRESH_TICKS;
        // [reputation]
        public final BooleanValue PLAYER_FACTION_REPUTATION;
        public final IntValue REPUTATION_JOIN_DENIED_BELOW;
        public final BooleanValue REPUTATION_HOSTILITY_ENABLED;
        public final IntValue REPUTATION_HOSTILE_BELOW;
        public final IntValue AI_MEMBER_TRUST_MIN_REPUTATION;
        public final IntValue FACTORY_ENTRY_MIN_REP;
        public final IntValue FACTORY_SECRETS_MIN_REP;
        // [contracts]
        public final BooleanValue CONTRACTS_ENABLED;
        public final IntValue CONTRACT_BOARD_SIZE;
        public final LongValue CONTRACT_BOARD_REFRESH_TICKS;
        public final LongValue CONTRACT_MANUAL_REFRESH_COOLDOWN;
        public final IntValue CONTRACT_NIGHT_WATCH_TICKS;
        public final DoubleValue CONTRACT_WATCH_RADIUS;
        // [bounties]
        public final BooleanValue BOUNTY_ENABLED;
        public final IntValue BOUNTY_BELOW;
        public final LongValue BOUNTY_LIFETIME_TICKS;
        public final BooleanValue BOUNTY_HUNTING_PARTY;
        public final IntValue BOUNTY_PARTY_SIZE;
        public final DoubleValue BOUNTY_PARTY_DISTANCE;
        public final LongValue BOUNTY_PARTY_COOLDOWN_TICKS;
        public final DoubleValue BOUNTY_SPOT_RADIUS;

        // ---- military.toml ----
        // [deploy]
        public final BooleanValue DEPLOY_EXCLUDE_COMMANDERS;
        public final BooleanValue DEPLOY_EXCLUDE_NOMADS;
        public final BooleanValue DEPLOY_EXCLUDE_HORSEMEN;
        // [battles]
        public final IntValue ATTACK_RADIUS;
        public final DoubleValue GARRISON_DEFENSE_RADIUS;
        public final BooleanValue SIEGE_BOSS_BAR;
        public final DoubleValue BATTLE_BOSS_BAR_RANGE;
        public final BooleanValue COMBAT_HIGHLIGHT;
        public final DoubleValue COMBAT_HIGHLIGHT_RADIUS;
        public final BooleanValue SIDE_COMMITMENT;
        public final IntValue SIDE_COMMITMENT_CIVILIAN_STRIKES;
        public final LongValue SIDE_COMMITMENT_TIMEOUT_TICKS;
        public final IntValue SIDE_COMMITMENT_REWARD;
        public final DoubleValue SIDE_COMMITMENT_REWARD_RANGE;
        // [firearms]
        public final BooleanValue MUSKET_FIX_AI_LOFT;
        public final DoubleValue RIFLING_DROP_OF_SCOPED;
        // [medics]
        public final IntValue TECH_BATTLE_MEDIC_CHARGES;
        public final LongValue TECH_BATTLE_MEDIC_COOLDOWN_TICKS;
        public final BooleanValue TECH_BATTLE_MEDIC_HEALING_FIRST;
        public final DoubleValue TECH_BATTLE_MEDIC_HEAL_BELOW;
        public final DoubleValue TECH_BATTLE_MEDIC_RANGE;
        public final DoubleValue TECH_BATTLE_MEDIC_SAFE_RADIUS;
        public final ConfigValue<String> TECH_BATTLE_MEDIC_SYMBOL;
        public final BooleanValue TECH_COMBAT_MEDIC_ENABLED;
        public final DoubleValue TECH_COMBAT_MEDIC_CHANCE;
        public final IntValue TECH_COMBAT_MEDIC_PER_SOLDIERS;
        public final LongValue TECH_COMBAT_MEDIC_COOLDOWN_TICKS;
        public final BooleanValue TECH_COMBAT_MEDIC_HEALING_FIRST;
        public final DoubleValue TECH_COMBAT_MEDIC_HEAL_BELOW;
        public final DoubleValue TECH_COMBAT_MEDIC_RANGE;
        public final DoubleValue TECH_COMBAT_MEDIC_SAFE_RADIUS;
        // [armourAlarm]
        public final BooleanValue TECH_ARMOUR_ALARM_ENABLED;
        public final LongValue TECH_ARMOUR_ALARM_TICKS;
        public final BooleanValue TECH_ARMOUR_ALARM_ALLIES;
        public final BooleanValue TECH_ARMOUR_ALARM_ANNOUNCE;
        public final DoubleValue TECH_ARMOUR_RESEARCH_PRIORITY;
        // [tanks]
        public final BooleanValue TANKS_ENABLED;
        public final IntValue TANK_MAX_PER_VILLAGE;
        public final IntValue TANK_COST_IRON;
        public final IntValue TANK_COST_GOLD;
        public final LongValue TANK_ASSEMBLY_TICKS;
        public final IntValue TANK_AMMO_CAP;
        public final IntValue TANK_AMMO_PER_LOAD;
        public final IntValue TANK_AMMO_PER_BATCH;
        public final IntValue TANK_AMMO_IRON_PER_BATCH;
        public final IntValue TANK_AMMO_POWDER_PER_BATCH;
        public final DoubleValue TANK_FACTORY_SENIOR_SHARE;
        public final DoubleValue TANK_FACTORY_MACHINIST_SHARE;
        public final DoubleValue TANK_FACTORY_UNATTENDED_EFFICIENCY;
        public final IntValue TANK_FACTORY_KEEPOUT;
        public final BooleanValue TANK_FACTORY_HEAL_MISSING;
        public final IntValue TANK_FACTORY_HEAL_GRACE_TICKS;

        // ---- sky.toml ----
        // [sky]
        public final BooleanValue SKY_VILLAGES_ENABLED;
        public final BooleanValue SKY_VILLAGES_BUILD;
        public final IntValue SKY_MIN_Y;
        public final IntValue SKY_MAX_Y;
        public final IntValue SKY_ISLAND_RADIUS;
        public final IntValue SKY_ISLAND_DEPTH;
        public final IntValue SKY_GROUND_CLEARANCE;
        public final IntValue SKY_SATELLITE_ISLETS;
        public final IntValue SKY_ISLET_RADIUS;
        public final IntValue SKY_BRIDGE_GAP;
        public final IntValue SKY_BRIDGE_WIDTH;
        public final BooleanValue SKY_BRIDGES_ENABLED;
        public final BooleanValue SKY_CLEAR_OLD_RAMPS;
        public final IntValue SKY_INDUSTRY_ISLANDS;
        public final IntValue SKY_INDUSTRY_ISLAND_RADIUS;
        public final IntValue SKY_INDUSTRY_ISLAND_SPARE;
        public final BooleanValue SKY_ISLET_WORKS;
        public final ConfigValue<List<? extends String>> SKY_ISLET_EXCLUDED;
        public final ConfigValue<String> SKY_HALL_STRUCTURE;
        public final ConfigValue<String> SKY_HANGAR_STRUCTURE;
        public final IntValue SKY_HANGAR_FLOOR_Y;
        public final BooleanValue SKY_WORKS_CREW;
        public final BooleanValue SKY_PLAYER_AUTO_BUILD;
        public final BooleanValue SKY_GROUND_NEEDS_AIRCRAFT;
        public final IntValue SKY_GROUND_SETTLEMENTS_MAX;
        public final BooleanValue SKY_GRANT_MEDIC_TECHS;
        public final BooleanValue SKY_GRANT_FIREARM_TECHS;
        public final BooleanValue SKY_REQUIRE_AERONAUTICS;
        public final IntValue SKY_IRON_PER_CYCLE;
        public final IntValue SKY_IRON_INTERVAL_TICKS;
        public final IntValue SKY_AIRCRAFT_MAX;
        public final IntValue SKY_MILITARY_AIRCRAFT_MAX;
        public final IntValue SKY_CIVILIAN_AIRCRAFT_MAX;
        public final IntValue SKY_BOMBER_MAX;
        public final IntValue SKY_INTERCEPTOR_MAX;
        public final IntValue SKY_TANK_MAX;
        public final LongValue SKY_AIRCRAFT_BUILD_TICKS;
        public final IntValue SKY_AIRCRAFT_IRON_COST;
        public final IntValue SKY_AIRCRAFT_GOLD_COST;
        public final BooleanValue SKY_ARMED_AIRCRAFT;
        public final BooleanValue SKY_WARSHIP_ENABLED;
        public final BooleanValue SKY_AIRCRAFT_LIVERY;
        public final IntValue SKY_COMMISSION_GLOW_TICKS;
        public final DoubleValue SKY_COMMISSION_GLOW_NEAR;
        public final BooleanValue LANDING_PADS_ENABLED;
        public final DoubleValue LANDING_PAD_VILLAGE_RANGE;
        public final BooleanValue LAUNCH_MARKERS_ENABLED;
        public final IntValue SKY_MARKER_CLEAR_RANGE;
        public final IntValue SKY_PAD_CLEAR_RANGE;
        public final IntValue SKY_AIRWING_PER_BATTLE;
        public final DoubleValue SKY_AIRWING_RADIUS;
        public final IntValue SKY_AIRWING_ALTITUDE;
        public final LongValue SKY_AIRWING_MISSION_TICKS;
        public final DoubleValue SKY_AIRWING_TAKEOFF_SPEED;
        public final IntValue SKY_AIRWING_TERRAIN_CLEARANCE;
        public final IntValue SKY_AIRCRAFT_MAX_Y;
        public final BooleanValue SKY_BOMBER_SPARE_OWN_CLAIM;
        public final BooleanValue SKY_BOMBER_SPARE_ALLY_CLAIMS;
        public final IntValue SKY_BOMBER_CLAIM_CLEARANCE;
        public final IntValue SKY_AIR_CONVOY_MIN_ALTITUDE;
        public final DoubleValue SKY_AIR_CONVOY_MIN_JOURNEY;
        public final DoubleValue SKY_ECO_ENGINE_JOURNEY_FACTOR;
        public final BooleanValue SKY_FITTING_WORKS_ENABLED;
        public final IntValue SKY_AIR_CONVOY_FUEL_STACK;
        public final IntValue SKY_AIR_CONVOY_DIVERT_PCT_MIN;
        public final IntValue SKY_AIR_CONVOY_DIVERT_PCT_MAX;
        public final IntValue SKY_AIR_CONVOY_FUEL_DIVERT_BELOW;
        public final IntValue SKY_AIR_CONVOY_RESERVE_PCT_MIN;
        public final IntValue SKY_AIR_CONVOY_RESERVE_PCT_MAX;
        public final IntValue SKY_AIR_CONVOY_FUEL_REFILL_BELOW;
        public final BooleanValue SKY_AVIATION_FUEL_ENABLED;
        public final IntValue SKY_AVIATION_FUEL_CAP;
        public final IntValue SKY_AVIATION_FUEL_PER_CYCLE;
        public final BooleanValue SKY_AVIATION_FUEL_FROM_STORES;
        public final IntValue SKY_COAL_PER_FUEL_BLOCK;
        public final BooleanValue SKY_COMPACT_COAL_ON_LANDING;
        public final IntValue SKY_PILOT_PAY_PER_DELIVERY;
        public final IntValue SKY_PILOT_PURSE_CAP;
        public final BooleanValue SKY_SERVICE_STATIONS_ENABLED;
        public final IntValue SKY_SERVICE_STATIONS_PER_PLAYER;
        public final IntValue SKY_SERVICE_CHEST_MAX;
        public final IntValue SKY_SERVICE_CHEST_RANGE;
        public final IntValue SKY_SERVICE_DECK_RADIUS;
        public final IntValue SKY_SERVICE_DEFAULT_FEE;
        public final IntValue SKY_SERVICE_MAX_FEE;
        public final IntValue SKY_SERVICE_MAX_GOODS_TAX;
        public final IntValue SKY_SERVICE_DWELL_TICKS;
        public final IntValue SKY_SERVICE_MARKER_MINUTES;
        public final IntValue SKY_SERVICE_DISTRUST_AFTER;
        public final IntValue SKY_SERVICE_ROBBERY_REP_LOSS;

        /**
         * Every section follows the same pattern. comment(...).push(name) opens a TOML table, each
         * define call adds one key to it, and pop() closes it. A missing pop would nest every
         * later key of that builder inside the open table and change their paths in the file.
         */
        Common(ForgeConfigSpec.Builder general,
               ForgeConfigSpec.Builder economy,
               ForgeConfigSpec.Builder politics,
               ForgeConfigSpec.Builder military,
               ForgeConfigSpec.Builder sky) {
            // ---- general.toml: wiki, research, villages nobody is near, mob-free zones ----

            general.comment("The in-game wiki").push("wiki");
            WIKI_BOOK_OPENS_WIKI = general
                .comment("Right-clicking the Village Recruits Manual opens the wiki; sneak + right-click",
                        "still opens the book. false = the book opens as it used to.")
                .define("wikiBookOpensWiki", true);
            WIKI_REMINDER_ENABLED = general
                .comment("A short line on login points players who have never opened the wiki to it.")
                .define("wikiReminderEnabled", true);
            // Range 0 to 1000, default 3. A value outside the range in the file is not accepted as
            // it stands when Forge loads it.
            WIKI_REMINDER_MAX_TIMES = general
                .comment("Logins the reminder is shown on at most; it also stops for good once the wiki",
                        "is opened. 0 = no limit.")
                .defineInRange("wikiReminderMaxTimes", 3, 0, 1000);
            // Closes [wiki], so the next push opens [technology] at the top level of general.toml,
            // not inside [wiki].
            general.pop();

            general.comment("The research tree").push("technology");
            TECH_ENABLED = general
                .comment("Master switch of the research tree. false = no technology applies anywhere.")
                .define("techEnabled", true);
            STARTER_TECH_ENABLED = general
                .comment("A new faction starts with one tier-1 technology of its choice.")
                .define("starterTechEnabled", true);
            // Starts as an empty list. The validator accepts an element only when it is a String,
            // so the entries are technology keys written as text.
            TECH_DISABLED_LIST = general
                .comment("Technology keys (as /vrtech shows them) denied outright on this server, e.g.",
                        "[\"aeronautics\"].")
                .defineList("techDisabledList", List.of(), o -> o instanceof String);
            // Range 0.0 to 10.0, so at most +1000% a level. Taking the description's fraction per
            // level, a base cap of 2048 at level 2 gains 2 × 0.25 × 2048 = 1024.
            TECH_CAPACITY_BONUS_PER_LEVEL = general
                .comment("Storage added per level of the Capacity technology, as a fraction of the base",
                        "cap (0.25 = +25% a level).")
                .defineInRange("techCapacityBonusPerLevel", 0.25, 0.0, 10.0);
            general.pop();

            general.comment("Villages nobody is near").push("offline");
            OFFLINE_TERRAIN_SCAN = general
                .comment("Photograph a village's ground when it goes offline, so what it builds",
                        "meanwhile stands at the right height.")
                .define("offlineTerrainScan", true);
            // 24000 ticks is one in-game day, 20 minutes at 20 ticks a second. The ceiling of
            // 100,000,000 ticks is about 58 days of play, a bound shared by most long tick keys
            // here.
            OFFLINE_SCAN_REFRESH_TICKS = general
                .comment("An online village's photograph older than this many ticks is taken again. 0 =",
                        "never.")
                .defineInRange("offlineScanRefreshTicks", 24000L, 0L, 100_000_000L);
            // 6000 ticks is 5 minutes. With the defaults, a refresh falls due after 24000 ticks,
            // and this floor separately stops any retake within 6000 ticks of the last scan.
            OFFLINE_SCAN_MIN_RETAKE_TICKS = general
                .comment("A village is never photographed again sooner than this many ticks after its",
                        "last scan. 0 = no floor.")
                .defineInRange("offlineScanMinRetakeTicks", 6000L, 0L, 100_000_000L);
            // Lower bound 20 ticks (one second), default 1200 (one minute). At 256 columns a tick,
            // a full 512×512 square around a 256-block radius is 262,144 columns, read in 1024
            // ticks, just inside this window.
            OFFLINE_SCAN_WINDOW_TICKS = general
                .comment("How long, in ticks, a scan may hold a village's chunks loaded.")
                .defineInRange("offlineScanWindowTicks", 1200L, 20L, 100_000_000L);
            OFFLINE_SCAN_MARGIN = general
                .comment("Blocks scanned beyond the outermost road or plot.")
                .defineInRange("offlineScanMargin", 16, 0, 256);
            OFFLINE_SCAN_MAX_RADIUS = general
                .comment("Furthest a scan reaches from the village centre, in blocks.")
                .defineInRange("offlineScanMaxRadius", 256, 16, 4096);
            // Worked from the description: a 256-block radius spans 512 blocks, or 4 steps of 128,
            // so 5 × 5 = 25 holds. A 512 radius would need (1024/128 + 1)² = 81. The spec checks
            // each key only against its own range, so these two must be raised together.
            OFFLINE_SCAN_MAX_HOLDS = general
                .comment("Chunk holds one scan may take (one every 128 blocks each way; 25 covers the",
                        "largest scan).")
                .defineInRange("offlineScanMaxHolds", 25, 1, 1024);
            // Range 1 to 65536. Higher values finish a scan in fewer ticks but read more ground
            // per tick.
            OFFLINE_SCAN_COLUMNS_PER_TICK = general
                .comment("Ground columns read per tick while a scan runs.")
                .defineInRange("offlineScanColumnsPerTick", 256, 1, 65536);
            // Interval and per-pass count multiply. At 100 ticks and 4 buildings, at most 4 × 12 =
            // 48 placements fit in a minute (1200 ticks).
            OFFLINE_MATERIALIZE_INTERVAL = general
                .comment("Ticks between passes that place the buildings finished while nobody was near.")
                .defineInRange("offlineMaterializeInterval", 100, 1, 72000);
            OFFLINE_MATERIALIZE_PER_PASS = general
                .comment("Buildings placed per pass at most.")
                .defineInRange("offlineMaterializePerPass", 4, 1, 1000);
            // May be 0. The default of 1200 ticks spans twelve 100-tick placement passes.
            OFFLINE_MATERIALIZE_RETRY_TICKS = general
                .comment("A refused placement is tried again after this many ticks.")
                .defineInRange("offlineMaterializeRetryTicks", 1200L, 0L, 100_000_000L);
            general.pop();

            general.comment("Hostile mobs do not spawn in villages").push("mobs");
            MOB_SPAWN_BLOCK_ENABLED = general
                .comment("Keep hostile mobs from spawning around village centres, sky islets and built",
                        "plots.")
                .define("mobSpawnBlockEnabled", true);
            MOB_SPAWN_BLOCK_AMBIENT = general
                .comment("Keep ambient mobs (bats) out as well.")
                .define("mobSpawnBlockAmbient", false);
            // The start radius and its cap share the 0 to 512 range, and the spec does not compare
            // them, so nothing here keeps the start at or below the cap.
            MOB_SPAWN_BLOCK_RADIUS = general
                .comment("Safe radius around a faction's capital before anything is built; also used",
                        "where no faction is known.")
                .defineInRange("mobSpawnBlockRadius", 48, 0, 512);
            // The capital's cap (96) is twice the general village cap (64) by default.
            MOB_SPAWN_BLOCK_MAX_RADIUS = general
                .comment("The capital's safe radius grows with its buildings up to this.")
                .defineInRange("mobSpawnBlockMaxRadius", 96, 0, 512);
            MOB_SPAWN_VILLAGE_RADIUS = general
                .comment("Safe radius around any other village centre before anything is built.")
                .defineInRange("mobSpawnVillageRadius", 32, 0, 512);
            MOB_SPAWN_VILLAGE_MAX_RADIUS = general
                .comment("A village's safe radius grows with its buildings up to this.")
                .defineInRange("mobSpawnVillageMaxRadius", 64, 0, 512);
            // Worked with the defaults as the descriptions put it: a capital with 10 built plots
            // reaches 48 + 10 × 2 = 68 blocks and hits its 96 cap at 24 plots. An ordinary village
            // reaches 32 + 20 = 52 at 10 plots and hits 64 at 16.
            MOB_SPAWN_BLOCK_PER_BUILDING = general
                .comment("Blocks a safe radius grows per built plot.")
                .defineInRange("mobSpawnBlockPerBuilding", 2, 0, 64);
            // Range 0 to 128. This radius stands apart from the growing centre radii above.
            MOB_SPAWN_BLOCK_BUILDING_RADIUS = general
                .comment("Safe radius around each built plot and each sky islet. 0 = none.")
                .defineInRange("mobSpawnBlockBuildingRadius", 12, 0, 128);
            // 1200 ticks is one rebuild a minute. The ceiling of 720,000 ticks is 10 hours.
            MOB_SPAWN_BLOCK_REFRESH_INTERVAL = general
                .comment("Ticks between rebuilds of the zones, so they follow growing villages. 0 = only",
                        "after loading.")
                .defineInRange("mobSpawnBlockRefreshInterval", 1200, 0, 720_000);
            MOB_SPAWN_PURGE_ENABLED = general
                .comment("Remove the hostile mobs already standing in a zone when it first appears.")
                .define("mobSpawnPurgeEnabled", true);
            // Only meaningful with mobSpawnPurgeEnabled on, since it widens that purge.
            MOB_SPAWN_PURGE_INCLUDE_PERSISTENT = general
                .comment("The purge also removes persistent mobs (name-tagged, or ones that picked up",
                        "items).")
                .define("mobSpawnPurgeIncludePersistent", false);
            general.pop();

            // ---- economy.toml: money, materials, merchants, the armory, building and roads ----

            economy.comment("Treasury and stock").push("economy");
            // Scales with head count: a village of 20 recruits keeps 20 × 10 = 200 points back at
            // the default. Range 0 to 100,000.
            ECONOMY_RESERVE_PER_RECRUIT = economy
                .comment("Economy points a village keeps back, unspent, for each of its recruits.")
                .defineInRange("economyReservePerRecruit", 10, 0, 100_000);
            // Multiplied by the centres a faction holds. With three centres, each village may
            // store up to 3 × 2048 = 6144 units of one family.
            MAX_MATERIAL_STOCK = economy
                .comment("Units of each material family a village may store, per village centre its",
                        "faction holds.")
                .defineInRange("maxMaterialStock", 2048, 1, 1_000_000);
            // A DoubleValue in blocks, range 0.0 to 100,000.0. The default of 200.0 keeps convoys
            // off short hops between neighbouring villages.
            CONVOY_MIN_DISTANCE = economy
                .comment("A supply convoy runs only between villages at least this many blocks apart",
                        "(any distance when one of them is a sky village).")
                .defineInRange("convoyMinDistance", 200.0, 0.0, 100000.0);
            economy.pop();

            economy.comment("Food and growth").push("population");
            VILLAGER_BASE_FOOD_ENABLED = economy
                .comment("Villagers are fed bread wherever they live, not only in villages with a",
                        "working farm.")
                .define("villagerBaseFoodEnabled", true);
            // With the defaults (up to 3 bread, 1 per gift, one gift per 2400 ticks), a villager
            // with none reaches the limit after three gifts, about 6 minutes.
            VILLAGER_BASE_FOOD_UP_TO = economy
                .comment("A villager holding this much bread or more is given none.")
                .defineInRange("villagerBaseFoodUpTo", 3, 0, 64);
            // The range's lower bound of 200 ticks is the floor the description mentions. The
            // default of 2400 ticks is 2 minutes.
            VILLAGER_BASE_FOOD_INTERVAL_TICKS = economy
                .comment("Ticks between two gifts of bread to one villager (never under 200).")
                .defineInRange("villagerBaseFoodIntervalTicks", 2400, 200, 720_000);
            VILLAGER_BASE_FOOD_AMOUNT = economy
                .comment("Bread given each time.")
                .defineInRange("villagerBaseFoodAmount", 1, 1, 64);
            // Read with villagerBaseFoodEnabled: the false case described here changes what the
            // base bread does.
            FARMER_FOOD_ENABLED = economy
                .comment("Farmers hand out the food that makes villagers willing to breed. false = the",
                        "base bread also clears a villager's breeding cooldown.")
                .define("farmerFoodEnabled", true);
            VILLAGE_TRAPDOORS_LOCKED = economy
                .comment("Players below op level 2 cannot open the trapdoors inside a village's works.")
                .define("villageTrapdoorsLocked", true);
            economy.pop();

            economy.comment("Trading with village merchants").push("merchant");
            MERCHANT_SHOP_ENABLED = economy
                .comment("Merchants sell to players (the Buy tab), and player factions' Goods orders are",
                        "made.")
                .define("merchantShopEnabled", true);
            MERCHANT_AI_SELLS_SURPLUS = economy
                .comment("An AI village's merchant sells what it holds above its need target.")
                .define("merchantAiSellsSurplus", true);
            MERCHANT_AUTOSELL_ENABLED = economy
                .comment("A faction leader may switch on auto-selling at his merchants.")
                .define("merchantAutosellEnabled", true);
            MERCHANT_LEADER_STOCK_ACCESS = economy
                .comment("A faction leader may take stock out of his faction through his own merchant.")
                .define("merchantLeaderStockAccess", true);
            // At full need, before value scaling, one emerald buys 16 building units but only 4
            // equipment units. Building stock therefore goes four times as far per emerald.
            MERCHANT_BUILD_BASE_UNITS_PER_EMERALD = economy
                .comment("Building-material units a merchant pays one emerald for at full need (scaled",
                        "by the material's value).")
                .defineInRange("merchantBuildBaseUnitsPerEmerald", 16, 1, 4096);
            MERCHANT_EQUIP_BASE_UNITS_PER_EMERALD = economy
                .comment("Equipment-material units a merchant pays one emerald for at full need (scaled",
                        "by the material's value).")
                .defineInRange("merchantEquipBaseUnitsPerEmerald", 4, 1, 4096);
            // Counted per village of the faction, like maxMaterialStock, so a three-village
            // faction aims for 3 × 64 = 192 units of each equipment material.
            MERCHANT_EQUIP_NEED_TARGET = economy
                .comment("Units of each equipment material a village wants to hold, per village of its",
                        "faction.")
                .defineInRange("merchantEquipNeedTarget", 64, 0, 1_000_000);
            // Range 0.0 to 1.0. The default of 0.1 is the smallest need factor applied while a
            // material is short.
            MERCHANT_MIN_NEED_FACTOR = economy
                .comment("The need factor never falls below this while a material is short, so the price",
                        "stays finite.")
                .defineInRange("merchantMinNeedFactor", 0.1, 0.0, 1.0);
            // Worked example: if a merchant buys 16 units for one emerald, a spread of 2.0 sells
            // them back for 2. The range floor of 1.0 keeps the selling price from going below the
            // buying price.
            MERCHANT_SELL_SPREAD = economy
                .comment("A merchant sells at this many times the price he buys at. At 2 or more, buying",
                        "back always costs more than selling did.")
                .defineInRange("merchantSellSpread", 2.0, 1.0, 100.0);
            MERCHANT_ORDER_MAX_CAP = economy
                .comment("Most pieces one Goods order may keep in stock.")
                .defineInRange("merchantOrderMaxCap", 64, 1, 10000);
            // A DoubleValue, 1.0 to 1024.0 blocks. The check is horizontal, so height differences
            // do not count against it.
            MERCHANT_POST_RANGE = economy
                .comment("Merchant posts within this horizontal distance of a village centre belong to",
                        "it.")
                .defineInRange("merchantPostRange", 48.0, 1.0, 1024.0);
            RECRUIT_BUY_TAX_ENABLED = economy
                .comment("A player faction's leader may set a tax on hiring each kind of recruit at his",
                        "merchants.")
                .define("recruitBuyTaxEnabled", true);
            // Range 0 to 10,000 emeralds. This caps the tax a leader may set when
            // recruitBuyTaxEnabled is on.
            RECRUIT_TAX_MAX = economy
                .comment("Highest hiring tax a leader may set, in emeralds.")
                .defineInRange("recruitTaxMax", 20, 0, 10000);
            economy.pop();

            economy.comment("Mine deposits").push("mines");
            // mineSeamMin and mineSeamMax each range from 0 to 8 on their own. The spec does not
            // compare them, so keeping min at or below max is left to whoever edits the file.
            MINE_SEAM_MIN = economy
                .comment("Fewest extra seams a new mine rolls, beyond coal, iron and copper.")
                .defineInRange("mineSeamMin", 1, 0, 8);
            MINE_SEAM_MAX = economy
                .comment("Most extra seams a new mine rolls.")
                .defineInRange("mineSeamMax", 3, 0, 8);
            economy.pop();

            economy.comment("How villages arm their troops").push("armory");
            // Hiding the column leaves what was set in place, so switching this back on shows it
            // again.
            ARMORY_CURIOS = economy
                .comment("With Curios installed, the Armory shows an Accessories column. false hides it;",
                        "what is set is kept.")
                .define("armoryCurios", true);
            ARMORY_MODERN_UNIFORM = economy
                .comment("A faction with Precision Arms dresses its automatic armour in Modern Mayhem",
                        "kit of its own colour.")
                .define("armoryModernUniform", true);
            // At 3 troops per 200-tick window, re-kitting 20 troops takes 7 windows, 1400 ticks or
            // 70 seconds.
            AUTO_REARM_PER_PASS = economy
                .comment("Troops an AI village may re-kit per 200-tick window, so a change of gear",
                        "spreads over minutes.")
                .defineInRange("autoRearmPerPass", 3, 1, 1000);
            economy.pop();

            economy.comment("Building").push("building");
            // Range 0 to 16 blocks around the building.
            BUILDING_GRADE_RADIUS = economy
                .comment("Blocks of ground levelled around a new building, blending back into the land.",
                        "0 = none.")
                .defineInRange("buildingGradeRadius", 4, 0, 16);
            // 2400 ticks is 2 minutes. 0 is allowed.
            BUILDER_RESPAWN_TICKS = economy
                .comment("Ticks before a lost builder or factory hand is replaced.")
                .defineInRange("builderRespawnTicks", 2400L, 0L, 100_000_000L);
            DEMOLITION_ENABLED = economy
                .comment("Villages may demolish buildings that can no longer stand, such as those below",
                        "a sky island.")
                .define("demolitionEnabled", true);
            UNFINISHED_BUILD_HEAL_ENABLED = economy
                .comment("Half-built houses are finished, one at a time, at no cost (they were paid for",
                        "when started).")
                .define("unfinishedBuildHealEnabled", true);
            // Floor of 20 ticks. The default of 600 ticks is 30 seconds between checks of one
            // village.
            UNFINISHED_BUILD_HEAL_INTERVAL_TICKS = economy
                .comment("Ticks between two checks of one village for an unfinished building.")
                .defineInRange("unfinishedBuildHealIntervalTicks", 600L, 20L, 100_000_000L);
            // A building with fewer missing blocks than this is not treated as unfinished. The
            // default is 8.
            UNFINISHED_BUILD_MIN_MISSING = economy
                .comment("A building counts as unfinished once at least this many of its blocks are",
                        "missing.")
                .defineInRange("unfinishedBuildMinMissing", 8, 1, 100_000);
            economy.pop();

            // The keys of this table are named maxCutDepth and maxFillHeight, not after their
            // fields. /vrfixroadlevel and the messages refer to them as roads.maxCutDepth and
            // roads.maxFillHeight.
            economy.comment("Roads and plots").push("roads");
            // Range 0 to 16, default 1. /vrfixroadlevel sets this and maxFillHeight back to 1 and
            // saves economy.toml. Its needsFix() tests only for values above 1, so 0 is left as it
            // is.
            ROAD_MAX_CUT_DEPTH = economy
                .comment("How deep a road may cut into the ground before it steps down. At 1 a road sits",
                        "on the ground and turns each rise into stairs.")
                .defineInRange("maxCutDepth", 1, 0, 16);
            // Same range and default as maxCutDepth. /vrfixroadlevel reads and writes the two as a
            // pair.
            ROAD_MAX_FILL_HEIGHT = economy
                .comment("How high a road may be banked up over a dip before it steps down. 1 = follows",
                        "the ground.")
                .defineInRange("maxFillHeight", 1, 0, 16);
            ROAD_HEAL_ENABLED = economy
                .comment("Roads are repaired where they were built.")
                .define("roadHealEnabled", true);
            CONNECTOR_AUDIT_ENABLED = economy
                .comment("Missing or short paths between buildings and the street are laid again.")
                .define("connectorAuditEnabled", true);
            ROAD_FLAT_CROSSROADS = economy
                .comment("Where two roads meet they cross at the same level.")
                .define("roadFlatCrossroads", true);
            ROAD_STEP_FRONTAGE_SLIDE = economy
                .comment("Blocks a plot may slide along its street to find flat frontage.")
                .defineInRange("roadStepFrontageSlide", 6, 0, 64);
            // Range 0 to 64 blocks of ramp.
            ROAD_RAMP_EXTEND_MAX = economy
                .comment("Blocks a road may be extended as a ramp to meet a branch built higher or",
                        "lower. 0 = never.")
                .defineInRange("roadRampExtendMax", 8, 0, 64);
            // Starts with five block ids. The validator checks only that each entry is a String,
            // so the ids themselves are resolved by the reading code.
            PLOT_HAZARD_BLOCKS = economy
                .comment("Blocks a building plot must not stand near. Unknown ids are logged and",
                        "ignored.")
                .defineList("plotHazardBlocks", List.of(
                        "minecraft:lava",
                        "minecraft:fire",
                        "minecraft:soul_fire",
                        "minecraft:cactus",
                        "minecraft:sweet_berry_bush"),
                        o -> o instanceof String);
            economy.pop();

            // ---- politics.toml: factions, fog of war, standing, contracts and bounties ----

            politics.comment("Where villages are founded").push("expansion");
            AVOID_WORLD_SPAWN_CHUNKS = politics
                .comment("No village is founded in the chunks around world spawn, which the game keeps",
                        "loaded for ever.")
                .define("avoidWorldSpawnChunks", true);
            // Chunks are 16 blocks wide, so the default of 11 reaches 176 blocks from the spawn
            // chunk. The 64-chunk ceiling is 1024 blocks.
            WORLD_SPAWN_KEEPOUT_CHUNKS = politics
                .comment("Size of that keep-out, in chunks from the spawn chunk (11 covers the spawn",
                        "chunks). 0 = none.")
                .defineInRange("worldSpawnKeepoutChunks", 11, 0, 64);
            NATURAL_VILLAGES_ENABLED = politics
                .comment("Villages found themselves in the world (natural towers and sky islands).")
                .define("naturalVillagesEnabled", true);
            politics.pop();

            politics.comment("Factions").push("factions");
            PLAYER_FACTION_SURVIVES_LAST_VILLAGE = politics
                .comment("A player faction that loses its last village goes into exile instead of being",
                        "disbanded.")
                .define("playerFactionSurvivesLastVillage", true);
            CENTER_BANNERS_FOLLOW_FACTION = politics
                .comment("The banners at a village centre are repainted with its faction's banner.")
                .define("centerBannersFollowFaction", true);
            politics.pop();

            politics.comment("Fog of war").push("fog");
            FOG_ENABLED = politics
                .comment("Villages are hidden until found (Recruits' own fog of war must be on too).")
                .define("fogEnabled", true);
            FOG_ALLIES_VISIBLE = politics
                .comment("Allies' villages are always visible.")
                .define("fogAlliesVisible", true);
            // Range 1 to 4096 blocks, default 96.
            FOG_DISCOVERY_RADIUS = politics
                .comment("A player this close to a village centre discovers it.")
                .defineInRange("fogDiscoveryRadius", 96, 1, 4096);
            // 6000 ticks is 5 minutes.
            FOG_FRESH_TICKS = politics
                .comment("A sighting younger than this many ticks counts as fresh.")
                .defineInRange("fogFreshTicks", 6000, 0, 100_000_000);
            politics.pop();

            politics.comment("Standing with a faction (about -100 to 100)").push("reputation");
            PLAYER_FACTION_REPUTATION = politics
                .comment("Player factions keep standing too, not only AI villages.")
                .define("playerFactionReputation", true);
            // The standing thresholds share the −1000 to 1000 range. With the defaults, a falling
            // player first loses enlistment (at −10 or below, since enlisting needs above −10),
            // then is attacked on sight at −30, then is bountied at −50. The spec does not enforce
            // this order.
            REPUTATION_JOIN_DENIED_BELOW = politics
                .comment("A player must stand above this to enlist.")
                .defineInRange("reputationJoinDeniedBelow", -10, -1000, 1000);
            REPUTATION_HOSTILITY_ENABLED = politics
                .comment("A faction's troops attack players of low standing on sight.")
                .define("reputationHostilityEnabled", true);
            REPUTATION_HOSTILE_BELOW = politics
                .comment("At or below this standing a player is attacked on sight.")
                .defineInRange("reputationHostileBelow", -30, -1000, 1000);
            // Range −1000 to 1000, default 50, higher than the factory entry threshold below.
            AI_MEMBER_TRUST_MIN_REPUTATION = politics
                .comment("Standing an AI village needs before it trusts a member with its blocks. 0 =",
                        "always trusted.")
                .defineInRange("aiMemberTrustMinReputation", 50, -1000, 1000);
            // Two tiers with the defaults: 25 to enter the factory and 60 to be told its purpose.
            // The spec does not require the second to be the higher.
            FACTORY_ENTRY_MIN_REP = politics
                .comment("Standing needed to enter a faction's tank factory.")
                .defineInRange("factoryEntryMinRep", 25, -1000, 1000);
            FACTORY_SECRETS_MIN_REP = politics
                .comment("Standing needed to be told what the factory is for.")
                .defineInRange("factorySecretsMinRep", 60, -1000, 1000);
            politics.pop();

            politics.comment("Contract boards").push("contracts");
            CONTRACTS_ENABLED = politics
                .comment("Every village's Noble keeps a contract board.")
                .define("contractsEnabled", true);
            // Range 0 to 64. 0 is within range.
            CONTRACT_BOARD_SIZE = politics
                .comment("Contracts on one board.")
                .defineInRange("contractBoardSize", 5, 0, 64);
            // 24000 ticks is one in-game day between refills. The manual refresh cooldown below,
            // 6000 ticks, is a quarter of that.
            CONTRACT_BOARD_REFRESH_TICKS = politics
                .comment("Ticks between two refills of a board.")
                .defineInRange("contractBoardRefreshTicks", 24000L, 20L, 100_000_000L);
            CONTRACT_MANUAL_REFRESH_COOLDOWN = politics
                .comment("Ticks before a board may be asked for new work again.")
                .defineInRange("contractManualRefreshCooldown", 6000L, 0L, 100_000_000L);
            // 6000 ticks is 5 minutes of night near the village.
            CONTRACT_NIGHT_WATCH_TICKS = politics
                .comment("Ticks of night a Night Watch holder must spend near the village.")
                .defineInRange("contractNightWatchTicks", 6000, 1, 10_000_000);
            CONTRACT_WATCH_RADIUS = politics
                .comment("How near the village centre a Night Watch counts.")
                .defineInRange("contractWatchRadius", 48.0, 1.0, 1024.0);
            politics.pop();

            politics.comment("Bounties on players").push("bounties");
            BOUNTY_ENABLED = politics
                .comment("An AI village posts a bounty on a player whose standing falls low enough.")
                .define("bountyEnabled", true);
            // The same value posts and withdraws a bounty: at −50 or below it is posted, and at
            // −49 it is withdrawn.
            BOUNTY_BELOW = politics
                .comment("At or below this standing a bounty is posted; it is withdrawn above it.")
                .defineInRange("bountyBelow", -50, -1000, 1000);
            // 72000 ticks is one hour.
            BOUNTY_LIFETIME_TICKS = politics
                .comment("Ticks a reposted bounty stands.")
                .defineInRange("bountyLifetimeTicks", 72000L, 20L, 100_000_000L);
            BOUNTY_HUNTING_PARTY = politics
                .comment("A wanted player seen near a village has a hunting party sent after him.")
                .define("bountyHuntingParty", true);
            // Every third hunter is a shieldman, so a party of 4 has one shieldman and three
            // bowmen. At the 32 ceiling that is 10 shieldmen.
            BOUNTY_PARTY_SIZE = politics
                .comment("Hunters in a party: every third a shieldman, the rest bowmen.")
                .defineInRange("bountyPartySize", 4, 1, 32);
            // Range 4.0 to 256.0 blocks. The party appears at this distance from the player.
            BOUNTY_PARTY_DISTANCE = politics
                .comment("Distance from the player at which the party appears.")
                .defineInRange("bountyPartyDistance", 24.0, 4.0, 256.0);
            // 6000 ticks is 5 minutes per faction and player.
            BOUNTY_PARTY_COOLDOWN_TICKS = politics
                .comment("Ticks before one faction sends another party after the same player.")
                .defineInRange("bountyPartyCooldownTicks", 6000L, 0L, 100_000_000L);
            BOUNTY_SPOT_RADIUS = politics
                .comment("A faction's recruits within this distance of a wanted player see him.")
                .defineInRange("bountySpotRadius", 32.0, 1.0, 256.0);
            politics.pop();

            // ---- military.toml: who marches, battles and sieges, firearms, medics and tanks ----

            military.comment("Who a village sends away").push("deploy");
            DEPLOY_EXCLUDE_COMMANDERS = military
                .comment("Commanders stay home: never sent to a siege, battle, skirmish, expansion party",
                        "or rebellion. (Read by the deploy code, which is not among these sources.)")
                .define("deployExcludeCommanders", true);
            DEPLOY_EXCLUDE_NOMADS = military
                .comment("Nomads stay home. (Read by the deploy code, which is not among these sources.)")
                .define("deployExcludeNomads", true);
            DEPLOY_EXCLUDE_HORSEMEN = military
                .comment("Horsemen stay home. (Read by the deploy code, which is not among these",
                        "sources.)")
                .define("deployExcludeHorsemen", true);
            military.pop();

            military.comment("Battles and sieges").push("battles");
            // An IntValue in blocks, 1 to 1024. The garrison radius below is a DoubleValue with a
            // floor of 8.0.
            ATTACK_RADIUS = military
                .comment("A village's soldiers go after a wanted player within this distance of its",
                        "centre.")
                .defineInRange("attackRadius", 64, 1, 1024);
            GARRISON_DEFENSE_RADIUS = military
                .comment("Enemy troops this close to a village centre make a siege.")
                .defineInRange("garrisonDefenseRadius", 64.0, 8.0, 1024.0);
            SIEGE_BOSS_BAR = military
                .comment("A siege shows a bar with both sides at the top of the screen.")
                .define("siegeBossBar", true);
            // Range 8.0 to 4096.0 blocks, default 160.0.
            BATTLE_BOSS_BAR_RANGE = military
                .comment("Players of either side within this distance of the fight see the bar.")
                .defineInRange("battleBossBarRange", 160.0, 8.0, 4096.0);
            COMBAT_HIGHLIGHT = military
                .comment("In a fight the soldiers around a player are outlined: his side blue, the enemy",
                        "red.")
                .define("combatHighlight", true);
            // The 160.0 ceiling equals battleBossBarRange's default. 0.0 switches the outline off.
            COMBAT_HIGHLIGHT_RADIUS = military
                .comment("Outline soldiers within this distance of the player. 0 = none.")
                .defineInRange("combatHighlightRadius", 48.0, 0.0, 160.0);
            SIDE_COMMITMENT = military
                .comment("A player who hits a soldier in somebody else's battle or siege joins the other",
                        "side for that fight.")
                .define("sideCommitment", true);
            // Counted across different people: with 3, striking three different civilians commits
            // a player, while striking one civilian three times counts once.
            SIDE_COMMITMENT_CIVILIAN_STRIKES = military
                .comment("Hits on civilians, across different people, that commit a player.")
                .defineInRange("sideCommitmentCivilianStrikes", 3, 1, 100);
            // 6000 ticks is 5 minutes without involvement.
            SIDE_COMMITMENT_TIMEOUT_TICKS = military
                .comment("A commitment (and an unwatched siege) lapses after this many ticks without",
                        "involvement.")
                .defineInRange("sideCommitmentTimeoutTicks", 6000L, 20L, 100_000_000L);
            SIDE_COMMITMENT_REWARD = military
                .comment("Standing gained with the side you fought for when it wins.")
                .defineInRange("sideCommitmentReward", 10, 0, 1000);
            // Range 0.0 to 4096.0 blocks, default 128.0.
            SIDE_COMMITMENT_REWARD_RANGE = military
                .comment("You must be this near the fight when it is won to be paid.")
                .defineInRange("sideCommitmentRewardRange", 128.0, 0.0, 4096.0);
            military.pop();

            military.comment("Firearms").push("firearms");
            MUSKET_FIX_AI_LOFT = military
                .comment("With MusketMod, a recruit's musket ball is aimed for its own drop instead of",
                        "an arrow's loft.")
                .define("musketFixAiLoft", true);
            // Range 0.0 to 2.0: 0.5 gives half the scoped musket's drop and 2.0 twice it.
            RIFLING_DROP_OF_SCOPED = military
                .comment("A rifled musket's bullet drop, as a share of the scoped musket's (1 = the",
                        "same).")
                .defineInRange("riflingDropOfScoped", 1.0, 0.0, 2.0);
            military.pop();

            military.comment("Medics").push("medics");
            // The Battle Medic and Combat Medic keys mirror each other, with different defaults:
            // cooldown 1200 vs 600 ticks, wounded share 0.5 vs 0.4, range 16 vs 8, clear radius 6
            // vs 4.
            TECH_BATTLE_MEDIC_CHARGES = military
                .comment("Healing potions a Battle Medic throws before he must recover.")
                .defineInRange("techBattleMedicCharges", 3, 1, 64);
            // 1200 ticks is one minute to recover the charges. 0 is allowed.
            TECH_BATTLE_MEDIC_COOLDOWN_TICKS = military
                .comment("Ticks a Battle Medic needs to recover his charges.")
                .defineInRange("techBattleMedicCooldownTicks", 1200L, 0L, 100_000_000L);
            TECH_BATTLE_MEDIC_HEALING_FIRST = military
                .comment("A Battle Medic drops his target to tend the wounded (never when defending",
                        "himself).")
                .define("techBattleMedicHealingFirst", true);
            // A share of health between 0.0 and 1.0. At 0.5, a soldier with 20 health counts as
            // wounded below 10.
            TECH_BATTLE_MEDIC_HEAL_BELOW = military
                .comment("A friendly below this share of his health counts as wounded.")
                .defineInRange("techBattleMedicHealBelow", 0.5, 0.0, 1.0);
            TECH_BATTLE_MEDIC_RANGE = military
                .comment("How far a Battle Medic looks for the wounded.")
                .defineInRange("techBattleMedicRange", 16.0, 1.0, 64.0);
            TECH_BATTLE_MEDIC_SAFE_RADIUS = military
                .comment("A wounded man with an enemy this close is not treated.")
                .defineInRange("techBattleMedicSafeRadius", 6.0, 0.0, 64.0);
            // A ConfigValue<String> with no validator, so any text is accepted.
            TECH_BATTLE_MEDIC_SYMBOL = military
                .comment("Mark put before a medic's name. Empty = none.")
                .define("techBattleMedicSymbol", "\u271A");
            TECH_COMBAT_MEDIC_ENABLED = military
                .comment("Ordinary soldiers may take on the Combat Medic role.")
                .define("techCombatMedicEnabled", true);
            // Range 0.0 to 1.0. 0.1 is on average one soldier in ten, before the per-group cap
            // below.
            TECH_COMBAT_MEDIC_CHANCE = military
                .comment("Chance a soldier rolls the Combat Medic role.")
                .defineInRange("techCombatMedicChance", 0.1, 0.0, 1.0);
            // With 10, a group of 30 members may hold at most 3 Combat Medics. 0 lifts the cap.
            TECH_COMBAT_MEDIC_PER_SOLDIERS = military
                .comment("At most one Combat Medic per this many group members. 0 = no limit.")
                .defineInRange("techCombatMedicPerSoldiers", 10, 0, 1000);
            // 600 ticks is 30 seconds between potions.
            TECH_COMBAT_MEDIC_COOLDOWN_TICKS = military
                .comment("Ticks between two potions from one Combat Medic.")
                .defineInRange("techCombatMedicCooldownTicks", 600L, 0L, 100_000_000L);
            TECH_COMBAT_MEDIC_HEALING_FIRST = military
                .comment("A Combat Medic drops his target to tend the wounded.")
                .define("techCombatMedicHealingFirst", false);
            TECH_COMBAT_MEDIC_HEAL_BELOW = military
                .comment("A friendly below this share of his health counts as wounded.")
                .defineInRange("techCombatMedicHealBelow", 0.4, 0.0, 1.0);
            TECH_COMBAT_MEDIC_RANGE = military
                .comment("How far a Combat Medic looks for the wounded.")
                .defineInRange("techCombatMedicRange", 8.0, 1.0, 64.0);
            TECH_COMBAT_MEDIC_SAFE_RADIUS = military
                .comment("A wounded man with an enemy this close is not treated.")
                .defineInRange("techCombatMedicSafeRadius", 4.0, 0.0, 64.0);
            military.pop();

            military.comment("Meeting enemy armour").push("armourAlarm");
            TECH_ARMOUR_ALARM_ENABLED = military
                .comment("A faction that runs into enemy armour puts anti-armour research first.")
                .define("techArmourAlarmEnabled", true);
            // 72000 ticks is one hour after the last sighting.
            TECH_ARMOUR_ALARM_TICKS = military
                .comment("Ticks the alarm lasts after the last sighting.")
                .defineInRange("techArmourAlarmTicks", 72000L, 20L, 100_000_000L);
            TECH_ARMOUR_ALARM_ALLIES = military
                .comment("Its direct allies are alarmed too.")
                .define("techArmourAlarmAllies", true);
            TECH_ARMOUR_ALARM_ANNOUNCE = military
                .comment("The allies' players are told in chat.")
                .define("techArmourAlarmAnnounce", true);
            // Range 0.0 to 100.0. The default of 1.0 is added to each research step the alarm
            // favours.
            TECH_ARMOUR_RESEARCH_PRIORITY = military
                .comment("Score added to each research step the alarm wants. 0 = the alarm is off.")
                .defineInRange("techArmourResearchPriority", 1.0, 0.0, 100.0);
            military.pop();

            military.comment("Tanks and the tank factory").push("tanks");
            TANKS_ENABLED = military
                .comment("Villages with a tank factory build and field tanks.")
                .define("tanksEnabled", true);
            // Range 0 to 64, default 2 tanks per village.
            TANK_MAX_PER_VILLAGE = military
                .comment("Tanks one village keeps in its shed.")
                .defineInRange("tankMaxPerVillage", 2, 0, 64);
            // With the defaults, one hull costs 64 iron and 8 gold ingots.
            TANK_COST_IRON = military
                .comment("Iron ingots one hull costs.")
                .defineInRange("tankCostIron", 64, 0, 100_000);
            TANK_COST_GOLD = military
                .comment("Gold ingots one hull costs.")
                .defineInRange("tankCostGold", 8, 0, 100_000);
            // 12000 ticks is 10 minutes at full efficiency.
            TANK_ASSEMBLY_TICKS = military
                .comment("Ticks to assemble a hull at full efficiency. 0 = at once.")
                .defineInRange("tankAssemblyTicks", 12000L, 0L, 100_000_000L);
            TANK_AMMO_CAP = military
                .comment("Most shells a faction keeps in its crates. 0 = as many as the crates hold.")
                .defineInRange("tankAmmoCap", 0, 0, 100_000);
            // A batch makes 10 shells for 4 iron and 4 gunpowder, so one default load of 20 shells
            // costs two batches, 8 iron and 8 gunpowder.
            TANK_AMMO_PER_LOAD = military
                .comment("Shells each tank takes out to a fight.")
                .defineInRange("tankAmmoPerLoad", 20, 0, 1000);
            TANK_AMMO_PER_BATCH = military
                .comment("Shells one batch makes.")
                .defineInRange("tankAmmoPerBatch", 10, 1, 1000);
            TANK_AMMO_IRON_PER_BATCH = military
                .comment("Iron ingots one batch of shells costs.")
                .defineInRange("tankAmmoIronPerBatch", 4, 0, 1000);
            TANK_AMMO_POWDER_PER_BATCH = military
                .comment("Gunpowder one batch of shells costs.")
                .defineInRange("tankAmmoPowderPerBatch", 4, 0, 1000);
            // Shares add up to full efficiency: 0.5 + 2 × 0.25 = 1.0 with the senior and both
            // other machinists present. A line with no foreman runs at 0.25.
            TANK_FACTORY_SENIOR_SHARE = military
                .comment("Share of full efficiency the senior machinist brings.")
                .defineInRange("tankFactorySeniorShare", 0.5, 0.0, 1.0);
            TANK_FACTORY_MACHINIST_SHARE = military
                .comment("Share each of the two other machinists brings.")
                .defineInRange("tankFactoryMachinistShare", 0.25, 0.0, 1.0);
            TANK_FACTORY_UNATTENDED_EFFICIENCY = military
                .comment("Efficiency of a line with no foreman.")
                .defineInRange("tankFactoryUnattendedEfficiency", 0.25, 0.0, 1.0);
            // Range 0 to 128 blocks.
            TANK_FACTORY_KEEPOUT = military
                .comment("Blocks around a tank factory that no other building may take. 0 = none.")
                .defineInRange("tankFactoryKeepout", 8, 0, 128);
            TANK_FACTORY_HEAL_MISSING = military
                .comment("A factory plot found empty goes back to the builder, and a standing factory",
                        "with no site is adopted.")
                .define("tankFactoryHealMissing", true);
            // An IntValue with an int default, unlike most tick keys here. 1200 ticks is one
            // minute.
            TANK_FACTORY_HEAL_GRACE_TICKS = military
                .comment("Ticks a factory plot must stay empty before it is rebuilt.")
                .defineInRange("tankFactoryHealGraceTicks", 1200, 0, 720_000);
            military.pop();

            // ---- sky.toml: sky villages, aircraft, air convoys, service stations ----

            sky.push("sky");
            // Keys in [sky] are named without the SKY_ prefix, so this field's key is
            // villagesEnabled.
            SKY_VILLAGES_ENABLED = sky
                .comment("Floating sky villages generate and run.")
                .define("villagesEnabled", true);
            SKY_VILLAGES_BUILD = sky
                .comment("A sky village also lays out and builds a city plan (the island is its layout).")
                .define("villagesBuild", false);
            // minY and maxY share the −64 to 320 range and are not compared by the spec. The
            // defaults give a founding window of 140 to 260.
            SKY_MIN_Y = sky
                .comment("Lowest height a sky village is founded at.")
                .defineInRange("minY", 140, -64, 320);
            SKY_MAX_Y = sky
                .comment("Highest height a sky village is founded at.")
                .defineInRange("maxY", 260, -64, 320);
            SKY_ISLAND_RADIUS = sky
                .comment("Radius of the main island.")
                .defineInRange("islandRadius", 24, 8, 128);
            // Islets take half the keel depth, so the default of 12 gives them 6.
            SKY_ISLAND_DEPTH = sky
                .comment("Depth of an island's keel (islets take half).")
                .defineInRange("islandDepth", 12, 2, 64);
            // Range 0 to 256 blocks of air below the keel.
            SKY_GROUND_CLEARANCE = sky
                .comment("Blocks of air needed between the keel and the highest ground below.")
                .defineInRange("groundClearance", 16, 0, 256);
            SKY_SATELLITE_ISLETS = sky
                .comment("Islets bridged to the main island.")
                .defineInRange("satelliteIslets", 4, 0, 8);
            // Range 3 to 64. The default of 8 is a third of the main island's 24.
            SKY_ISLET_RADIUS = sky
                .comment("Radius of an islet.")
                .defineInRange("isletRadius", 8, 3, 64);
            SKY_BRIDGE_GAP = sky
                .comment("Open air a bridge spans between two islands.")
                .defineInRange("bridgeGap", 10, 1, 64);
            // A half-width w gives a deck 2w + 1 blocks wide: 0 is one block and the ceiling of 8
            // is 17.
            SKY_BRIDGE_WIDTH = sky
                .comment("Half-width of a bridge deck (1 = three blocks wide).")
                .defineInRange("bridgeWidth", 1, 0, 8);
            SKY_BRIDGES_ENABLED = sky
                .comment("Lay the bridges and islets.")
                .define("bridgesEnabled", true);
            SKY_CLEAR_OLD_RAMPS = sky
                .comment("Remove the ramps older versions built under sky islands.")
                .define("clearOldRamps", true);
            // Range 0 to 4 industry islands per islet. With 4 satellite islets and the default 1,
            // that is 4 industry islands.
            SKY_INDUSTRY_ISLANDS = sky
                .comment("Industry islands out from each islet.")
                .defineInRange("industryIslands", 1, 0, 4);
            SKY_INDUSTRY_ISLAND_RADIUS = sky
                .comment("Smallest radius of an industry island.")
                .defineInRange("industryIslandRadius", 12, 4, 64);
            SKY_INDUSTRY_ISLAND_SPARE = sky
                .comment("Blocks of ground left around the building on an industry island.")
                .defineInRange("industryIslandSpare", 2, 0, 16);
            SKY_ISLET_WORKS = sky
                .comment("Industry islands carry production buildings.")
                .define("isletWorks", true);
            // Strings checked only for type. The list starts empty.
            SKY_ISLET_EXCLUDED = sky
                .comment("Production kinds never given to a sky islet, e.g. [\"cow\", \"wool\"].")
                .defineList("isletExcluded", List.of(), o -> o instanceof String);
            SKY_HALL_STRUCTURE = sky
                .comment("Structure key of the hall. Empty = the generated chamber.")
                .define("hallStructure", "");
            // Its key, hangarStructure, is one of the two the class documentation names as sky.*
            // examples.
            SKY_HANGAR_STRUCTURE = sky
                .comment("Structure key of the hangar. Empty = none.")
                .define("hangarStructure", "village_recruits:sky_hangar");
            SKY_HANGAR_FLOOR_Y = sky
                .comment("Template row of the hangar's floor; the rows below it hang under the deck.")
                .defineInRange("hangarFloorY", 0, 0, 64);
            SKY_WORKS_CREW = sky
                .comment("The hangar is a works with a crew.")
                .define("worksCrew", true);
            SKY_PLAYER_AUTO_BUILD = sky
                .comment("Player sky factions commission aircraft on their own, like AI villages.")
                .define("playerAutoBuild", false);
            SKY_GROUND_NEEDS_AIRCRAFT = sky
                .comment("A sky faction must have Aeronautics to settle the ground.")
                .define("groundNeedsAircraft", true);
            // The only key here whose range starts at −1.
            SKY_GROUND_SETTLEMENTS_MAX = sky
                .comment("Ground settlements a sky faction may hold. -1 = no limit.")
                .defineInRange("groundSettlementsMax", 3, -1, 1000);
            SKY_GRANT_MEDIC_TECHS = sky
                .comment("A sky faction is given the medic line of research.")
                .define("grantMedicTechs", true);
            SKY_GRANT_FIREARM_TECHS = sky
                .comment("A sky faction is given the firearm line of research.")
                .define("grantFirearmTechs", false);
            SKY_REQUIRE_AERONAUTICS = sky
                .comment("Only factions with Aeronautics (or in the sky) may attack a sky village.")
                .define("requireAeronautics", true);
            SKY_IRON_PER_CYCLE = sky
                .comment("Iron a sky village gets each cycle (it has no mine). 0 = none.")
                .defineInRange("ironPerCycle", 4, 0, 10000);
            SKY_IRON_INTERVAL_TICKS = sky
                .comment("Ticks per iron cycle.")
                .defineInRange("ironIntervalTicks", 6000, 20, 100_000_000);
            // With the defaults, military 3 plus civilian 4 is 7, above the 6 a hangar holds, so
            // both sub-caps cannot be full at once.
            SKY_AIRCRAFT_MAX = sky
                .comment("Aircraft one hangar holds.")
                .defineInRange("aircraftMax", 6, 0, 64);
            SKY_MILITARY_AIRCRAFT_MAX = sky
                .comment("Armed aircraft among them at most.")
                .defineInRange("militaryAircraftMax", 3, 0, 64);
            SKY_CIVILIAN_AIRCRAFT_MAX = sky
                .comment("Civilian aircraft among them at most.")
                .defineInRange("civilianAircraftMax", 4, 0, 64);
            SKY_BOMBER_MAX = sky
                .comment("Bombers one village keeps.")
                .defineInRange("bomberMax", 1, 0, 64);
            SKY_INTERCEPTOR_MAX = sky
                .comment("Interceptors one village keeps.")
                .defineInRange("interceptorMax", 2, 0, 64);
            SKY_TANK_MAX = sky
                .comment("Tanks a sky village's hangar holds.")
                .defineInRange("tankMax", 2, 0, 64);
            SKY_AIRCRAFT_BUILD_TICKS = sky
                .comment("Ticks to build an airframe at full crew efficiency.")
                .defineInRange("aircraftBuildTicks", 6000L, 20L, 100_000_000L);
            // Worked from the description with the default 32: a cargo craft costs 48 iron and an
            // armed one 64. Gold is 4 for transport and cargo and 8 for armed craft.
            SKY_AIRCRAFT_IRON_COST = sky
                .comment("Iron a transport costs (scouts a third, cargo half again, armed double).")
                .defineInRange("aircraftIronCost", 32, 1, 100_000);
            SKY_AIRCRAFT_GOLD_COST = sky
                .comment("Gold a transport or cargo craft costs (armed double, scouts none).")
                .defineInRange("aircraftGoldCost", 4, 0, 100_000);
            // Its key, armedAircraft, is one of the two the class documentation names as sky.*
            // examples.
            SKY_ARMED_AIRCRAFT = sky
                .comment("Villages build and fly armed aircraft.")
                .define("armedAircraft", true);
            SKY_WARSHIP_ENABLED = sky
                .comment("The warship may be built. Off: it is not finished.")
                .define("warshipEnabled", false);
            SKY_AIRCRAFT_LIVERY = sky
                .comment("Aircraft wear their faction's banner and colours.")
                .define("aircraftLivery", true);
            // 1200 ticks is one minute of glow.
            SKY_COMMISSION_GLOW_TICKS = sky
                .comment("Ticks a newly commissioned aircraft glows. 0 = no glow.")
                .defineInRange("commissionGlowTicks", 1200, 0, 720_000);
            SKY_COMMISSION_GLOW_NEAR = sky
                .comment("The glow ends once its owner comes this close.")
                .defineInRange("commissionGlowNear", 8.0, 0.0, 256.0);
            // These keys sit in [sky] without a SKY_ prefix on their fields.
            LANDING_PADS_ENABLED = sky
                .comment("Landing pads can be laid. Off: every arrival goes to the village centre.")
                .define("landingPadsEnabled", true);
            LANDING_PAD_VILLAGE_RANGE = sky
                .comment("A pad serves the nearest village centre within this distance.")
                .defineInRange("landingPadVillageRange", 128.0, 8.0, 1024.0);
            LAUNCH_MARKERS_ENABLED = sky
                .comment("Launch markers can be placed. Off: aircraft appear over the village centre.")
                .define("launchMarkersEnabled", true);
            SKY_MARKER_CLEAR_RANGE = sky
                .comment("Sneak + right-click with a Service Marker clears the nearest pad within this",
                        "distance.")
                .defineInRange("markerClearRange", 16, 1, 256);
            SKY_PAD_CLEAR_RANGE = sky
                .comment("/vrsky pad clear removes the nearest pad within this distance.")
                .defineInRange("padClearRange", 16, 1, 256);
            SKY_AIRWING_PER_BATTLE = sky
                .comment("Armed aircraft one faction sends to a battle. 0 = none.")
                .defineInRange("airwingPerBattle", 2, 0, 16);
            SKY_AIRWING_RADIUS = sky
                .comment("Radius a sortie attacks in around the battle.")
                .defineInRange("airwingRadius", 32.0, 4.0, 512.0);
            SKY_AIRWING_ALTITUDE = sky
                .comment("Height above the ground a sortie starts at.")
                .defineInRange("airwingAltitude", 40, 4, 256);
            // 2400 ticks is 2 minutes per mission.
            SKY_AIRWING_MISSION_TICKS = sky
                .comment("Ticks one attack mission lasts.")
                .defineInRange("airwingMissionTicks", 2400L, 20L, 100_000_000L);
            // 0.6 blocks a tick is 12 blocks a second.
            SKY_AIRWING_TAKEOFF_SPEED = sky
                .comment("Speed a sortie is pushed off with, in blocks a tick.")
                .defineInRange("airwingTakeoffSpeed", 0.6, 0.0, 4.0);
            SKY_AIRWING_TERRAIN_CLEARANCE = sky
                .comment("A sortie that sinks closer than this to the ground is lifted.")
                .defineInRange("airwingTerrainClearance", 12, 0, 128);
            // Range 0 to 512, above the 320 ceiling of the founding heights.
            SKY_AIRCRAFT_MAX_Y = sky
                .comment("Ceiling a sortie does not climb above.")
                .defineInRange("aircraftMaxY", 300, 0, 512);
            SKY_BOMBER_SPARE_OWN_CLAIM = sky
                .comment("No bombing where the strike would reach the faction's own claims.")
                .define("bomberSpareOwnClaim", true);
            SKY_BOMBER_SPARE_ALLY_CLAIMS = sky
                .comment("No bombing where the strike would reach an ally's claims.")
                .define("bomberSpareAllyClaims", true);
            SKY_BOMBER_CLAIM_CLEARANCE = sky
                .comment("Extra distance beyond the strike radius those claims are spared by.")
                .defineInRange("bomberClaimClearance", 16, 0, 256);
            SKY_AIR_CONVOY_MIN_ALTITUDE = sky
                .comment("Cruise height above the ground air convoys keep (raises the aircraft compat's",
                        "own).")
                .defineInRange("airConvoyMinAltitude", 48, 0, 256);
            SKY_AIR_CONVOY_MIN_JOURNEY = sky
                .comment("Shortest air convoy journey, in blocks.")
                .defineInRange("airConvoyMinJourney", 400.0, 0.0, 100000.0);
            SKY_ECO_ENGINE_JOURNEY_FACTOR = sky
                .comment("A journey this many times the shortest is a long haul: the eco engine is",
                        "fitted before the nether engine.")
                .defineInRange("ecoEngineJourneyFactor", 3.0, 0.0, 100.0);
            SKY_FITTING_WORKS_ENABLED = sky
                .comment("Cargo aircraft are refitted with upgrades for each flight.")
                .define("fittingWorksEnabled", true);
            // Worked with the defaults: a 64-block load diverts somewhere between 30% and 40%,
            // about 19 to 26 blocks, and a station tops it up to 10% to 20%, about 6 to 13 blocks.
            SKY_AIR_CONVOY_FUEL_STACK = sky
                .comment("Coal blocks in a full load. 0 = use the flat levels below.")
                .defineInRange("airConvoyFuelStack", 64, 0, 4096);
            // Each end of a percent range is a separate key checked only against 0 to 100, so the
            // spec does not keep min below max.
            SKY_AIR_CONVOY_DIVERT_PCT_MIN = sky
                .comment("A flight breaks off for fuel somewhere between these two shares of a full",
                        "load, its own point in the range.")
                .defineInRange("airConvoyDivertPctMin", 30, 0, 100);
            SKY_AIR_CONVOY_DIVERT_PCT_MAX = sky
                .comment("Upper end of that range.")
                .defineInRange("airConvoyDivertPctMax", 40, 0, 100);
            SKY_AIR_CONVOY_FUEL_DIVERT_BELOW = sky
                .comment("A flight always breaks off for fuel below this many coal blocks.")
                .defineInRange("airConvoyFuelDivertBelow", 16, 0, 4096);
            SKY_AIR_CONVOY_RESERVE_PCT_MIN = sky
                .comment("Reserve a station tops a flight up to, as a share of a full load (always under",
                        "the divert level).")
                .defineInRange("airConvoyReservePctMin", 10, 0, 100);
            SKY_AIR_CONVOY_RESERVE_PCT_MAX = sky
                .comment("Upper end of that range.")
                .defineInRange("airConvoyReservePctMax", 20, 0, 100);
            // With the defaults, the flat reserve of 8 sits below the flat divert level of 16.
            SKY_AIR_CONVOY_FUEL_REFILL_BELOW = sky
                .comment("Flat reserve, in coal blocks, with no full load set; a flight short of fuel",
                        "limps on with this much.")
                .defineInRange("airConvoyFuelRefillBelow", 8, 0, 4096);
            SKY_AVIATION_FUEL_ENABLED = sky
                .comment("Air convoys burn fuel, drawn from their faction's aviation reserve.")
                .define("aviationFuelEnabled", true);
            // At 4 blocks per cycle, an empty 128-block reserve takes 32 cycles to fill.
            SKY_AVIATION_FUEL_CAP = sky
                .comment("Coal blocks a faction's aviation reserve holds.")
                .defineInRange("aviationFuelCap", 128, 0, 100_000);
            SKY_AVIATION_FUEL_PER_CYCLE = sky
                .comment("Coal blocks added to the reserve per refill cycle.")
                .defineInRange("aviationFuelPerCycle", 4, 0, 100_000);
            SKY_AVIATION_FUEL_FROM_STORES = sky
                .comment("A village fuels its aircraft straight out of its own coal before take-off.")
                .define("aviationFuelFromStores", true);
            // The default of 9 matches the nine coal that craft one block of coal in the base
            // game.
            SKY_COAL_PER_FUEL_BLOCK = sky
                .comment("Loose coal that counts as one fuel block.")
                .defineInRange("coalPerFuelBlock", 9, 1, 64);
            SKY_COMPACT_COAL_ON_LANDING = sky
                .comment("Loose coal in a landed aircraft's chest is pressed into blocks.")
                .define("compactCoalOnLanding", true);
            SKY_PILOT_PAY_PER_DELIVERY = sky
                .comment("Emeralds a pilot earns per delivery. 0 = unpaid.")
                .defineInRange("pilotPayPerDelivery", 2, 0, 1000);
            // At 2 emeralds a delivery, a pilot's 32-emerald purse fills after 16 deliveries.
            SKY_PILOT_PURSE_CAP = sky
                .comment("Emeralds a pilot carries; beyond this his pay banks to the faction.")
                .defineInRange("pilotPurseCap", 32, 0, 100_000);
            SKY_SERVICE_STATIONS_ENABLED = sky
                .comment("Players can open service stations. (Read by ServiceStations, which is not",
                        "among these sources.)")
                .define("serviceStationsEnabled", true);
            SKY_SERVICE_STATIONS_PER_PLAYER = sky
                .comment("Stations one player may own. 0 = no limit.")
                .defineInRange("serviceStationsPerPlayer", 3, 0, 1000);
            SKY_SERVICE_CHEST_MAX = sky
                .comment("Chests a station draws its coal from and is paid into.")
                .defineInRange("serviceChestMax", 4, 1, 64);
            SKY_SERVICE_CHEST_RANGE = sky
                .comment("Those chests stand within this many blocks of the pad.")
                .defineInRange("serviceChestRange", 6, 1, 32);
            SKY_SERVICE_DECK_RADIUS = sky
                .comment("A freighter this close to a station's pad is on its deck.")
                .defineInRange("serviceDeckRadius", 4, 1, 32);
            // The default fee of 5 lies inside the 0 to 64 range of serviceMaxFee below.
            SKY_SERVICE_DEFAULT_FEE = sky
                .comment("Fee, in emeralds, a new station starts at.")
                .defineInRange("serviceDefaultFee", 5, 0, 10000);
            SKY_SERVICE_MAX_FEE = sky
                .comment("Highest fee in emeralds a station may charge.")
                .defineInRange("serviceMaxFee", 64, 0, 10000);
            // A percentage, 0 to 100. The default of 25 means a quarter of the cargo.
            SKY_SERVICE_MAX_GOODS_TAX = sky
                .comment("Highest share of the cargo, in percent, a station may charge.")
                .defineInRange("serviceMaxGoodsTax", 25, 0, 100);
            // 600 ticks is 30 seconds. The ceiling of 72000 ticks is one hour.
            SKY_SERVICE_DWELL_TICKS = sky
                .comment("Ticks refuelling takes; fuel and payment move at the end. 0 = at once.")
                .defineInRange("serviceDwellTicks", 600, 0, 72000);
            // Counted in minutes, not ticks: 10 minutes is 12000 ticks, and the ceiling of 1440
            // minutes is one day.
            SKY_SERVICE_MARKER_MINUTES = sky
                .comment("Minutes a lent Service Marker lasts. 0 = for good.")
                .defineInRange("serviceMarkerMinutes", 10, 0, 1440);
            SKY_SERVICE_DISTRUST_AFTER = sky
                .comment("Robberies after which a faction deals with the robber nowhere. 0 = never.")
                .defineInRange("serviceDistrustAfter", 3, 0, 100);
            // Range 0 to 1000 standing, on the same scale as the reputation thresholds in
            // politics.toml.
            SKY_SERVICE_ROBBERY_REP_LOSS = sky
                .comment("Standing lost with a faction by robbing one of its flights.")
                .defineInRange("serviceRobberyRepLoss", 20, 0, 1000);
            // Closes [sky]. Each builder must end with no table open before build() runs in the
            // static block.
            sky.pop();
        }
    }
}
