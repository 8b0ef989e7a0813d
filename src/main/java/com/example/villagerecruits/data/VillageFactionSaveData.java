/*
 * Keeps VillageFactionManager's faction registry and the set of chunks that already had a
 * village-spawn attempt in one overworld file. Saving walks every faction under FACTION_LOCK and
 * turns each into a compound through saveFaction and the small tag helpers. Loading does the
 * reverse with loadFaction and swaps the whole registry's contents for the file's factions under
 * the same lock. Tech levels and disabled techs whose keys Technology.byKey does not resolve are
 * parked per faction id in this instance during load and merged back on save, so they survive a
 * round trip.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.armory.ArmorySlot;
import com.example.villagerecruits.armory.GearKey;
import com.example.villagerecruits.armory.GearSet;
import com.example.villagerecruits.armory.Loadout;
import com.example.villagerecruits.armory.TroopClass;
import com.example.villagerecruits.armory.TroopKind;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.technology.Technology;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Overworld-scoped {@link SavedData} holding every {@link VillageFaction} of
 * the world, which {@link #load} puts into {@link VillageFactionManager}, and
 * the chunks that already had their village-spawn attempt.
 *
 * <p>File {@code <world>/data/village_factions.snbt}:
 * <pre>
 * {
 *   GeneratedChunks: ["3,-2"],                     // "chunkX,chunkZ"
 *   Factions: [{
 *     Id: "village_1",
 *     Center: {X: 0, Y: 64, Z: 0}, RootBed: {X: 2, Y: 64, Z: 0},
 *     AdditionalCenters: [{X: 200, Y: 70, Z: 0}], CenterLocked: true,
 *     Recruits: ["0b0f...-uuid"], Workers: 3,
 *     ArmyGroup: "uuid", FakePlayer: "uuid",
 *     BuildOffset: -1, RoadsGenerated: false, AutoFixOffset: -1, LastAutoFix: 0L,
 *     EconomyPoints: 100, ExpansionPoints: 0, ConstructionPoints: 0,
 *     CharcoalPending: 0, CharcoalReadyIn: 0, AviationFuel: 0, EconomyOffset: -1,
 *     CheatMode: false, PopulationCap: -1,
 *     Materials: {WOOD: 64, STONE: 32}, PendingMaterials: {}, MaterialDebt: {},
 *     Ores: {iron_ingot: 12, "minecraft:coal": 4}, PendingOres: {}, OreDebt: {},
 *     IncomeRates: {iron_ingot: 1.5d},
 *     CenterData: [{ChunkX: 0, ChunkZ: 0, PopCap: 20, Villagers: 12, Beds: 3,
 *                   PendingRecruits: 1, Materials: {WOOD: 10}, Ores: {iron_ingot: 2}}],
 *     SpecialType: "...", SpecialName: "...",
 *     TechLevels: {muskets: 2, capacity: 1}, TechDisabled: ["horses"],
 *     ResearchTech: "rifling", ResearchProgress: 40, ResearchTech2: "...", ResearchProgress2: 0,
 *     StarterTech: "muskets", ArmourSeenAt: 0L,
 *     WarOutcomeAt: 0L, WarOutcomeWin: false, WarOutcomeCenter: {X: 0, Y: 64, Z: 0},
 *     Loadouts: {SOLDIER: {Weapon: "AUTO", ArmorTierCap: -1, Shield: "AUTO", Enchants: "AUTO"}},
 *     Gear: [{Rank: "SOLDIER", Kind: "MELEE", Tier: 2, Items: {MELEE: ["minecraft:iron_sword"]}}]
 *   }]
 * }
 * </pre>
 * Every key but {@code Id} may be left out; a missing one keeps the field's
 * default. A missing position or name is null. Tech levels and disabled
 * techs whose key no technology has (a removed datapack tech) are kept and
 * written back, so they return once the tech does.
 */
public class VillageFactionSaveData extends SavedData {

    /** Storage key inside the overworld data folder. */
    public static final String DATA_NAME = "village_factions";

    /** Chunks ({@code "cx,cz"}) that already had their village-spawn attempt. */
    public final Set<String> generatedChunks = new HashSet<>();

    /** Per faction id: tech levels and disabled techs under keys no technology has. */
    private final Map<String, CompoundTag> unknownTechLevels = new HashMap<>();
    /**
     * Both maps are filled only by loadFaction and read only by saveFaction. Entries stay for the
     * instance's lifetime, so a faction keeps its unknown keys through every save of the session.
     */
    private final Map<String, ListTag> unknownTechDisabled = new HashMap<>();

    // ---------------------------------------------------------------- save

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Chunk keys are strings, so they go out as a list of string tags, which load reads back
        // with tag type 8.
        ListTag chunks = new ListTag();
        for (String k : generatedChunks) chunks.add(StringTag.m_129297_(k));
        tag.m_128365_("GeneratedChunks", chunks);

        ListTag factions = new ListTag();
        // The faction map is iterated while holding FACTION_LOCK, so code that changes the map
        // under the same lock cannot alter it mid-save.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            for (VillageFaction f : VillageFactionManager.getFactions().values()) {
                factions.add(saveFaction(f));
            }
        }
        tag.m_128365_("Factions", factions);
        return tag;
    }

    private CompoundTag saveFaction(VillageFaction f) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Id", f.id);

        // ----- centers & membership
        putPos(t, "Center", f.center);
        putPos(t, "RootBed", f.rootBed);
        ListTag extra = new ListTag();
        // Null entries in additionalCenters are skipped, so the saved list can be shorter than the
        // in-memory one.
        for (BlockPos c : f.additionalCenters) if (c != null) extra.add(pos(c));
        t.m_128365_("AdditionalCenters", extra);
        t.m_128379_("CenterLocked", f.centerLocked);
        ListTag recruits = new ListTag();
        // Recruit UUIDs are stored in text form and parsed with UUID.fromString on load; a
        // malformed string throws and aborts the load.
        for (UUID u : f.recruits) recruits.add(StringTag.m_129297_(u.toString()));
        t.m_128365_("Recruits", recruits);
        t.m_128405_("Workers", f.workers);
        if (f.armyGroupUUID != null) t.m_128359_("ArmyGroup", f.armyGroupUUID.toString());
        if (f.fakePlayerUUID != null) t.m_128359_("FakePlayer", f.fakePlayerUUID.toString());

        // ----- build queue
        t.m_128405_("BuildOffset", f.buildOffset);
        t.m_128379_("RoadsGenerated", f.roadsGenerated);
        t.m_128405_("AutoFixOffset", f.autoFixOffset);
        t.m_128356_("LastAutoFix", f.lastAutoFix);

        // ----- economy & stock
        t.m_128405_("EconomyPoints", f.economyPoints);
        t.m_128405_("ExpansionPoints", f.expansionPoints);
        t.m_128405_("ConstructionPoints", f.constructionPoints);
        t.m_128405_("CharcoalPending", f.charcoalPending);
        t.m_128405_("CharcoalReadyIn", f.charcoalReadyIn);
        t.m_128405_("AviationFuel", f.aviationFuel);
        t.m_128405_("EconomyOffset", f.economyOffset);
        t.m_128379_("CheatMode", f.cheatMode);
        t.m_128405_("PopulationCap", f.currentPopulationCap);
        t.m_128365_("Materials", families(f.materials));
        t.m_128365_("PendingMaterials", families(f.pendingMaterials));
        t.m_128365_("MaterialDebt", families(f.materialDebt));
        t.m_128365_("Ores", counts(f.oreCounts));
        t.m_128365_("PendingOres", counts(f.pendingOreCounts));
        t.m_128365_("OreDebt", counts(f.oreDebt));
        CompoundTag rates = new CompoundTag();
        // Income rates keep their double precision; keys are taken verbatim as ore names.
        for (Map.Entry<String, Double> e : f.incomeRates.entrySet()) rates.m_128347_(e.getKey(), e.getValue());
        t.m_128365_("IncomeRates", rates);

        // ----- per-center ledgers and stock
        Set<Long> keys = new TreeSet<>();
        keys.addAll(f.centerPopulationCaps.keySet());
        keys.addAll(f.centerVillagerLedger.keySet());
        keys.addAll(f.centerBedLedger.keySet());
        keys.addAll(f.centerPendingRecruits.keySet());
        keys.addAll(f.physicalByCenter.keySet());
        keys.addAll(f.physicalOreByCenter.keySet());
        ListTag centerData = new ListTag();
        for (long k : keys) {
            CompoundTag c = new CompoundTag();
            // The centre key holds chunk X in the upper 32 bits and chunk Z in the lower. The
            // shift recovers X with its sign, and the int cast keeps the low half as Z. For the
            // key 0x1FFFFFFFF, the shift gives 1 and the cast gives -1, i.e. chunk (1, -1).
            c.m_128405_("ChunkX", (int) (k >> 32));
            c.m_128405_("ChunkZ", (int) k);
            // putInt skips nulls, so a centre missing from one ledger gets no key for it, and load
            // leaves that ledger without the centre too.
            putInt(c, "PopCap", f.centerPopulationCaps.get(k));
            putInt(c, "Villagers", f.centerVillagerLedger.get(k));
            putInt(c, "Beds", f.centerBedLedger.get(k));
            putInt(c, "PendingRecruits", f.centerPendingRecruits.get(k));
            // Materials and Ores are written only for centres that have an entry in the matching
            // stock map, and load adds a map only where the key exists.
            if (f.physicalByCenter.containsKey(k)) c.m_128365_("Materials", families(f.physicalByCenter.get(k)));
            if (f.physicalOreByCenter.containsKey(k)) c.m_128365_("Ores", counts(f.physicalOreByCenter.get(k)));
            centerData.add(c);
        }
        t.m_128365_("CenterData", centerData);

        // ----- specialization
        if (f.specialType != null) t.m_128359_("SpecialType", f.specialType);
        if (f.specialName != null) t.m_128359_("SpecialName", f.specialName);

        // ----- technology
        CompoundTag levels = unknownTechLevels.getOrDefault(f.id, new CompoundTag()).m_6426_();
        for (Map.Entry<Technology, Integer> e : f.techLevels.entrySet()) levels.m_128405_(e.getKey().key, e.getValue());
        t.m_128365_("TechLevels", levels);
        ListTag disabled = unknownTechDisabled.getOrDefault(f.id, new ListTag()).m_6426_();
        for (Technology tech : f.techDisabled) disabled.add(StringTag.m_129297_(tech.key));
        t.m_128365_("TechDisabled", disabled);
        // Research techs go out by key. load resolves them again with Technology.byKey and sets
        // progress to 0 when no technology is found.
        if (f.researchingTech != null) t.m_128359_("ResearchTech", f.researchingTech.key);
        t.m_128405_("ResearchProgress", f.researchProgress);
        if (f.researchingTech2 != null) t.m_128359_("ResearchTech2", f.researchingTech2.key);
        t.m_128405_("ResearchProgress2", f.researchProgress2);
        if (f.starterTech != null) t.m_128359_("StarterTech", f.starterTech);
        t.m_128356_("ArmourSeenAt", f.armourSeenAt);

        // ----- war outcome
        t.m_128356_("WarOutcomeAt", f.warOutcomeAt);
        t.m_128379_("WarOutcomeWin", f.warOutcomeWin);
        putPos(t, "WarOutcomeCenter", f.warOutcomeCenter);

        // ----- armory
        CompoundTag loadouts = new CompoundTag();
        // Each loadout is stored under its TroopClass name via Loadout.save. load looks up only
        // current TroopClass names, so other keys under Loadouts are ignored.
        for (Map.Entry<TroopClass, Loadout> e : f.loadouts.entrySet()) loadouts.m_128365_(e.getKey().name(), e.getValue().save());
        t.m_128365_("Loadouts", loadouts);
        ListTag gear = new ListTag();
        // GearKey is flattened into Rank, Kind and Tier. load rebuilds it with valueOf, so an
        // unknown rank or kind name throws.
        for (Map.Entry<GearKey, GearSet> e : f.gear.entrySet()) {
            CompoundTag g = new CompoundTag();
            g.m_128359_("Rank", e.getKey().rank().name());
            g.m_128359_("Kind", e.getKey().kind().name());
            g.m_128405_("Tier", e.getKey().tier());
            CompoundTag items = new CompoundTag();
            for (ArmorySlot slot : ArmorySlot.values()) {
                ListTag ids = new ListTag();
                // Null pins are skipped and empty slots are left out, so a GearSet with nothing
                // pinned saves as an empty Items compound.
                for (String id : e.getValue().pins(slot)) if (id != null) ids.add(StringTag.m_129297_(id));
                if (!ids.isEmpty()) items.m_128365_(slot.name(), ids);
            }
            g.m_128365_("Items", items);
            gear.add(g);
        }
        t.m_128365_("Gear", gear);
        return t;
    }

    // ---------------------------------------------------------------- load

    /** Reads the file and replaces the registry's factions with those it holds. */
    public static VillageFactionSaveData load(CompoundTag tag) {
        VillageFactionSaveData data = new VillageFactionSaveData();
        ListTag chunks = tag.m_128437_("GeneratedChunks", 8);
        // 8 is the string tag type; a list of another type comes back empty.
        for (int i = 0; i < chunks.size(); i++) data.generatedChunks.add(chunks.m_128778_(i));

        ListTag factions = tag.m_128437_("Factions", 10);
        synchronized (VillageFactionManager.FACTION_LOCK) {
            // The registry is cleared and refilled within a single hold of FACTION_LOCK, so other
            // code using the lock never sees it half loaded.
            VillageFactionManager.getFactions().clear();
            for (int i = 0; i < factions.size(); i++) {
                // loadFaction is an instance method because it records unknown tech keys in this
                // instance's maps, which this same instance's save later reads.
                VillageFaction f = data.loadFaction(factions.m_128728_(i));
                // Entries with the same Id replace one another, so the last one in the file wins.
                VillageFactionManager.getFactions().put(f.id, f);
            }
        }
        return data;
    }

    /** A world without the file: no factions. */
    private static VillageFactionSaveData create() {
        // Even without a file, the static registry is cleared, so factions from a world loaded
        // earlier in the same process do not carry over.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            VillageFactionManager.getFactions().clear();
        }
        return new VillageFactionSaveData();
    }

    private VillageFaction loadFaction(CompoundTag t) {
        VillageFaction f = new VillageFaction(t.m_128461_("Id"));

        // ----- centers & membership
        f.center = readPos(t, "Center");
        f.rootBed = readPos(t, "RootBed");
        ListTag extra = t.m_128437_("AdditionalCenters", 10);
        // Each extra centre is read as an X/Y/Z compound; a missing coordinate reads as 0.
        for (int i = 0; i < extra.size(); i++) f.additionalCenters.add(pos(extra.m_128728_(i)));
        f.centerLocked = t.m_128471_("CenterLocked");
        ListTag recruits = t.m_128437_("Recruits", 8);
        for (int i = 0; i < recruits.size(); i++) f.recruits.add(UUID.fromString(recruits.m_128778_(i)));
        f.workers = t.m_128451_("Workers");
        if (t.m_128441_("ArmyGroup")) f.armyGroupUUID = UUID.fromString(t.m_128461_("ArmyGroup"));
        if (t.m_128441_("FakePlayer")) f.fakePlayerUUID = UUID.fromString(t.m_128461_("FakePlayer"));

        // ----- build queue
        f.buildOffset = intOr(t, "BuildOffset", f.buildOffset);
        f.roadsGenerated = t.m_128471_("RoadsGenerated");
        f.autoFixOffset = intOr(t, "AutoFixOffset", f.autoFixOffset);
        f.lastAutoFix = t.m_128454_("LastAutoFix");

        // ----- economy & stock
        f.economyPoints = t.m_128451_("EconomyPoints");
        f.expansionPoints = t.m_128451_("ExpansionPoints");
        f.constructionPoints = t.m_128451_("ConstructionPoints");
        f.charcoalPending = t.m_128451_("CharcoalPending");
        f.charcoalReadyIn = t.m_128451_("CharcoalReadyIn");
        f.aviationFuel = t.m_128451_("AviationFuel");
        f.economyOffset = intOr(t, "EconomyOffset", f.economyOffset);
        f.cheatMode = t.m_128471_("CheatMode");
        f.currentPopulationCap = intOr(t, "PopulationCap", f.currentPopulationCap);
        // The read helpers only add what the tag holds, so families or ores absent from the file
        // keep whatever the constructor put in the maps.
        readFamilies(t.m_128469_("Materials"), f.materials);
        readFamilies(t.m_128469_("PendingMaterials"), f.pendingMaterials);
        readFamilies(t.m_128469_("MaterialDebt"), f.materialDebt);
        readCounts(t.m_128469_("Ores"), f.oreCounts);
        readCounts(t.m_128469_("PendingOres"), f.pendingOreCounts);
        readCounts(t.m_128469_("OreDebt"), f.oreDebt);
        CompoundTag rates = t.m_128469_("IncomeRates");
        for (String k : rates.m_128431_()) f.incomeRates.put(k, rates.m_128459_(k));

        // ----- per-center ledgers and stock
        ListTag centerData = t.m_128437_("CenterData", 10);
        for (int i = 0; i < centerData.size(); i++) {
            CompoundTag c = centerData.m_128728_(i);
            // Rebuilds the key that saveFaction split up. The mask stops a negative chunk Z from
            // sign-extending over the X half: for (1, -1), -1 & 0xFFFFFFFFL is 0xFFFFFFFF, and
            // OR-ing in 1 << 32 gives 0x1FFFFFFFF. Without the mask the result would be -1.
            long k = ((long) c.m_128451_("ChunkX") << 32) | (c.m_128451_("ChunkZ") & 0xFFFFFFFFL);
            // Each ledger gets the centre only when its key was written, matching the null skip in
            // putInt on save.
            if (c.m_128441_("PopCap")) f.centerPopulationCaps.put(k, c.m_128451_("PopCap"));
            if (c.m_128441_("Villagers")) f.centerVillagerLedger.put(k, c.m_128451_("Villagers"));
            if (c.m_128441_("Beds")) f.centerBedLedger.put(k, c.m_128451_("Beds"));
            if (c.m_128441_("PendingRecruits")) f.centerPendingRecruits.put(k, c.m_128451_("PendingRecruits"));
            if (c.m_128441_("Materials")) {
                EnumMap<ResourceFamily, Integer> m = new EnumMap<>(ResourceFamily.class);
                readFamilies(c.m_128469_("Materials"), m);
                f.physicalByCenter.put(k, m);
            }
            if (c.m_128441_("Ores")) {
                Map<String, Integer> m = new HashMap<>();
                readCounts(c.m_128469_("Ores"), m);
                f.physicalOreByCenter.put(k, m);
            }
        }

        // ----- specialization
        if (t.m_128441_("SpecialType")) f.specialType = t.m_128461_("SpecialType");
        if (t.m_128441_("SpecialName")) f.specialName = t.m_128461_("SpecialName");

        // ----- technology
        CompoundTag levels = t.m_128469_("TechLevels");
        CompoundTag unknownLevels = new CompoundTag();
        for (String k : levels.m_128431_()) {
            // A null from byKey means no technology has this key; the level is parked under the
            // faction id instead of being dropped.
            Technology tech = Technology.byKey(k);
            if (tech != null) f.techLevels.put(tech, levels.m_128451_(k));
            else unknownLevels.m_128405_(k, levels.m_128451_(k));
        }
        // Only non-empty parks are stored, so factions without unknown keys add nothing to the
        // maps.
        if (!unknownLevels.m_128456_()) unknownTechLevels.put(f.id, unknownLevels);
        ListTag disabled = t.m_128437_("TechDisabled", 8);
        ListTag unknownDisabled = new ListTag();
        for (int i = 0; i < disabled.size(); i++) {
            Technology tech = Technology.byKey(disabled.m_128778_(i));
            if (tech != null) f.techDisabled.add(tech);
            else unknownDisabled.add(StringTag.m_129297_(disabled.m_128778_(i)));
        }
        if (!unknownDisabled.isEmpty()) unknownTechDisabled.put(f.id, unknownDisabled);
        // Progress is kept only when the research key resolves to a technology; otherwise it loads
        // as 0, so stored progress never attaches to nothing.
        f.researchingTech = Technology.byKey(t.m_128461_("ResearchTech"));
        f.researchProgress = f.researchingTech == null ? 0 : t.m_128451_("ResearchProgress");
        f.researchingTech2 = Technology.byKey(t.m_128461_("ResearchTech2"));
        f.researchProgress2 = f.researchingTech2 == null ? 0 : t.m_128451_("ResearchProgress2");
        if (t.m_128441_("StarterTech")) f.starterTech = t.m_128461_("StarterTech");
        f.armourSeenAt = t.m_128454_("ArmourSeenAt");

        // ----- war outcome
        f.warOutcomeAt = t.m_128454_("WarOutcomeAt");
        f.warOutcomeWin = t.m_128471_("WarOutcomeWin");
        f.warOutcomeCenter = readPos(t, "WarOutcomeCenter");

        // ----- armory
        CompoundTag loadouts = t.m_128469_("Loadouts");
        // Iterates the enum rather than the tag's keys, so only current TroopClass names are read.
        for (TroopClass rank : TroopClass.values()) {
            if (loadouts.m_128441_(rank.name())) f.loadouts.put(rank, Loadout.load(loadouts.m_128469_(rank.name())));
        }
        ListTag gear = t.m_128437_("Gear", 10);
        for (int i = 0; i < gear.size(); i++) {
            CompoundTag g = gear.m_128728_(i);
            GearKey key = new GearKey(TroopClass.valueOf(g.m_128461_("Rank")),
                    TroopKind.valueOf(g.m_128461_("Kind")), g.m_128451_("Tier"));
            CompoundTag items = g.m_128469_("Items");
            Map<ArmorySlot, List<String>> pins = new EnumMap<>(ArmorySlot.class);
            for (ArmorySlot slot : ArmorySlot.values()) {
                ListTag ids = items.m_128437_(slot.name(), 8);
                // A missing slot key reads as an empty list and is skipped, so pins holds only
                // slots that had ids.
                if (ids.isEmpty()) continue;
                List<String> list = new ArrayList<>();
                for (int j = 0; j < ids.size(); j++) list.add(ids.m_128778_(j));
                pins.put(slot, list);
            }
            f.gear.put(key, new GearSet(pins));
        }
        return f;
    }

    // ---------------------------------------------------------------- tags

    private static CompoundTag pos(BlockPos p) {
        // Inverse of pos(CompoundTag); positions are stored as X/Y/Z compounds, and a missing
        // coordinate reads back as 0.
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", p.m_123341_());
        t.m_128405_("Y", p.m_123342_());
        t.m_128405_("Z", p.m_123343_());
        return t;
    }

    private static BlockPos pos(CompoundTag t) {
        return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
    }

    /**
     * A null position leaves the key out. readPos requires a compound tag (type 10), so a missing
     * or differently typed key yields null.
     */
    private static void putPos(CompoundTag t, String key, BlockPos p) {
        if (p != null) t.m_128365_(key, pos(p));
    }

    private static BlockPos readPos(CompoundTag t, String key) {
        return t.m_128425_(key, 10) ? pos(t.m_128469_(key)) : null;
    }

    /**
     * A null value means the map had no entry, so the key is omitted.
     */
    private static void putInt(CompoundTag t, String key, Integer v) {
        if (v != null) t.m_128405_(key, v);
    }

    /**
     * The fallback is used only when the key is absent.
     */
    private static int intOr(CompoundTag t, String key, int fallback) {
        return t.m_128441_(key) ? t.m_128451_(key) : fallback;
    }

    /**
     * Families are keyed by enum name, and readFamilies walks the enum constants, so unknown names
     * in the tag are ignored. counts and readCounts, by contrast, accept any string key.
     */
    private static CompoundTag families(Map<ResourceFamily, Integer> m) {
        CompoundTag t = new CompoundTag();
        for (Map.Entry<ResourceFamily, Integer> e : m.entrySet()) t.m_128405_(e.getKey().name(), e.getValue());
        return t;
    }

    private static void readFamilies(CompoundTag t, Map<ResourceFamily, Integer> into) {
        for (ResourceFamily fam : ResourceFamily.values()) {
            if (t.m_128441_(fam.name())) into.put(fam, t.m_128451_(fam.name()));
        }
    }

    private static CompoundTag counts(Map<String, Integer> m) {
        CompoundTag t = new CompoundTag();
        for (Map.Entry<String, Integer> e : m.entrySet()) t.m_128405_(e.getKey(), e.getValue());
        return t;
    }

    private static void readCounts(CompoundTag t, Map<String, Integer> into) {
        for (String k : t.m_128431_()) into.put(k, t.m_128451_(k));
    }

    // ---------------------------------------------------------------- access

    /** The overworld-scoped instance, loaded or created on first access. */
    public static VillageFactionSaveData get(ServerLevel level) {
        // Always uses the overworld's storage through the server. load or create runs on first
        // access, and later calls return the cached instance.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(VillageFactionSaveData::load, VillageFactionSaveData::create, DATA_NAME);
    }
}
