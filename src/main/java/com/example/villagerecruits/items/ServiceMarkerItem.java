package com.example.villagerecruits.items;

import com.example.villagerecruits.ModBlocks;
import com.example.villagerecruits.ModItems;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.diplomacy.LeaderInteractionManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.sky.LandingPads;
import com.example.villagerecruits.sky.service.ServiceStation;
import com.example.villagerecruits.sky.service.ServiceStations;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * One tool with two jobs: lay the pad, then open the station on it.
 *
 * <p>Right-click a block and the marker lays a {@link com.example.villagerecruits.ModBlocks#LANDING_PAD}
 * as a 3x3 deck (5x5 for a large marker) centred on the click. Right-click that pad and it
 * opens a {@link com.example.villagerecruits.sky.service.ServiceStation} there.
 * Sneak-right-click closes the station again, leaving the pad.</p>
 */
public class ServiceMarkerItem extends Item {

    /**
     * Holds an absolute game time in ticks, not a duration. A marker without this key never
     * expires.
     */
    private static final String EXPIRES = "VRMarkerExpires";
    private static final String LARGE = "VRMarkerLarge";

    public ServiceMarkerItem(Properties props) {
        super(props);
    }

    /** Does this marker lay large (5x5) pads? */
    public static boolean placesLarge(ItemStack stack) {
        // A missing tag or a missing key both read as a small marker.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(LARGE);
    }

    /**
     * A lent copy that expires after the given number of minutes; zero or less never expires.
     */
    public static ItemStack lend(ServerLevel level, int minutes, boolean large) {
        ItemStack stack = new ItemStack(ModItems.SERVICE_MARKER.get());
        if (minutes > 0) {
            // Converts minutes to ticks at 20 per second: 30 minutes is 30 * 60 * 20 = 36000 ticks
            // past now. The long literals keep the product from overflowing int.
            stack.m_41784_().m_128356_(EXPIRES, level.m_46467_() + minutes * 60L * 20L);
        }
        if (large) {
            // The key is written only when true, so small markers carry no tag at all unless they
            // are also lent.
            stack.m_41784_().m_128379_(LARGE, true);
        }
        return stack;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity holder,
                        int slot, boolean selected) {
        // Expiry runs only on the server. The client sees the stack emptied through normal
        // syncing.
        if (level.f_46443_) {
            return;
        }
        if (!stack.m_41782_()) {
            return;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(EXPIRES)) {
            return;
        }
        // The marker expires on the first tick at or after the stored time.
        if (level.m_46467_() < tag.m_128454_(EXPIRES)) {
            return;
        }
        // A lent marker has run out; remove it.
        stack.m_41764_(0);
        if (holder instanceof ServerPlayer player) {
            say(player, "Your borrowed Service Marker has expired. Run /vrsky marker for another.",
                ChatFormatting.GRAY);
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip,
                        TooltipFlag flag) {
        boolean large = placesLarge(stack);
        tip.add(Component.m_237113_(large
                ? "Lays LARGE pads (5x5) - for big airframes"
                : "Lays SMALL pads (3x3)")
            .m_130940_(large ? ChatFormatting.AQUA : ChatFormatting.WHITE));
        tip.add(Component.m_237113_("Right-click a landing pad to open a service station.")
            .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Sneak + right-click: close a station, clear a bare pad,")
            .m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237113_("or clear the NEAREST pad when aimed at anything else.")
            .m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237113_("Set the price with /vrsky station fee.")
            .m_130940_(ChatFormatting.DARK_GRAY));
        CompoundTag tag = stack.m_41783_();
        // The level can be null here, and then no time can be worked out, so the borrowed line is
        // left off.
        if (level != null && tag != null && tag.m_128441_(EXPIRES)) {
            long left = tag.m_128454_(EXPIRES) - level.m_46467_();
            tip.add(Component.m_237113_(left <= 0
                ? "Borrowed - expired"
                : "Borrowed - " + Math.max(1, left / 1200) + " min left")
                .m_130940_(ChatFormatting.YELLOW));
        }
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level lvl = ctx.m_43725_();
        // The client reports success without doing anything. All placing and station logic runs on
        // the server.
        if (lvl.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(lvl instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        if (!(ctx.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        BlockPos pos = ctx.m_8083_();
        if (!ServiceStations.enabled()) {
            say(player, "Service stations are switched off on this server (sky.serviceStationsEnabled).",
                ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        // Already part of a pad, or already a pad. Open or close the station there.
        BlockPos pad = LandingPads.padCovering(pos);
        // A click on a block that belongs to no pad either lays a new pad or, when sneaking,
        // clears the nearest one.
        if (pad == null) {
            // Sneak-clicking anything but a pad clears the pad nearest the clicked block.
            if (player.m_6144_()) {
                return clearNearest(level, player, pos);
            }
            return placePad(level, player, ctx);
        }
        // Any block of the deck acts for the whole pad. Everything below works on the pad's own
        // position, not the clicked block.
        pos = pad;

        ServiceStation existing = ServiceStations.at(pos);

        // This check comes before the sneak branch, so nobody can close another player's station
        // by sneaking.
        if (existing != null && !player.m_20148_().equals(existing.owner)) {
            say(player, "That station belongs to " + existing.ownerName
                + " (" + existing.priceText() + ").", ChatFormatting.YELLOW);
            return InteractionResult.CONSUME;
        }

        // Sneak-click closes the station, and LEAVES the pad.
        if (existing != null && player.m_6144_()) {
            ServiceStations.unregister(level, pos);
            say(player, "Station closed. The pad is still a landing pad.", ChatFormatting.YELLOW);
            return InteractionResult.CONSUME;
        }

        // Sneak-click on a bare pad clears the pad.
        if (existing == null && player.m_6144_()) {
            return clearPad(level, player, pos);
        }

        if (existing != null) {
            String line = ServiceStations.describe(level, existing);
            // A null description sends nothing to the player, but the click is still used up.
            if (line != null) {
                player.m_213846_(Component.m_237113_(line));
            }
            return InteractionResult.CONSUME;
        }

        // A bare pad: open a station on it.
        return openStation(level, player, pos);
    }

    /**
     * Open a station on an existing pad. Also used right after a new pad is laid.
     */
    private InteractionResult openStation(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // A station may not be opened on a faction's pad unless the player leads that faction.
        VillageFaction owner = ServiceStations.factionOwning(level, pos);
        // A pad no faction claims has no leader rule.
        if (owner != null && !leads(player, owner)) {
            say(player, "That pad belongs to " + owner.id + "'s aerodrome. You cannot charge a village for its own deck.",
                ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        // The per-player cap. 0 means no cap; the limit stops the next station, it does not
        // close the ones already open.
        int cap = VRConfig.COMMON.SKY_SERVICE_STATIONS_PER_PLAYER.get();
        // This is the same cap check as in placePad. It is repeated here because a click on an
        // existing pad reaches this method without going through placePad.
        if (cap > 0 && ServiceStations.ownedBy(player.m_20148_()).size() >= cap) {
            say(player, "You already have " + cap + " service station(s), which is the limit."
                + " Close one with sneak + right-click to open another.", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        ServiceStation st = ServiceStations.register(level, pos, player.m_20148_(), player.m_36316_().getName());
        // The pad is already in place by now, so a failed register leaves a bare pad without a
        // station.
        if (st == null) {
            say(player, "Could not open a station there.", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }
        say(player, "Service station open at " + pos.m_123344_() + ", charging " + st.priceText() + ".",
            ChatFormatting.GREEN);
        // Warn when another player's station is close enough to share the same chests.
        String neighbour = ServiceStations.nearbyOwnerName(level, pos, player.m_20148_());
        if (neighbour != null) {
            say(player, "Note: " + neighbour + "'s station is close enough to share this forecourt."
                + " Each chest belongs to whichever pad is NEAREST it, so move a chest to move"
                + " the trade.", ChatFormatting.YELLOW);
        }
        // Warn about a free rival station, if there is one.
        ServiceStations.RivalWarning freeRival = ServiceStations.freeRivalNote(level, pos, player.m_20148_());
        if (freeRival != null) {
            say(player, freeRival.hopeless ? "WARNING: " + freeRival.text : "Note: " + freeRival.text,
                freeRival.hopeless ? ChatFormatting.RED : ChatFormatting.YELLOW);
        }
        int found = ServiceStations.chestsOf(level, pos).size();
        int max = VRConfig.COMMON.SKY_SERVICE_CHEST_MAX.get();
        if (found <= 0) {
            // Payment depends on a connected chest, so say so right away.
            say(player, "No chest connected yet. Put COAL in a chest within "
                + VRConfig.COMMON.SKY_SERVICE_CHEST_RANGE.get()
                + " blocks - that is what you sell, and where you are paid.", ChatFormatting.YELLOW);
        } else {
            say(player, "Connected " + found + " of up to " + max
                    + " chest(s). Stock them with COAL - that is what you sell, and where the payment goes.", ChatFormatting.GRAY);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Clear the pad nearest the clicked block, within the configured range.
     */
    private InteractionResult clearNearest(ServerLevel level, ServerPlayer player, BlockPos from) {
        int range = VRConfig.COMMON.SKY_MARKER_CLEAR_RANGE.get();
        BlockPos best = null;
        // The search starts with the range squared, so only pads within range can win. For
        // example, a range of 8 starts at 64.0. The casts keep a large range from overflowing int.
        double bestSq = (double) range * (double) range;
        for (BlockPos p : LandingPads.PADS) {
            double d = p.m_123331_(from);
            // The comparison is on squared distance. A pad exactly at the range still counts, and
            // with equal distances the pad found later wins.
            if (d <= bestSq) {
                bestSq = d;
                best = p;
            }
        }
        if (best == null) {
            say(player, "No landing pad within " + range
                + " blocks to clear.", ChatFormatting.YELLOW);
            return InteractionResult.CONSUME;
        }
        return clearPad(level, player, best);
    }

    /**
     * Clear one pad. A pad carrying another player's station may not be cleared.
     */
    private InteractionResult clearPad(ServerLevel level, ServerPlayer player, BlockPos pad) {
        ServiceStation st = ServiceStations.at(pad);
        // The owner check comes before the faction and build checks, so another player's station
        // gives its own message.
        if (st != null && !player.m_20148_().equals(st.owner)) {
            say(player, "That pad carries " + st.ownerName + "'s station. It is not yours to clear.",
                ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }
        // A faction's pad may only be cleared by the leader of that faction.
        VillageFaction faction = ServiceStations.factionOwning(level, pad);
        if (faction != null && !leads(player, faction)) {
            say(player, "That pad belongs to " + faction.id + "'s aerodrome. It is not yours to clear.",
                ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }
        // Respect build rights.
        if (!level.m_7966_(player, pad)) {
            say(player, "You cannot build there.", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }
        boolean large = LandingPads.isLarge(pad);
        // The station is unregistered before the pad is removed, so clearing a pad always closes
        // any station on it.
        ServiceStations.unregister(level, pad);
        LandingPads.remove(level, pad);
        say(player, (large ? "Large pad" : "Landing pad") + " cleared at " + pad.m_123344_()
                + (st != null ? " (its station closed with it)." : "."),
            ChatFormatting.YELLOW);
        return InteractionResult.CONSUME;
    }

    /**
     * Is this player the leader of the given faction?
     */
    private static boolean leads(ServerPlayer player, VillageFaction faction) {
        // A faction with no id is treated as having no leader, so only a null-free id reaches the
        // lookup.
        if (faction == null || faction.id == null) {
            return false;
        }
        // Any failure in the leader lookup counts as not leading.
        try {
            return LeaderInteractionManager.isFactionLeader(player, faction.id);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Lay a new pad at the clicked block (or beside it), then open a station on it.
     */
    private InteractionResult placePad(ServerLevel level, ServerPlayer player, UseOnContext ctx) {
        boolean large = placesLarge(ctx.m_43722_());
        BlockPos at = ctx.m_8083_();
        // If the clicked block cannot be replaced, place against the clicked face instead.
        if (!level.m_8055_(at).m_247087_()) {
            at = at.m_121945_(ctx.m_43719_());
        }
        // The same test runs on the face-side block. If neither position can be replaced, nothing
        // is placed.
        if (!level.m_8055_(at).m_247087_()) {
            say(player, "No room for a pad there.", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }
        // Respect build rights.
        if (!level.m_7966_(player, at)) {
            say(player, "You cannot build there.", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        // The per-player cap, checked before anything is placed.
        int cap = VRConfig.COMMON.SKY_SERVICE_STATIONS_PER_PLAYER.get();
        // The cap is checked before the block is set. This way a player at the limit gets no pad
        // at all, instead of a pad that openStation would then refuse a station.
        if (cap > 0 && ServiceStations.ownedBy(player.m_20148_()).size() >= cap) {
            say(player, "You already have " + cap + " service station(s), which is the limit."
                + " Close one with sneak + right-click to open another.", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        // The space above the deck must be clear for an aircraft to come down.
        int half = large ? 2 : 1;
        BlockPos blocked = LandingPads.obstruction(level, at, half);
        if (blocked != null) {
            say(player, "An aircraft could not come down here: "
                    + level.m_8055_(blocked).m_60734_().m_49954_().getString()
                    + " at " + blocked.m_123344_() + " is in the way. A pad needs "
                    + LandingPads.headroomNeeded() + " clear blocks above a "
                    + (half * 2 + 1) + "x" + (half * 2 + 1) + " deck.",
                ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        if (!VRConfig.COMMON.LANDING_PADS_ENABLED.get()) {
            say(player, "Landing pads are switched off on this server (sky.landingPadsEnabled).",
                ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        // Place the pad block, and register it if placing did not.
        Block block = large
            ? ModBlocks.LARGE_LANDING_PAD.get()
            : ModBlocks.LANDING_PAD.get();
        // Flag 3 updates neighbouring blocks and sends the change to clients.
        level.m_7731_(at, block.m_49966_(), 3);
        // Placing the block may register the pad by itself. Registering again only when it is
        // missing avoids adding it twice.
        if (!LandingPads.PADS.contains(at.m_7949_())) {
            LandingPads.add(level, at, large);
        }

        // Verify the pad was registered.
        if (!LandingPads.PADS.contains(at.m_7949_())) {
            say(player, "The pad could not be registered - nothing will land there. This is a bug; please report it with your log.",
                ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        say(player, (large ? "Large landing pad" : "Landing pad") + " laid at " + at.m_123344_()
                + " - a " + (half * 2 + 1) + "x" + (half * 2 + 1)
                + " deck centred on it. It is invisible; build your platform around it.", ChatFormatting.GREEN);
        // Open a station on the new pad.
        return openStation(level, player, at);
    }

    private static void say(ServerPlayer player, String msg, ChatFormatting colour) {
        // Every station message carries the same prefix so players can tell these replies apart in
        // chat.
        player.m_213846_(Component.m_237113_("[station] " + msg).m_130940_(colour));
    }
}
