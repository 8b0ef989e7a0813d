/*
 * Client screen that lists the faction's ranks as buttons and, once one is picked, one button per
 * gear slot labelled with its pin, its village default or "auto". Everything shown comes from
 * VRClientCache; the screen sends a single request when first opened, then sends pins from the
 * item picker or from JEI drops to the server. It never edits the cache itself. When the server's
 * answer replaces the cached gear list, render rebuilds the widgets so the labels follow. Slot
 * buttons and drop targets stay inactive unless the cache says the player may edit.
 */
package com.example.villagerecruits.client;

import com.example.villagerecruits.armory.ArmoryIds;
import com.example.villagerecruits.network.C2SArmoryEdit;
import com.example.villagerecruits.network.S2CArmoryData;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * The Armory of the player's faction: its ranks, and a rank's slots (weapon, sidearm, off-hand, the
 * four armour pieces, accessories when Curios is on) with what is pinned on each or the village's
 * default. A slot opens the {@link ArmoryItemPicker}; a pick, or an item dropped on the slot from JEI,
 * goes to the server, which checks it and sends the Armory back. Only the leader of a player faction
 * may change it; the others see it.
 */
@OnlyIn(Dist.CLIENT)
public class ArmoryGearScreen extends Screen {

    /**
     * Layout in pixels: ROW is the vertical step between buttons, and SLOT_W is the width shared
     * by the slot buttons and their drop targets.
     */
    private static final int PANEL_W = 360, PANEL_H = 220, ROW = 22, SLOT_W = 230;
    /**
     * ARGB colours; the panel's leading E8 alpha leaves it slightly see-through.
     */
    private static final int C_PANEL = 0xE8121212, C_TITLE = 0xFFFFFFFF, C_MUTED = 0xFF8A8A8A;

    /** A slot of a rank: its name on the wire, its label, and what fits it. */
    private record Slot(String name, String label, Predicate<ItemStack> fits) {}

    /**
     * The order here sets both the top-to-bottom order of the slot buttons and the positions of
     * the JEI drop targets. The first three slots take any non-armour item; each armour slot takes
     * only an ArmorItem made for that body slot.
     */
    private static final List<Slot> SLOTS = List.of(
            new Slot("MELEE", "Weapon", s -> !(s.m_41720_() instanceof ArmorItem)),
            new Slot("RANGED", "Sidearm", s -> !(s.m_41720_() instanceof ArmorItem)),
            new Slot("OFFHAND", "Offhand", s -> !(s.m_41720_() instanceof ArmorItem)),
            new Slot("HEAD", "Head", s -> s.m_41720_() instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.HEAD),
            new Slot("CHEST", "Chest", s -> s.m_41720_() instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.CHEST),
            new Slot("LEGS", "Legs", s -> s.m_41720_() instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.LEGS),
            new Slot("FEET", "Feet", s -> s.m_41720_() instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.FEET));

    private final Screen parent;
    private String rank;
    private LivingEntity doll;
    /**
     * Init runs again on every rebuild, so this flag keeps the Armory request to one per screen
     * instance.
     */
    private boolean requested;
    private List<S2CArmoryData.Gear> shownGear;

    public ArmoryGearScreen(Screen parent) {
        super(Component.m_237113_("Armory"));
        this.parent = parent;
    }

    /**
     * Centres the panel, for example a screen 480 wide gives a left edge of (480 - 360) / 2 = 60.
     */
    private int left() { return (f_96543_ - PANEL_W) / 2; }
    private int top() { return (f_96544_ - PANEL_H) / 2; }

    /** The panel's bounds {x, y, w, h}, JEI's gui area. */
    public int[] panelArea() { return new int[]{left(), top(), PANEL_W, PANEL_H}; }

    @Override
    protected void m_7856_() {
        if (!requested) {
            requested = true;
            VRNetwork.CHANNEL.sendToServer(C2SArmoryEdit.request());
        }
        int x = left() + 8, y = top() + 30;
        for (S2CArmoryData.Row r : VRClientCache.armoryRows) {
            ExtendedButton b = new ExtendedButton(x, y, 100, 20, Component.m_237113_(r.rank()), btn -> {
                rank = r.rank();
                m_232761_();
            });
            // The rank already open is greyed out; clicking another one stores it and rebuilds,
            // which adds that rank's slot buttons.
            b.f_93623_ = !r.rank().equals(rank);
            m_142416_(b);
            y += ROW;
        }
        m_142416_(new ExtendedButton(left() + PANEL_W - 68, top() + PANEL_H - 26, 60, 20, Component.m_237113_("Back"),
                b -> f_96541_.m_91152_(parent)));
        // With no rank picked, only the rank list and Back are shown.
        if (rank == null) return;
        y = top() + 30;
        for (Slot s : SLOTS) {
            ExtendedButton b = new ExtendedButton(slotX(), y, SLOT_W, 20, Component.m_237113_(s.label() + ": " + shown(s)),
                    btn -> f_96541_.m_91152_(new ArmoryItemPicker("Pick the " + s.label().toLowerCase() + " of " + rank,
                            s.fits(), id -> pin(s, id), () -> this)));
            b.f_93623_ = VRClientCache.armoryCanEdit;
            m_142416_(b);
            y += ROW;
        }
    }

    private int slotX() { return left() + 116; }

    /** What the slot shows: its pin, else the village's default, else auto. */
    private String shown(Slot s) {
        // Example: no pin and a default of "minecraft:iron_sword" gives "minecraft:iron_sword
        // (default)"; neither gives "auto".
        String pin = pinOf(s.name());
        if (!pin.isEmpty()) return pin + " (pinned)";
        String def = VRClientCache.armoryDefaults.getOrDefault(rank, Map.of()).getOrDefault(s.name(), "");
        return def.isEmpty() ? "auto" : def + " (default)";
    }

    private String pinOf(String slot) {
        for (S2CArmoryData.Gear g : VRClientCache.armoryGear) {
            if (!g.key().equals(rank)) continue;
            // Armour pins live in kits, so for an armour slot each kit's matching piece is
            // collected, and only the first kit counts.
            List<String> ids = switch (slot) {
                case "MELEE" -> g.main();
                case "RANGED" -> g.sidearm();
                case "OFFHAND" -> g.offhand();
                default -> {
                    List<String> out = new ArrayList<>();
                    for (S2CArmoryData.Kit k : g.armor()) {
                        out.add(switch (slot) { case "HEAD" -> k.head(); case "CHEST" -> k.chest(); case "LEGS" -> k.legs(); default -> k.feet(); });
                    }
                    yield out;
                }
            };
            // An empty first id counts as no pin, and the scan moves on to the next gear entry
            // with this rank's key; "" means no entry has one.
            if (!ids.isEmpty() && !ids.get(0).isEmpty()) return ids.get(0);
        }
        return "";
    }

    private void pin(Slot s, String id) {
        VRNetwork.CHANNEL.sendToServer(C2SArmoryEdit.pin(rank, s.name(), id));
    }

    /** Drop targets for a stack dragged out of JEI: each slot of the open rank it fits, while editable. */
    public List<GhostDropTarget> ghostTargets(ItemStack dragged) {
        List<GhostDropTarget> out = new ArrayList<>();
        if (rank == null || !VRClientCache.armoryCanEdit || dragged == null || dragged.m_41619_()) return out;
        int y = top() + 30;
        for (Slot s : SLOTS) {
            if (s.fits().test(dragged)) out.add(new GhostDropTarget(slotX(), y, SLOT_W, 20, st -> pin(s, ArmoryIds.idOf(st))));
            // The step advances even for slots the stack does not fit, so each target lines up
            // with its button's row.
            y += ROW;
        }
        return out;
    }

    @Override
    public void m_86600_() {
        // The preview recruit is created lazily, once the client and its level are available.
        if (doll == null && f_96541_ != null) doll = ModEntityTypes.RECRUIT.get().m_20615_(f_96541_.f_91073_);
        PreviewAnimation.tick(doll);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The server's answer to a pin or a request relabels the buttons.
        if (shownGear != VRClientCache.armoryGear) {
            shownGear = VRClientCache.armoryGear;
            m_232761_();
        }
        m_280273_(g);
        int x = left(), y = top();
        g.m_280509_(x, y, x + PANEL_W, y + PANEL_H, C_PANEL);
        g.m_280137_(f_96547_, "Armory", x + PANEL_W / 2, y + 6, C_TITLE);
        g.m_280137_(f_96547_, !VRClientCache.hasArmory ? "Loading..."
                : VRClientCache.armoryCanEdit ? "Best tier " + VRClientCache.armoryBestTier + ". Click a rank, then a slot."
                : "Only the leader of a player faction can change the Armory.", x + PANEL_W / 2, y + 17, C_MUTED);
        if (rank == null) {
            g.m_280056_(f_96547_, "Pick a rank.", slotX(), y + 36, C_MUTED, false);
        } else {
            // Placed just under the last slot: top + 30 + 7 * 22 + 4, that is 188 pixels below the
            // panel top.
            if (VRClientCache.armoryCuriosEnabled) g.m_280056_(f_96547_, "Accessories: "
                    + String.join(", ", VRClientCache.armoryCurioSlots), slotX(), y + 30 + SLOTS.size() * ROW + 4, C_MUTED, false);
            for (S2CArmoryData.Row r : VRClientCache.armoryRows) {
                if (r.rank().equals(rank)) g.m_280056_(f_96547_, rank + ": tier " + r.effectiveTier() + ", shield "
                        + r.shield().toLowerCase() + ", enchants " + r.enchants().toLowerCase(), x + 8, y + PANEL_H - 20, C_MUTED, false);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    /**
     * Returning false lets the game keep running while this screen is open.
     */
    @Override
    public boolean m_7043_() { return false; }
}
