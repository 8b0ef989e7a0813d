package com.example.villagerecruits.economy.merchant;

import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.S2CMerchantData;
import com.talhanation.workers.entities.MerchantEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The village merchants: right-clicking a Workers merchant of a faction opens
 * the merchant screen. Every few seconds each merchant is recorded under the
 * nearest centre of his faction in {@link MerchantData#BY_CENTER}, the i-th
 * merchant of a centre stands on that centre's i-th post, and the Goods
 * orders make their next piece.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageMerchantManager {

    private VillageMerchantManager() {}

    /** Ticks between two rounds of recording, posting and order making. */
    private static final int SWEEP_TICKS = 100;

    /** How far from a merchant a player may use his screen. */
    private static final double REACH = 8.0;

    // ---- Opening the screen ----------------------------------------------------

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof MerchantEntity merchant)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (VillageFactionManager.getFaction(FactionTargeting.factionOf(merchant)) == null) return;
        ServerLevel level = player.m_284548_();
        record(level, merchant);
        S2CMerchantData.send(level, player, merchant, true);
        event.setCanceled(true);
    }

    // ---- The sweep ----------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerLevel level = server.m_129783_();
        if (level.m_46467_() % SWEEP_TICKS != 0) return;
        List<MerchantEntity> merchants = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            if (e instanceof MerchantEntity m && record(level, m) != null) merchants.add(m);
        }
        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            for (BlockPos center : VillageFactionManager.getAllCentersOfFaction(faction)) {
                if (center != null) standOnPosts(level, center, merchants);
            }
        }
        MerchantOrders.tick(level);
    }

    /** Clears what the merchants keep in memory only, once the world is saved. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        MerchantPricing.reset();
        MerchantTradeEngine.resetVirtualEmeralds();
        MerchantPosts.reset();
    }

    /**
     * Records the merchant under the nearest centre of his faction (once);
     * returns his record, or null when he belongs to no faction with a centre.
     */
    public static MerchantData.Rec record(ServerLevel level, MerchantEntity merchant) {
        MerchantData.Rec rec = MerchantData.recordByUuid(merchant.m_20148_());
        if (rec != null) return rec;
        BlockPos center = centerOf(merchant);
        if (center == null) return null;
        rec = new MerchantData.Rec(merchant.m_20148_(), MerchantData.Cat.MIXED, 0L);
        MerchantData.BY_CENTER.computeIfAbsent(VillageFaction.centerKey(center), k -> new ArrayList<>()).add(rec);
        MerchantData.markDirty(level);
        return rec;
    }

    /** The centre of the merchant's faction nearest to him, or null. */
    private static BlockPos centerOf(MerchantEntity merchant) {
        VillageFaction faction = VillageFactionManager.getFaction(FactionTargeting.factionOf(merchant));
        if (faction == null) return null;
        BlockPos best = null;
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(faction)) {
            if (c != null && (best == null || c.m_123331_(merchant.m_20183_()) < best.m_123331_(merchant.m_20183_()))) best = c;
        }
        return best;
    }

    /** The i-th living merchant recorded under {@code center} goes to its i-th post. */
    private static void standOnPosts(ServerLevel level, BlockPos center, List<MerchantEntity> merchants) {
        List<MerchantData.Rec> recs = MerchantData.BY_CENTER.get(VillageFaction.centerKey(center));
        if (recs == null) return;
        int i = 0;
        for (MerchantData.Rec rec : recs) {
            MerchantEntity m = null;
            for (MerchantEntity candidate : merchants) if (candidate.m_20148_().equals(rec.uuid)) m = candidate;
            if (m == null) continue;
            BlockPos post = MerchantPosts.postFor(center, i++);
            if (post == null) return;
            if (!m.m_20183_().equals(post)) m.m_7678_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5, 0, 0);
        }
    }

    // ---- The screen's requests ---------------------------------------------------

    /** What a request from the merchant screen does; returns the chat line, or null for none. */
    public interface Action {
        String apply(ServerLevel level, ServerPlayer player, MerchantEntity merchant, VillageFaction faction);
    }

    /**
     * Runs a request from the merchant screen: finds merchant {@code id}
     * within reach of the sender, refuses unless {@code allowed} holds for
     * the sender's view of him, acts, says the outcome and sends the screen
     * again.
     */
    public static void handle(Supplier<NetworkEvent.Context> ctxSup, int id,
                              Predicate<MerchantTradeEngine.View> allowed, Action action) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            ServerLevel level = sp.m_284548_();
            Entity e = level.m_6815_(id);
            if (!(e instanceof MerchantEntity merchant) || e.m_20182_().m_82557_(sp.m_20182_()) > REACH * REACH) {
                sp.m_213846_(Component.m_237113_("§cThat merchant is out of reach."));
                return;
            }
            VillageFaction faction = MerchantTradeEngine.factionOf(merchant);
            String line = faction == null || !allowed.test(MerchantTradeEngine.buildView(level, sp, merchant))
                    ? "§cOnly the faction's leader may do that here."
                    : action.apply(level, sp, merchant, faction);
            if (line != null) sp.m_213846_(Component.m_237113_(line));
            S2CMerchantData.send(level, sp, merchant, false);
        });
        ctx.setPacketHandled(true);
    }

    // ---- The faction's purse ------------------------------------------------------

    /** The faction's merchants standing in the level now. */
    private static List<MerchantEntity> loadedMerchants(ServerLevel level, VillageFaction faction) {
        List<MerchantEntity> out = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            if (e instanceof MerchantEntity m && faction.id.equals(FactionTargeting.factionOf(m))) out.add(m);
        }
        return out;
    }

    /** A merchant's emeralds above the floor he keeps. */
    private static int spendable(MerchantEntity m) {
        return Math.max(0, MerchantTradeEngine.countEmeralds(m) - MerchantData.emeraldFloorFor(m.m_20148_()));
    }

    /** The emeralds the faction's loaded merchants hold above their floors. */
    public static int loadedSpendableEmeralds(ServerLevel level, VillageFaction faction) {
        int sum = 0;
        for (MerchantEntity m : loadedMerchants(level, faction)) sum += spendable(m);
        return sum;
    }

    /** Takes up to {@code amount} of those emeralds; returns how many were taken. */
    public static int withdrawLoadedEmeralds(ServerLevel level, VillageFaction faction, int amount) {
        int taken = 0;
        for (MerchantEntity m : loadedMerchants(level, faction)) {
            if (taken >= amount) break;
            taken += MerchantTradeEngine.withdrawEmeralds(m, Math.min(amount - taken, spendable(m)));
        }
        return taken;
    }

    /** Puts emeralds back with the faction's first loaded merchant; returns how many were stored. */
    public static int depositLoadedEmeralds(ServerLevel level, VillageFaction faction, int amount) {
        List<MerchantEntity> merchants = loadedMerchants(level, faction);
        return merchants.isEmpty() ? 0 : MerchantTradeEngine.depositEmeralds(merchants.get(0), amount);
    }
}
