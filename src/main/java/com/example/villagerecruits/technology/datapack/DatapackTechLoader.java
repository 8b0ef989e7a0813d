package com.example.villagerecruits.technology.datapack;

import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.technology.Technology;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Loads every {@code data/<namespace>/vr_techs/*.json} from the active packs and hands the resulting
 * {@link Technology} list to {@link Technology#setCustom}, and the items they gate (plus any prices
 * declared for them) to {@link TechUnlocks}.
 *
 * <p>File names are normalised to a tech id. A second declaration of a key is reported with both
 * files named; the first keeps the id and the later one is renamed under its pack namespace, or
 * skipped when that name is taken too.
 *
 * <p>This never fails a reload: a bad file is logged and skipped.
 */
public class DatapackTechLoader extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    public DatapackTechLoader() {
        super(GSON, "vr_techs");
    }

    /**
     * Runs on every data reload. It always ends by replacing the custom techs and both unlock
     * tables, so a reload with no tech files clears whatever an earlier reload installed.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
            ProfilerFiller profiler) {
        // Iterate in a stable order so two files claiming the same key always resolve the same way.
        Map<ResourceLocation, JsonElement> ordered = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        ordered.putAll(files);

        List<Technology> techs = new ArrayList<>();
        Map<String, Technology> gate = new HashMap<>();
        Map<String, ItemPrice> prices = new HashMap<>();
        Map<String, ResourceLocation> claimed = new HashMap<>();       // tech key -> file declaring it

        // Entries are visited in string order of their locations, e.g. "a:phalanx" before
        // "b:phalanx", so the file in namespace a keeps the plain key "phalanx".
        for (Map.Entry<ResourceLocation, JsonElement> e : ordered.entrySet()) {
            ResourceLocation file = e.getKey();
            try {
                if (!e.getValue().isJsonObject()) {
                    LOGGER.warn("[village_recruits] tech '{}': not a JSON object - skipped", file);
                    continue;
                }
                // Collisions are checked only against files that already loaded successfully,
                // because a key is claimed only after its file has parsed.
                String key = resolveKey(file, claimed);
                if (key == null) continue;

                List<String> warnings = new ArrayList<>();
                TechDefinition.Parsed parsed = TechDefinition.parse(key, e.getValue().getAsJsonObject(), warnings);
                for (String w : warnings) LOGGER.warn("[village_recruits] tech '{}': {}", file, w);

                // Claimed only here, after parse returned. A file that throws during parsing
                // leaves its key free for a later file.
                claimed.put(key, file);
                techs.add(parsed.tech());
                // First declaration wins: an item gated by two techs keeps the first one, and the
                // later one is reported.
                for (String itemId : parsed.tech().allUnlocks()) {
                    Technology previous = gate.putIfAbsent(itemId, parsed.tech());
                    if (previous != null) {
                        LOGGER.warn("[village_recruits] tech '{}': item '{}' is already gated by '{}' - this one is ignored for that item",
                                file, itemId, previous.key);
                    }
                }
                // Prices are merged without a gate check. A later file's price for an item
                // overwrites an earlier one, even when that item stays gated by the earlier tech.
                prices.putAll(parsed.prices());
            } catch (Exception ex) {
                // The failure is confined to this file. The loop continues with the next file, and
                // the install below still runs.
                LOGGER.error("[village_recruits] tech '{}' could not be loaded: {}", file, ex.toString());
            }
        }

        // Both installs run even when the lists are empty; that is how removed packs stop gating
        // items.
        Technology.setCustom(techs);
        TechUnlocks.install(gate, prices);
        if (!techs.isEmpty()) {
            LOGGER.info("[village_recruits] {} datapack technolog{} loaded, gating {} item(s)",
                    techs.size(), techs.size() == 1 ? "y" : "ies", gate.size());
        }
    }

    /**
     * The tech id for a file, or {@code null} when it must be skipped.
     */
    private static String resolveKey(ResourceLocation file, Map<String, ResourceLocation> claimed) {
        // The plain key comes from the file name alone, so the same name in two namespaces
        // collides, and the later one falls through to the scoped key.
        String plain = sanitize(file.m_135815_());
        if (plain.isEmpty()) {
            LOGGER.warn("[village_recruits] tech '{}': the file name has no usable characters - skipped", file);
            return null;
        }
        // A built-in id is never overridable by a datapack.
        if (Technology.isBuiltIn(plain)) {
            LOGGER.warn("[village_recruits] tech '{}': '{}' is a built-in technology and cannot be redefined by a datapack - skipped", file, plain);
            return null;
        }
        if (!claimed.containsKey(plain)) return plain;

        // Scoped key example: the parts "mypack" and "phalanx" give "mypack_phalanx". It contains
        // the plain key, so it is never empty here.
        String scoped = sanitize(file.m_135827_() + "_" + file.m_135815_());
        if (Technology.isBuiltIn(scoped) || claimed.containsKey(scoped)) {
            LOGGER.warn("[village_recruits] tech '{}': the key '{}' is already used by '{}' and the fallback '{}' is taken too - skipped",
                    file, plain, claimed.get(plain), scoped);
            return null;
        }
        LOGGER.warn("[village_recruits] tech '{}': the key '{}' is already used by '{}' - this one is registered as '{}' instead",
                file, plain, claimed.get(plain), scoped);
        return scoped;
    }

    /** Lowercase to {@code [a-z0-9_]}, with separators turned into single underscores. */
    static String sanitize(String raw) {
        // Locale.ROOT keeps 'I' as 'i'. A locale-specific lowering could produce a dotless i,
        // which the filter below would drop.
        String lower = raw.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') out.append(c);
            else if (c == '/' || c == '-' || c == '.' || c == ':') out.append('_');
        }
        // Worked example: "Arrows--Fire.json" becomes "arrows__fire_json", then
        // "arrows_fire_json", then "arrows_fire". Characters outside the list are dropped, not
        // replaced, so "my tech" becomes "mytech".
        String s = out.toString().replaceAll("_+", "_");
        // A leftover ".json" suffix would otherwise end up in the key as "_json".
        if (s.endsWith("_json")) s = s.substring(0, s.length() - "_json".length());
        while (s.startsWith("_")) s = s.substring(1);
        while (s.endsWith("_")) s = s.substring(0, s.length() - 1);
        return s;
    }
}
