package com.example.villagerecruits.client;

import com.example.villagerecruits.armory.ArmoryIds;
import com.example.villagerecruits.network.S2CArmoryData;
import com.example.villagerecruits.network.VRClientCache;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Picker over the player's 36 inventory slots plus an optional row of village-supplied ids. A pick
 * reports the id to onPick and then shows the screen from back.
 */
@OnlyIn(Dist.CLIENT)
public class ArmoryItemPicker extends Screen {
    /**
     * SLOT is the cell pitch: a 16px hit box plus a 2px gap. Nine columns make the grid 162 wide,
     * so gridLeft sits (220 - 162) / 2 = 29 px inside the panel.
     */
    private static final int SLOT = 18;
    private static final int COLS = 9;
    private static final int PANEL_W = 220;
    private static final int PANEL_H = 188;
    /** Extra height when the "Village-made" row is present. */
    private static final int VILLAGE_BAND = 46;
    private static final int C_PANEL = 0xE8121212;
    private static final int C_BORDER = 0xFF4A4A4A;
    private static final int C_TEXT = 0xFFFFFFFF;
    private static final int C_HINT = 0xFF8A8A8A;
    private static final int C_VILLAGE = 0xFF7FC8A9;

    private final String prompt;
    private final Consumer<String> onPick;
    private final Supplier<Screen> back;
    /** Which stacks may be picked; null means any. */
    private final Predicate<ItemStack> accepts;

    /**
     * Whether the layout was built with the village-made row. Set in
     * {@code init}; compared each frame so the widgets are rebuilt when the
     * row appears or goes while the picker is open.
     */
    private boolean laidOutWithVillageRow;

    /**
     * A null filter makes fitsSlot true for every stack.
     */
    public ArmoryItemPicker(String prompt, Consumer<String> onPick, Supplier<Screen> back) {
        this(prompt, null, onPick, back);
    }

    public ArmoryItemPicker(String prompt, Predicate<ItemStack> accepts,
                            Consumer<String> onPick, Supplier<Screen> back) {
        super(Component.m_237113_("Pick an item"));
        this.prompt = prompt;
        this.accepts = accepts;
        this.onPick = onPick;
        this.back = back;
    }

    /** Whether {@code stack} may be picked at all. */
    private boolean fitsSlot(ItemStack stack) {
        return accepts == null || accepts.test(stack);
    }

    /** Drop targets while a stack is dragged: the whole panel takes it as a pick. */
    public List<GhostDropTarget> ghostTargets(ItemStack dragged) {
        // A drag that is empty, does not fit, or happens while armoryCanEdit is false gets no
        // target at all. This check does not consult allowed().
        if (dragged == null || dragged.m_41619_()
                || !fitsSlot(dragged) || !VRClientCache.armoryCanEdit) return List.of();
        // The target covers exactly panelArea(). A drop reports the id and then shows the back
        // screen.
        return List.of(new GhostDropTarget(panelLeft(), panelTop(), PANEL_W, panelHeight(),
                stack -> { onPick.accept(idOf(stack)); if (f_96541_ != null) f_96541_.m_91152_(back.get()); }));
    }

    /** The id a picked stack is reported by. */
    public static String idOf(ItemStack stack) {
        return ArmoryIds.idOf(stack);
    }

    /** The village's finished stock, clipped to one row. */
    private List<String> supplied() {
        List<String> all = VRClientCache.armoryVillageSupplied;
        if (all == null || all.isEmpty()) return List.of();
        // Only the first COLS ids are shown and clickable. With 12 cached ids, 9 appear. subList
        // is a view over the cached list.
        return all.size() <= COLS ? all : all.subList(0, COLS);
    }

    /** Panel height, which grows when the village-made row is present. */
    private int panelHeight() { return PANEL_H + (supplied().isEmpty() ? 0 : VILLAGE_BAND); }
    /** The panel is centred on the screen. */
    private int panelLeft() { return (this.f_96543_ - PANEL_W) / 2; }
    /**
     * Because this depends on panelHeight, the panel moves up by VILLAGE_BAND / 2 = 23 px when the
     * village row appears.
     */
    private int panelTop() { return (this.f_96544_ - panelHeight()) / 2; }
    /** The panel's own bounds. */
    public int[] panelArea() { return new int[]{ panelLeft(), panelTop(), PANEL_W, panelHeight() }; }
    /** Left edge of the player grid, centred in the panel. */
    private int gridLeft() { return panelLeft() + (PANEL_W - COLS * SLOT) / 2; }
    /** Top of the player grid's first row. */
    private int gridTop() { return panelTop() + 40; }

    /** Top of the village-made row, below the inventory grid with room for the label. */
    private int villageTop() { return gridTop() + 92; }

    /** Top of the detail text, which sits below the village row when it is there. */
    private int detailTop() { return gridTop() + 80 + (supplied().isEmpty() ? 0 : VILLAGE_BAND); }

    @Override
    protected void m_7856_() {
        // The Cancel button is placed once here, 24 px above the panel bottom (a 20px button with
        // a 4px margin). Its y depends on panelHeight, which is why this flag is recorded.
        this.laidOutWithVillageRow = !supplied().isEmpty();
        // Cancel returns to the previous screen.
        this.m_142416_(new ExtendedButton(
                panelLeft() + PANEL_W / 2 - 40, panelTop() + panelHeight() - 24, 80, 20,
                Component.m_237113_("Cancel"), b -> { if (f_96541_ != null) f_96541_.m_91152_(back.get()); }));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(g);
        // This runs before any geometry is read, so a frame never draws the panel at one height
        // and the Cancel button at the other.
        if (laidOutWithVillageRow != !supplied().isEmpty()) this.m_232761_();
        int left = panelLeft();
        int top = panelTop();
        int h = panelHeight();
        // Own solid panel - drawn FIRST so the inventory slots and the prompt
        // sit inside it rather than floating on the world.
        g.m_280509_(left, top, left + PANEL_W, top + h, C_PANEL);
        drawBorder(g, left, top, PANEL_W, h, C_BORDER);
        g.m_280137_(this.f_96547_, this.prompt, left + PANEL_W / 2, top + 8, C_TEXT);
        g.m_280137_(this.f_96547_, "Click an item in your inventory", left + PANEL_W / 2,
                top + 22, C_HINT);

        // With no player there is no inventory, so only the panel, the prompt and the widgets are
        // drawn.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            super.m_88315_(g, mouseX, mouseY, partialTicks);
            return;
        }
        Inventory inv = this.f_96541_.f_91074_.m_150109_();
        // The stack under the cursor drives the detail panel.
        ItemStack hovered = ItemStack.f_41583_;
        // Display order: main inventory (slots 9-35) then the hotbar (slots 0-8).
        for (int i = 0; i < 36; i++) {
            // Example: display 30 is column 3, row 3, at x = gridLeft + 54 and y = gridTop + 54 +
            // 4. It maps to hotbar slot 3.
            int x = gridLeft() + (i % COLS) * SLOT;
            int y = gridTop() + (i / COLS) * SLOT + (i >= 27 ? 4 : 0); // gap before hotbar
            int slotIndex = displayToSlot(i);
            ItemStack stack = inv.m_8020_(slotIndex);
            // Only the 16px icon counts, not the 18px pitch. The click handler uses the same test,
            // so hover and click always agree.
            boolean over = mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
            if (over && !stack.m_41619_()) hovered = stack;
            // A stack the Armory will not take, or that does not fit, is barred.
            boolean unpriceable = !stack.m_41619_() && (!allowed(idOf(stack)) || !fitsSlot(stack));
            // Red when barred, white otherwise.
            int tint = stack.m_41619_() ? 0x22FFFFFF
                    : unpriceable ? (over ? 0x99FF5555 : 0x55FF3333)
                    : (over ? 0x99FFFFFF : 0x44FFFFFF);
            g.m_280509_(x, y, x + 16, y + 16, tint);
            if (!stack.m_41619_()) g.m_280480_(stack, x, y);
        }
        // Village-made row - items the village supplies.
        List<String> supplied = supplied();
        String hoveredSupplied = null;
        if (!supplied.isEmpty()) {
            g.m_280137_(this.f_96547_, "Village-made (no player recipe)", left + PANEL_W / 2,
                    villageTop() - 14, C_VILLAGE);
            int rowLeft = villageLeft(supplied.size());
            for (int i = 0; i < supplied.size(); i++) {
                int x = rowLeft + i * SLOT;
                int y = villageTop();
                boolean over = mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
                // An id that builds to an empty stack leaves a blank cell, but its position in the
                // row is kept.
                ItemStack stack = ArmoryIds.build(supplied.get(i));
                if (stack.m_41619_()) continue;
                if (over) hoveredSupplied = supplied.get(i);
                boolean unpriceable = !allowed(supplied.get(i)) || !fitsSlot(stack);
                int tint = unpriceable ? (over ? 0x99FF5555 : 0x55FF3333)
                        : (over ? 0x9982E0BE : 0x4482E0BE);
                g.m_280509_(x, y, x + 16, y + 16, tint);
                g.m_280480_(stack, x, y);
            }
        }

        // Detail panel - what the hovered stack is called, its id and what it costs.
        String detailId = hoveredSupplied != null ? hoveredSupplied
                : hovered.m_41619_() ? null : idOf(hovered);
        String detailName = hoveredSupplied != null
                ? ArmoryIds.build(hoveredSupplied).m_41786_().getString()
                : hovered.m_41619_() ? null : hovered.m_41786_().getString();
        if (detailId != null) {
            g.m_280137_(this.f_96547_, detailName, left + PANEL_W / 2, detailTop(), C_TEXT);
            g.m_280137_(this.f_96547_, detailId, left + PANEL_W / 2, detailTop() + 12, C_HINT);
            ItemStack detailStack = hoveredSupplied != null
                    ? ArmoryIds.build(hoveredSupplied) : hovered;
            // When the stack does not fit, no quote is looked up and the fit message replaces the
            // cost line.
            if (!fitsSlot(detailStack)) {
                g.m_280137_(this.f_96547_, "Does not fit this slot", left + PANEL_W / 2,
                        detailTop() + 24, 0xFFFF5555);
            } else {
                // With no cached quote no cost line is shown, even though allowed() treats a
                // missing quote as pickable.
                S2CArmoryData.Quote q = VRClientCache.armoryQuotes.get(detailId);
                if (q != null) {
                    String msg = q.allowed() ? ("Cost: " + q.text())
                            : "Cannot be supplied - " + q.text();
                    g.m_280137_(this.f_96547_, msg, left + PANEL_W / 2, detailTop() + 24,
                            q.allowed() ? 0xFFE0A030 : 0xFFFF5555);
                }
            }
        } else {
            // With nothing hovered, the hint text depends on whether a filter was given.
            g.m_280137_(this.f_96547_, accepts == null
                            ? "Don't have it? Go get it, then come back."
                            : "Only items that fit this slot can be picked.",
                    left + PANEL_W / 2, detailTop() + 12, C_HINT);
        }
        // This is drawn last so the Cancel button sits on top of the panel fill.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    /** The village row centred over however many items it has. */
    private int villageLeft(int count) {
        // With 3 ids, (220 - 54) / 2 = 83 px in. With 9 ids it is 29, lined up with the inventory
        // grid.
        return panelLeft() + (PANEL_W - count * SLOT) / 2;
    }

    /** Whether the Armory would take this id: no quote for it, or an allowing one.
     *  Shared by the tint, the detail text and the click so they always agree. */
    private static boolean allowed(String id) {
        var q = VRClientCache.armoryQuotes.get(id);
        // A missing quote counts as allowed, so ids the server has not quoted yet stay pickable.
        return q == null || q.allowed();
    }

    private static int displayToSlot(int display) {
        // display 0-26 = inventory slots 9-35; display 27-35 = hotbar slots 0-8.
        return display < 27 ? display + 9 : display - 27;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The village row is checked first.
        List<String> supplied = supplied();
        // Cell positions are computed exactly as in the draw loop, so clicks land on the drawn
        // cells.
        for (int i = 0; i < supplied.size(); i++) {
            int x = villageLeft(supplied.size()) + i * SLOT;
            int y = villageTop();
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                String id = supplied.get(i);
                if (allowed(id) && fitsSlot(ArmoryIds.build(id))) {
                    onPick.accept(id);
                    if (this.f_96541_ != null) this.f_96541_.m_91152_(back.get());
                    return true;
                }
                return true; // barred: consume the click anyway
            }
        }
        // A click on an empty inventory cell is not consumed and falls through to super.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            Inventory inv = this.f_96541_.f_91074_.m_150109_();
            for (int i = 0; i < 36; i++) {
                int x = gridLeft() + (i % COLS) * SLOT;
                int y = gridTop() + (i / COLS) * SLOT + (i >= 27 ? 4 : 0);
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    ItemStack stack = inv.m_8020_(displayToSlot(i));
                    if (!stack.m_41619_()) {
                        // Refuse anything the Armory would refuse before it goes on the wire.
                        if (allowed(idOf(stack)) && fitsSlot(stack)) {
                            onPick.accept(idOf(stack));
                            // f_96541_ was checked non-null at the top of this block.
                            this.f_96541_.m_91152_(back.get());
                        }
                        return true; // consume either way
                    }
                }
            }
        }
        // Clicks outside every cell reach the widgets, including Cancel.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Four 1px fills drawn inside the given rectangle, so the border does not widen the panel.
     */
    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
