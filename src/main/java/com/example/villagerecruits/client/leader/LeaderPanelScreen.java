/*
 * A client-side panel that shows one page of a village leader's controls and turns each click into
 * chat commands. accept() receives a server message, opens the panel or refreshes the open one,
 * and show() picks the page from which lists the message carries. m_7856_ builds that page's
 * buttons and m_88315_ draws the matching text beside them. Every action button sends its command
 * line and, for most buttons, a follow-up line asking for the page again. The panel changes only
 * when the server's reply comes back through accept().
 */
package com.example.villagerecruits.client.leader;

import com.example.villagerecruits.client.ArmoryGearScreen;
import com.example.villagerecruits.client.FactionTechScreen;
import com.example.villagerecruits.diplomacy.LeaderHireManager;
import com.example.villagerecruits.diplomacy.LeaderPanel;
import com.example.villagerecruits.network.Marker;
import com.example.villagerecruits.network.S2CLeaderPanelData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * The village leader's window: orders and switches, members' rights, hiring by the dozen and war
 * targets, one page at a time. The server sends the rows of the page asked for; each button sends
 * its {@code /village_leader} line as the player, then asks for its page again.
 */
@OnlyIn(Dist.CLIENT)
public class LeaderPanelScreen extends Screen {

    /**
     * The page is never sent by the server. show() infers it from which of the message's lists are
     * non-empty.
     */
    private enum Page { ORDERS, PERMS, HIRE, GROUPS, WAR }

    /**
     * Layout in pixels. Each list row, button or drawn line, steps down by ROW, so names drawn in
     * m_88315_ line up with their buttons from m_7856_.
     */
    private static final int PANEL_W = 320, PANEL_H = 220, ROW = 22;
    /**
     * Colours in ARGB. The panel's alpha byte 0xE8 makes it nearly opaque.
     */
    private static final int C_PANEL = 0xE8121212, C_TITLE = 0xFFFFFFFF, C_MUTED = 0xFF8A8A8A;

    /**
     * data and page are swapped together by show() and read by both init and render. They are
     * replaced, never edited in place.
     */
    private S2CLeaderPanelData data;
    private Page page;

    /**
     * Private: panels come only from accept(), which has already dropped null and invalid
     * messages.
     */
    private LeaderPanelScreen(S2CLeaderPanelData data) {
        super(Component.m_237113_("Village leader"));
        show(data);
    }

    /** A panel message arrived: an invalid one is dropped; else the panel opens, or the open one refreshes. */
    public static void accept(S2CLeaderPanelData msg) {
        // A null or invalid message leaves everything as it was, including an open panel's old
        // rows.
        if (msg == null || !msg.valid) return;
        Minecraft mc = Minecraft.m_91087_();
        // If this panel is already the current screen, it is reused instead of a new screen being
        // built.
        if (mc.f_91080_ instanceof LeaderPanelScreen open) {
            open.show(msg);
            // show() only swaps the fields. Rebuilding the widgets re-runs init, so the buttons
            // match the new page and rows.
            open.m_232761_();
        } else {
            mc.m_91152_(new LeaderPanelScreen(msg));
        }
    }

    /** The page is the one whose rows came. */
    private void show(S2CLeaderPanelData msg) {
        data = msg;
        // Priority order: groups, then offers, then war targets, then members, else orders. A
        // reply carrying groups together with the offer they concern opens GROUPS, not HIRE. A
        // reply with every list empty lands on ORDERS, whose buttons read only the flags.
        page = !msg.groups.isEmpty() ? Page.GROUPS : !msg.offers.isEmpty() ? Page.HIRE
                : !msg.warTargets.isEmpty() ? Page.WAR : !msg.members.isEmpty() ? Page.PERMS : Page.ORDERS;
    }

    /**
     * Centres the fixed 320×220 panel. On a 480-wide screen left() is (480 − 320) / 2 = 80.
     */
    private int left() { return (f_96543_ - PANEL_W) / 2; }
    private int top() { return (f_96544_ - PANEL_H) / 2; }

    // ---- buttons --------------------------------------------------------------------------------

    @Override
    protected void m_7856_() {
        // Tabs sit at top+30, below the title lines drawn at top+6 and top+17. The page's rows
        // start 28 lower, at top+58.
        int x = left() + 8, y = top() + 30;
        tab(x, y, "Orders", Page.ORDERS, "orders");
        tab(x + 76, y, "Permissions", Page.PERMS, "perms");
        tab(x + 152, y, "Hire", Page.HIRE, "hire");
        tab(x + 228, y, "War", Page.WAR, "warlist");
        y += 28;
        // Each case adds only its own page's buttons. The four tabs above are added on every page.
        switch (page) {
            case ORDERS -> {
                // Each toggle sends the opposite of the current value: with autoAttack true it
                // sends "autoattack false", then asks for "orders" so the label flips once the
                // server answers. The toggle stays greyed for anyone but the faction leader.
                button(x, y, 150, "Auto-attack: " + (data.autoAttack ? "ON" : "OFF"), data.factionLeader,
                        "autoattack " + !data.autoAttack, "orders");
                button(x + 154, y, 150, "Auto-expand: " + (data.autoExpand ? "ON" : "OFF"), data.factionLeader,
                        "autoexpand " + !data.autoExpand, "orders");
                button(x, y + ROW, 150, "Ask for food", true, "food", "orders");
                // Food is always clickable. Rebel depends only on rebelEnabled, not on leadership.
                button(x + 154, y + ROW, 150, "Rebel", data.rebelEnabled, "rebel", "orders");
                // Research and Armory send no command. They switch straight to client screens that
                // are handed this panel.
                m_142416_(new ExtendedButton(x, y + 2 * ROW, 150, 20, Component.m_237113_("Research"),
                        b -> f_96541_.m_91152_(new FactionTechScreen(this))));
                m_142416_(new ExtendedButton(x + 154, y + 2 * ROW, 150, 20, Component.m_237113_("Armory"),
                        b -> f_96541_.m_91152_(new ArmoryGearScreen(this))));
            }
            case PERMS -> {
                for (LeaderPanel.Member m : data.members) {
                    // Each member row has two toggles at x+120 and x+214, leaving the first 112
                    // pixels for the name that render draws. Each toggle sends the member's name
                    // and the flipped value, then asks for "perms" again.
                    button(x + 120, y, 90, "Break: " + (m.mayBreak() ? "yes" : "no"), data.factionLeader,
                            "breakperm " + m.name() + " " + !m.mayBreak(), "perms");
                    button(x + 214, y, 90, "Chests: " + (m.mayOpenChests() ? "yes" : "no"), data.factionLeader,
                            "chestperm " + m.name() + " " + !m.mayOpenChests(), "perms");
                    y += ROW;
                }
            }
            case HIRE -> {
                for (LeaderHireManager.Offer o : data.offers) {
                    // No follow-up line: whatever the server sends back for "hire <type>" becomes
                    // the next page, usually GROUPS through show().
                    button(x, y, 200, o.label() + " - " + o.cost() + " emeralds", data.hireEnabled, "hire " + o.typeId(), null);
                    y += ROW;
                }
            }
            case GROUPS -> {
                // GROUPS reads the first offer, so a message with groups must also carry at least
                // one offer, the troop being placed. An empty offers list here throws.
                String type = data.offers.get(0).typeId();
                for (LeaderPanel.Group g : data.groups) {
                    String hire = "hire " + type + " " + g.id();
                    button(x, y, 150, g.name() + " (" + g.size() + ")", true, hire, "hire " + type);
                    int bx = x + 154;
                    for (int n : new int[]{5, 10, 25}) {
                        // Bulk buttons send "hire <type> <group> <n>". With hireMaxPerPurchase 10,
                        // [x5] and [x10] are live and [x25] is greyed. The group button itself
                        // sends no count.
                        button(bx, y, 48, "[x" + n + "]", n <= data.hireMaxPerPurchase, hire + " " + n, "hire " + type);
                        bx += 50;
                    }
                    y += ROW;
                }
            }
            case WAR -> {
                for (LeaderPanel.WarTarget w : data.warTargets) {
                    // Greyed for non-leaders and for villages already at war with this one. The
                    // follow-up asks for "warlist", the same line as the War tab.
                    button(x + 224, y, 80, "Declare war", data.factionLeader && w.relation() != Marker.REL_ENEMY,
                            "war " + w.factionId(), "warlist");
                    y += ROW;
                }
            }
        }
    }

    private void tab(int x, int y, String label, Page p, String line) {
        // The current page's tab is inactive, which marks it as selected. A tab needs no follow-up
        // because its line already asks the server for that page.
        button(x, y, 72, label, page != p, line, null);
    }

    /** A button sending {@code /village_leader line}, then {@code /village_leader again} for the page. */
    private void button(int x, int y, int w, String label, boolean active, String line, String again) {
        // The two commands go out in order, action first and refresh request second. They are sent
        // as the player, without a leading slash.
        ExtendedButton b = new ExtendedButton(x, y, w, 20, Component.m_237113_(label), btn -> {
            f_96541_.m_91403_().m_246623_("village_leader " + line);
            if (again != null) f_96541_.m_91403_().m_246623_("village_leader " + again);
        });
        // An inactive button is still drawn but ignores clicks.
        b.f_93623_ = active;
        m_142416_(b);
    }

    // ---- drawing --------------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Draw order matters: dimmed background, then the panel, then the page text. Widgets come
        // last, in super, so they sit on top.
        m_280273_(g);
        int x = left(), y = top();
        g.m_280509_(x, y, x + PANEL_W, y + PANEL_H, C_PANEL);
        g.m_280137_(f_96547_, data.villageName, x + PANEL_W / 2, y + 6, C_TITLE);
        g.m_280137_(f_96547_, "Leader: " + data.leaderName + (data.playerFaction ? "" : " (AI village)"),
                x + PANEL_W / 2, y + 17, C_MUTED);
        // Text rows start at top+64, next to the first button row at top+58, and step by ROW like
        // the buttons. The ORDERS note lands at top+64+3·22+4 = top+134, below the third button
        // row, which ends at top+122.
        int rx = x + 8, ry = y + 64;
        switch (page) {
            case ORDERS -> g.m_280056_(f_96547_, data.factionLeader ? "Your orders." : "Only the leader gives orders.",
                    rx, ry + 3 * ROW + 4, C_MUTED, false);
            case PERMS -> {
                for (LeaderPanel.Member m : data.members) {
                    g.m_280056_(f_96547_, m.name(), rx, ry + 6, C_TITLE, false);
                    ry += ROW;
                }
            }
            case HIRE -> g.m_280056_(f_96547_, "Pick a troop, then a group.", rx, y + PANEL_H - 14, C_MUTED, false);
            // Uses the first offer, as the GROUPS buttons do, so it has the same need for a
            // non-empty offers list.
            case GROUPS -> g.m_280056_(f_96547_, "Hire " + data.offers.get(0).label() + " at " + data.offers.get(0).cost()
                    + " emeralds each, into:", rx, y + PANEL_H - 14, C_MUTED, false);
            case WAR -> {
                for (LeaderPanel.WarTarget w : data.warTargets) {
                    String rel = w.relation() == Marker.REL_ENEMY ? "at war" : w.relation() == Marker.REL_ALLY ? "allied" : "neutral";
                    // Intel of 0 or less hides the name and marks the target as not scouted.
                    // Distance is shown as sent.
                    String who = w.intel() > 0 ? w.name() : "unknown village";
                    g.m_280056_(f_96547_, who + " - " + rel + ", " + (w.intel() > 0 ? "scouted" : "not scouted")
                            + ", " + w.distance() + " blocks", rx, ry + 6, C_TITLE, false);
                    ry += ROW;
                }
            }
        }
        // Draws the buttons over everything drawn above.
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    /**
     * Not a pause screen: the game keeps running while the panel is open.
     */
    @Override
    public boolean m_7043_() { return false; }
}
