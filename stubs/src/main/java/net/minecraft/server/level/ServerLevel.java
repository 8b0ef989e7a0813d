// Stand-in for Minecraft 1.20.1's ServerLevel: the server's level with saved data and scheduled block ticks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.nio.file.Path;
import java.util.*;

/** The overworld of the stand-in server. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private record Scheduled(Block block, long due) {}
    private final Map<BlockPos, Scheduled> scheduled = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.m_216327_();

    public ServerLevel(MinecraftServer server, Path dataDir) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return server.m_129894_(); }

    /** getScoreboard: the server's. */
    public net.minecraft.world.scores.Scoreboard m_6188_() { return server.m_129896_(); }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** setDayTime */
    public void m_8615_(long time) { dayTime = time; }

    /** scheduleTick(pos, block, delay) */
    public void m_186460_(BlockPos pos, Block block, int delay) { scheduled.putIfAbsent(pos.m_7949_(), new Scheduled(block, gameTime + delay)); }

    /** getAllEntities */
    public Iterable<net.minecraft.world.entity.Entity> m_8583_() { return new ArrayList<>(entities); }

    /** getSharedSpawnPos: the flat world's spawn, on the grass at the origin. */
    public BlockPos m_220360_() { return new BlockPos(0, 65, 0); }

    /** getSeed: the stand-in's worlds all grow from seed 0. */
    public long m_7328_() { return 0L; }

    /** Chunks around a player that tick their entities (the server's simulation distance). */
    private static final int SIMULATION_DISTANCE = 10;

    /** isPositionEntityTicking: within the simulation distance of a player. */
    public boolean m_143340_(BlockPos pos) {
        // Only a player's chunk distance counts here; in the game, forced chunks and other chunk
        // tickets also make a position entity-ticking.
        for (ServerPlayer p : m_6907_()) {
            if (Math.abs((p.m_20183_().m_123341_() >> 4) - (pos.m_123341_() >> 4)) <= SIMULATION_DISTANCE
                    && Math.abs((p.m_20183_().m_123343_() >> 4) - (pos.m_123343_() >> 4)) <= SIMULATION_DISTANCE) return true;
        }
        return false;
    }

    /** getEntity(uuid) */
    public net.minecraft.world.entity.Entity m_8791_(UUID id) {
        for (var e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    private final net.minecraft.world.entity.ai.village.poi.PoiManager poi = new net.minecraft.world.entity.ai.village.poi.PoiManager(this);

    /** getPoiManager */
    public net.minecraft.world.entity.ai.village.poi.PoiManager m_8904_() { return poi; }

    /** holderLookup(registry) */
    public <T> net.minecraft.core.HolderLookup<T> m_246945_(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        return m_9598_().<T>m_175515_(key).m_255303_();
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (var e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** One game tick: runs the block ticks that came due, where the block is still the one that asked. */
    public void tick() {
        // Day time always advances here; the game advances it only while the doDaylightCycle rule
        // is on.
        gameTime++;
        dayTime++;
        Map<BlockPos, Scheduled> due = new LinkedHashMap<>();
        scheduled.entrySet().removeIf(e -> e.getValue().due() <= gameTime && due.put(e.getKey(), e.getValue()) == null);
        for (Map.Entry<BlockPos, Scheduled> e : due.entrySet()) {
            BlockState s = m_8055_(e.getKey());
            if (s.m_60713_(e.getValue().block())) s.m_60734_().m_213897_(s, this, e.getKey(), random);
        }
        tickBlockEntities();
        for (net.minecraft.world.entity.Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() || !m_143340_(e.m_20183_())) continue;
            e.f_19797_++;
            if (e instanceof net.minecraft.world.entity.LivingEntity l) {
                net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent(l));
            }
            if (!e.m_213877_()) e.m_8119_();
        }
    }

    /** Each block entity whose block hands out a ticker runs it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (net.minecraft.world.level.block.entity.BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockState s = m_8055_(be.m_58899_());
            if (!(s.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock eb)) continue;
            net.minecraft.world.level.block.entity.BlockEntityTicker t = eb.m_142354_(this, s, (net.minecraft.world.level.block.entity.BlockEntityType) be.m_58903_());
            if (t != null && m_7702_(be.m_58899_()) == be) t.m_155252_(this, be.m_58899_(), s, be);
        }
    }
    /** getRandom */
    public RandomSource m_213780_() { return random; }
}
