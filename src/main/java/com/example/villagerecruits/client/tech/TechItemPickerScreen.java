/*
 * Shows the player's 36 inventory slots as a grid and adds the clicked item's registry id to the
 * draft's unlock list for the level it was opened with, then returns to the unlocks step at that
 * level. Rendering and click handling compute the same cell positions, so a click hits the cell
 * drawn under it. Items already gated at any level are tinted and not added again. Clicks outside
 * the grid or on empty cells go to the base screen.
 */
package com.example.villagerecruits.client.tech;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Picks an item to lock behind the technology, from the player's own inventory.
 */
@OnlyIn(Dist.CLIENT)
public class TechItemPickerScreen extends TechWizardScreen {

    private static final int SLOT = 18;
    private static final int COLS = 9;

    /**
     * Fixed at construction; both the added unlock and the return screen use it.
     */
    private final int level;

    public TechItemPickerScreen(TechDraft draft, int level) {
        super(draft, "Pick an item");
        this.level = level;
    }

    @Override protected String subtitle() { return "Unlocks > Level " + level; }
    @Override protected String instruction() {
        return "Click an item in your inventory to lock it behind this technology. "
                + "Modded items work fine.";
    }

    @Override protected Screen previousScreen() { return new StepTechUnlocksScreen(draft, level); }

    /** Picking something finishes this; there is no "next". */
    @Override protected boolean hasNext() { return false; }
    @Override protected String backLabel() { return "< Cancel"; }

    /** Registry id of the stack's item, or empty if it has none. */
    public static String idOf(ItemStack stack) {
        net.minecraft.resources.ResourceLocation key =
                net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Returns an empty string when the registry has no key for the item; the click handler
        // does not add such stacks.
        return key == null ? "" : key.toString();
    }

    private int gridLeft() { return panelLeft() + 69; }
    private int gridTop() { return contentTop() + 24; }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Without a player there is no inventory to show, so nothing of this step is drawn.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        g.m_280488_(f_96547_, "Your inventory", panelLeft(), contentTop() + 8, 0xFFFFFF);

        Inventory inv = f_96541_.f_91074_.m_150109_();
        ItemStack hovered = ItemStack.f_41583_;
        // Main inventory first, hotbar (slots 0-8) in the last row.
        for (int i = 0; i < 36; i++) {
            // Cells are 18 pixels apart in nine columns; the fourth row is drawn 4 pixels lower,
            // e.g. display index 27 sits at column 0, y = gridTop + 58.
            int x = gridLeft() + (i % COLS) * SLOT;
            int y = gridTop() + (i / COLS) * SLOT + (i >= 27 ? 4 : 0);
            // Display indices 0 to 26 map to main inventory slots 9 to 35, and 27 to 35 to slots 0
            // to 8.
            int invSlot = i < 27 ? i + COLS : i - 27;
            ItemStack stack = inv.m_8020_(invSlot);

            boolean over = mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
            if (over && !stack.m_41619_()) hovered = stack;

            // Checked against every level, so an item locked at level 2 also shows green while
            // picking for level 1.
            boolean already = !stack.m_41619_() && draft.allItems().contains(idOf(stack));
            g.m_280509_(x, y, x + 16, y + 16,
                    stack.m_41619_() ? 0x22FFFFFF : already ? 0x8055FF55 : over ? 0x99FFFFFF : 0x44FFFFFF);
            if (!stack.m_41619_()) g.m_280480_(stack, x, y);
        }

        if (!hovered.m_41619_()) {
            g.m_280137_(f_96547_, clip(hovered.m_41786_().getString(), 300),
                    f_96543_ / 2, gridTop() + 78, 0xFFFFFF);
            g.m_280137_(f_96547_, clip(idOf(hovered), 300),
                    f_96543_ / 2, gridTop() + 90, 0xAAAAAA);
        }
        g.m_280137_(f_96547_, "Green = already unlocked by this technology.",
                f_96543_ / 2, gridTop() + 102, 0xAAAAAA);

        g.m_280137_(f_96547_, "Don't have it? Esc, go get it, then /vrtech editor.",
                f_96543_ / 2, panelBottom() - 11, 0xAAAAAA);
    }

    private static int displayToSlot(int display) {
        // Same mapping as the render loop: display 0 is slot 9, display 30 is slot 3.
        return display < 27 ? display + 9 : display - 27;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return super.m_6375_(mouseX, mouseY, button);
        Inventory inv = f_96541_.f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            int x = gridLeft() + (i % COLS) * SLOT;
            int y = gridTop() + (i / COLS) * SLOT + (i >= 27 ? 4 : 0);
            if (mouseX < x || mouseX >= x + 16 || mouseY < y || mouseY >= y + 16) continue;
            ItemStack stack = inv.m_8020_(displayToSlot(i));
            // An empty cell does not end the search, so the click falls through to the base
            // handler.
            if (stack.m_41619_()) continue;
            String id = idOf(stack);
            // Duplicates are not added, but the screen still returns to the unlocks step so any
            // click on a filled cell finishes picking.
            if (!id.isEmpty() && !draft.allItems().contains(id)) {
                draft.unlocksAt(level).add(new TechDraft.Unlock(id));
            }
            f_96541_.m_91152_(new StepTechUnlocksScreen(draft, level));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
