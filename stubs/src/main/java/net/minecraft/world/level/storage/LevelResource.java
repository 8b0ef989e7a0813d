// Stand-in for Minecraft 1.20.1's LevelResource: a named place inside the world folder.
package net.minecraft.world.level.storage;

/** A path inside the world folder. */
public final class LevelResource {
    /** DATAPACK_DIR */
    public static final LevelResource f_78180_ = new LevelResource("datapacks");
    /** ROOT: the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) { this.id = id; }

    /** getId */
    public String m_78187_() { return id; }
}
