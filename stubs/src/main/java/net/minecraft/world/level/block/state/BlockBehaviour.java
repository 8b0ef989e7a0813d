// Stand-in for Minecraft 1.20.1's BlockBehaviour and its Properties.
package net.minecraft.world.level.block.state;

/** Base of Block; holds the block's properties. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** Block settings; only creation is needed here. */
    public static class Properties {
        /** of() */
        public static Properties m_284310_() { return new Properties(); }

        /** air: the block counts as air (isAir), as the game's air blocks do. */
        boolean isAir;
        public Properties air() { isAir = true; return this; }
    }
}
