// Stand-in for Minecraft 1.20.1's Level: block states in a map over a flat world, and a list of entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.*;

/**
 * A level. Blocks not set by hand follow a flat world: grass at y 64, dirt 61-63, stone down to
 * y -63, bedrock at -64, air above.
 */
public class Level implements BlockGetter {
    private final boolean clientSide;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The highest y set by hand in each column (x, z), so a height is read without scanning every block. */
    private final Map<Long, Integer> columnTop = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    /** Block entities by position; an entity block makes its own when it is placed. */
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final ChunkSource chunkSource = new ChunkSource(this);

    /** isClientSide, as a field */
    public final boolean f_46443_;

    protected Level(boolean clientSide) { this.clientSide = clientSide; this.f_46443_ = clientSide; }

    /** isClientSide */
    public boolean m_5776_() { return clientSide; }

    /** getServer; null on the client. */
    public MinecraftServer m_7654_() { return null; }

    /** getRecipeManager: the server's recipes; the client keeps none */
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return null; }

    /** registryAccess */
    public net.minecraft.core.RegistryAccess m_9598_() { return REGISTRIES; }
    private static final net.minecraft.core.RegistryAccess REGISTRIES = new net.minecraft.core.RegistryAccess() {};

    /** getGameTime / getDayTime */
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }

    /** isDay / isNight: night runs from 13000 to 23000 of each day. */
    public boolean m_46461_() { long t = dayTime % 24000; return t < 13000 || t >= 23000; }
    public boolean m_46462_() { return !m_46461_(); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        int y = pos.m_123342_();
        return (y > 64 ? Blocks.f_50016_ : y == 64 ? Blocks.f_50440_ : y >= 61 ? Blocks.f_50493_
                : y > -64 ? Blocks.f_50069_ : y == -64 ? Blocks.f_50752_ : Blocks.f_50016_).m_49966_();
    }

    /** setBlock(pos, state, flags): replaces the state, calling onRemove then onPlace. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        columnTop.merge(((long) pos.m_123341_() << 32) ^ (pos.m_123343_() & 0xffffffffL), pos.m_123342_(), Math::max);
        old.m_60734_().m_6810_(old, this, pos, state, false);
        state.m_60734_().m_6807_(state, this, pos, old, false);
        return true;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** removeBlock(pos, isMoving) */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** addFreshEntity */
    public boolean m_7967_(Entity e) {
        if (e == null || entities.contains(e)) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(e, this))) return false;
        e.onAddedToWorld();
        return entities.add(e);
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    /** getEntity(id): the entity with that number, or null. */
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    public List<Entity> entities() { return Collections.unmodifiableList(entities); }

    /** getBlockEntity: null when none is kept at pos. */
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** setBlockEntity: keeps it at its own position. */
    public void m_151523_(BlockEntity be) { blockEntities.put(be.m_58899_(), be); }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) { blockEntities.remove(pos); }

    public Map<BlockPos, BlockEntity> blockEntities() { return Collections.unmodifiableMap(blockEntities); }

    /** sendBlockUpdated: the game sends the change to clients; the stand-in client reads this level. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** hasChunk: every chunk of the flat world is loaded. */
    public boolean m_7232_(int chunkX, int chunkZ) { return true; }

    /** getChunkSource */
    public ChunkSource m_7726_() { return chunkSource; }

    // ---- the build height, dimension, fluids and biomes

    /** OVERWORLD */
    public static final net.minecraft.resources.ResourceKey<Level> f_46428_ = net.minecraft.resources.ResourceKey.m_135785_(
            net.minecraft.resources.ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("dimension")),
            new net.minecraft.resources.ResourceLocation("overworld"));

    /** random */
    public final net.minecraft.util.RandomSource f_46441_ = net.minecraft.util.RandomSource.m_216327_();

    /** dimension: the stand-in has the overworld only. */
    public net.minecraft.resources.ResourceKey<Level> m_46472_() { return f_46428_; }

    /** getMinBuildHeight */
    public int m_141937_() { return -64; }

    /** getMaxBuildHeight */
    public int m_151558_() { return 320; }

    /** getSeaLevel */
    public int m_5736_() { return 63; }

    /** isOutsideBuildHeight */
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

    /** isLoaded: every chunk of the flat world is. */
    public boolean m_46749_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** getChunk(x, z) */
    public net.minecraft.world.level.chunk.LevelChunk m_6325_(int chunkX, int chunkZ) { return m_7726_().m_7131_(chunkX, chunkZ); }

    /** getFluidState */
    public net.minecraft.world.level.material.FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** getBiome: the flat world is plains throughout. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_204166_(BlockPos pos) {
        return net.minecraft.core.Holder.PLAINS;
    }

    private final net.minecraft.world.level.border.WorldBorder border = new net.minecraft.world.level.border.WorldBorder();

    /** getWorldBorder */
    public net.minecraft.world.level.border.WorldBorder m_6857_() { return border; }

    /** getEntitiesOfClass(type, box, filter) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && box.m_82393_(e.m_20185_(), e.m_20186_(), e.m_20189_()) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** getHeight(type, x, z): one above the column's top non-air block, or -64 when it has none. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Math.max(64, columnTop.getOrDefault(((long) x << 32) ^ (z & 0xffffffffL), 64));
        for (int y = top; y >= -64; y--) {
            if (type.counts(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        }
        return -64;
    }

    /** getEntitiesOfClass(class, box) */
    public <T extends Entity> List<T> m_45976_(Class<T> type, net.minecraft.world.phys.AABB box) { return m_6443_(type, box, e -> true); }

    /** getScoreboard: the server's. */
    public net.minecraft.world.scores.Scoreboard m_6188_() { return m_7654_().m_129896_(); }

    /** getCurrentDifficultyAt */
    public net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos) { return new net.minecraft.world.DifficultyInstance(); }

    /** mayInteract(player, pos): the stand-in has no spawn protection. */
    public boolean m_7966_(net.minecraft.world.entity.player.Player player, BlockPos pos) { return true; }
    /** getEntities: a snapshot, so entities may come and go while it is walked. */
    public net.minecraft.world.level.entity.LevelEntityGetter<Entity> m_142646_() { return () -> new ArrayList<>(entities); }

    /** playSound: the stand-in game is silent. */
    public void m_6263_(net.minecraft.world.entity.player.Player except, double x, double y, double z,
                        net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
}
