// Stand-in for Forge 1.20.1's net.minecraftforge.fml.config.ModConfig: one registered config
// file - its type, its spec and its file name relative to the config folder.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** A config file as registered through {@link net.minecraftforge.fml.ModLoadingContext}. */
public final class ModConfig {

    /** When the file applies: both sides, the client only, or per world on the server. */
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
