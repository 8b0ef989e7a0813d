/*
 * Edits the price of one unlock in a tech draft by changing unlock.price in place: the price is
 * either null (Auto) or a map from cost key to amount. Each button click changes the map and then
 * rebuilds the widgets. Both m_7856_ and renderStep walk the same keys() list, shifted by scroll,
 * so each row's buttons line up with that row's text. This screen has no Next, and Back builds the
 * unlocks list again for the same level.
 */
package com.example.villagerecruits.client.tech;

import com.example.villagerecruits.client.faction.CostKeys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Price for one unlock: Auto (priced from the item's own recipe) or a hand-set map of
 * cost keys, edited with - and +.
 */
@OnlyIn(Dist.CLIENT)
public class TechUnlockPriceScreen extends TechWizardScreen {

    /**
     * Only five cost keys are shown at once. Scroll picks which five, and the button builder and
     * the renderer use the same window.
     */
    private static final int ROWS = 5;
    private static final int LIST_Y = 40;
    private static final int PRODUCED_X = 96;
    /**
     * These are pixel offsets from panelLeft. The value is drawn centred at 225, between the minus
     * button (200 to 218) and the plus button (236 to 254), and +10 sits at 256 to 282.
     */
    private static final int MINUS_X = 200, VALUE_X = 225, PLUS_X = 236, PLUS10_X = 256;

    private final int level;
    private final TechDraft.Unlock unlock;
    /**
     * This is the index of the first key shown, kept between 0 and keys().size() - ROWS.
     */
    private int scroll = 0;

    public TechUnlockPriceScreen(TechDraft draft, int level, TechDraft.Unlock unlock) {
        super(draft, "What it costs a village");
        this.level = level;
        this.unlock = unlock;
    }

    @Override protected String subtitle() { return "Unlocks > Price"; }

    @Override
    protected String instruction() {
        return "Leave it on Auto and the game prices it from its recipe. Set it by hand "
                + "when there is no recipe.";
    }

    /** Back returns to the unlocks list. */
    @Override protected Screen previousScreen() {
        return new StepTechUnlocksScreen(draft, level);
    }
    @Override protected boolean hasNext() { return false; }

    private List<String> keys() { return CostKeys.all(); }

    /**
     * A null map and a missing key both read as 0, so callers never handle null.
     */
    private int amount(String key) {
        if (unlock.price == null) return 0;
        Integer v = unlock.price.get(key);
        return v == null ? 0 : v;
    }

    private void add(String key, int delta) {
        if (unlock.price == null) unlock.price = new LinkedHashMap<>();
        // The result is clamped to 0..9999, so 9995 plus 10 gives 9999 and 0 minus 1 gives 0.
        int next = Math.max(0, Math.min(9999, amount(key) + delta));
        // Zero is stored as no entry, so a map holding only zeros is empty and renders as free.
        // LinkedHashMap keeps the summary line in the order the keys were first set.
        if (next == 0) unlock.price.remove(key);
        else unlock.price.put(key, next);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // With 8 keys max is 3, and with 5 or fewer it is 0, so the list cannot move.
        int max = Math.max(0, keys().size() - ROWS);
        int old = scroll;
        // A positive wheel delta moves toward index 0. The int cast drops fractions, so a delta of
        // 0.5 does not scroll. The method returns true even when nothing moved.
        scroll = Math.max(0, Math.min(max, scroll - (int) delta));
        if (scroll != old) m_232761_(); // row buttons are bound to the keys shown when built
        return true;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop() + 10;
        // Auto drops the whole hand-set map, amounts included, and pressing Set by hand afterwards
        // starts from an empty map.
        m_142416_(new ExtendedButton(left, y, 90, 16, Component.m_237113_("Auto"), b -> {
            unlock.price = null;
            m_232761_();
        }));
        m_142416_(new ExtendedButton(left + 96, y, 110, 16, Component.m_237113_("Set by hand"), b -> {
            // An existing map is kept. Otherwise an empty one is created, and it reads as free
            // until an amount is added.
            if (unlock.price == null) unlock.price = new LinkedHashMap<>();
            m_232761_();
        }));
        // No row buttons are built in Auto mode, matching renderStep, which then draws only the
        // explanation.
        if (unlock.isAutoPriced()) return;

        List<String> list = keys();
        for (int row = 0; row < ROWS && row + scroll < list.size(); row++) {
            // Each row's lambdas capture that row's key, so a click acts on the key that was shown
            // when the buttons were built.
            String key = list.get(row + scroll);
            int ry = contentTop() + LIST_Y + row * 16;
            m_142416_(new ExtendedButton(left + MINUS_X, ry, 18, 14, Component.m_237113_("-"), b -> {
                add(key, -1); m_232761_();
            }));
            m_142416_(new ExtendedButton(left + PLUS_X, ry, 18, 14, Component.m_237113_("+"), b -> {
                add(key, 1); m_232761_();
            }));
            m_142416_(new ExtendedButton(left + PLUS10_X, ry, 26, 14, Component.m_237113_("+10"), b -> {
                add(key, 10); m_232761_();
            }));
        }
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int y = contentTop();
        g.m_280488_(f_96547_, clip(unlock.itemId, 300), left, y, 0xFFFFFF);
        g.m_280488_(f_96547_, unlock.isAutoPriced() ? "Mode: AUTO" : "Mode: SET BY HAND",
                left + 212, y + 14, unlock.isAutoPriced() ? 0xAAAAAA : 0x55FF55);

        if (unlock.isAutoPriced()) {
            wrapped(g, "Priced from the recipe of the item itself when the game loads it. "
                         + "If it has no recipe a village can follow it will refuse to buy it - "
                         + "set a price here if that happens.",
                    left, y + LIST_Y, 300, 4, 0xAAAAAA);
            return;
        }

        List<String> list = keys();
        for (int row = 0; row < ROWS && row + scroll < list.size(); row++) {
            String key = list.get(row + scroll);
            int ry = contentTop() + LIST_Y + row * 16;
            int value = amount(key);
            g.m_280488_(f_96547_, clip(CostKeys.label(key), 92), left, ry + 3,
                    value > 0 ? 0x55FF55 : 0xFFFFFF);
            g.m_280488_(f_96547_, clip(CostKeys.producedBy(key), 100), left + PRODUCED_X, ry + 3,
                    0xAAAAAA);
            g.m_280137_(f_96547_, String.valueOf(value), left + VALUE_X, ry + 3, 0xFFFFFF);
        }

        // This line sits under the fifth row slot even when fewer rows are filled, so the hint and
        // the summary never move.
        int below = contentTop() + LIST_Y + ROWS * 16 + 2;
        if (list.size() > ROWS) g.m_280488_(f_96547_, "scroll for more", left, below, 0xAAAAAA);

        boolean empty = unlock.price == null || unlock.price.isEmpty();
        if (empty) {
            g.m_280488_(f_96547_, "Nothing set: the item is FREE for a village.",
                    left, below + 12, 0xFF5555);
        } else {
            List<String> parts = new ArrayList<>();
            // Each set key becomes amount then label, for example two entries with amounts 3 and
            // 10 become "3 <label>, 10 <label>", before the clip to 300 pixels.
            unlock.price.forEach((k, v) -> parts.add(v + " " + CostKeys.label(k)));
            g.m_280488_(f_96547_, clip(String.join(", ", parts), 300),
                    left, below + 12, 0xFFFFFF);
        }
    }
}
