// Stand-in for Forge 1.20.1's net.minecraftforge.fml.ModLoadingContext: the loading mod's
// context, here only the record of the config files it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Records each {@link #registerConfig} call, in order, for the config loader to read. */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** The one mod this host loads. */
    private static final String MOD_ID = "village_recruits";

    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext() {}

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Registers {@code spec} under the default file name, {@code village_recruits-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, MOD_ID + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    /** Registers {@code spec} under {@code fileName}, a path relative to the config folder. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    /** Every registration so far, in order. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
