/*
 * Draws a faction research panel from the data held in VRClientCache. The current category's
 * technologies are laid out as a prerequisite tree with connectors and scroll bars, next to
 * progress bars for active jobs and a detail card for the selected node. Button presses send a
 * C2STechAction for the selected technology, and each action sent is followed by a C2SRequestTech
 * so the cache can be refreshed; m_86600_ re-requests every 20 calls while jobs exist. Rendering
 * computes the viewport and node boxes that the mouse handlers and tooltip read later, so input
 * always uses the most recently drawn layout. Which actions are enabled depends on whether the
 * local player leads their own faction.
 */
package com.example.villagerecruits.client;

import com.example.villagerecruits.network.C2SRequestTech;
import com.example.villagerecruits.network.C2STechAction;
import com.example.villagerecruits.network.S2CTechData.Job;
import com.example.villagerecruits.network.S2CTechData.Row;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.technology.TechCategory;
import com.example.villagerecruits.technology.Technology;
import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * O menu "Research" da faccao. Uma aba por categoria; cada aba desenha a arvore
 * desse ramo, com as prerequisitas ligadas por linhas entre os nos.
 *
 * Se a arvore estiver desligada no servidor (techTreeEnabled), o ecra mostra
 * apenas um aviso.
 */
@OnlyIn(Dist.CLIENT)
public class FactionTechScreen extends Screen {

    /**
     * Fixed panel size, centred on f_96543_ and f_96544_; every other coordinate is an offset from
     * its top-left corner.
     */
    private static final int PANEL_W = 400, PANEL_H = 244;

    // Geometria da arvore. O espacamento so encolhe se um ramo for mais largo
    // que o painel.
    private static final int NODE_W = 80, NODE_H = 20;
    /**
     * 98 px between column starts leaves 18 px between an 80 px node and the next column, which is
     * exactly GUTTER, so adjacent-column connectors take the short three-segment path.
     */
    private static final int COL_GAP = NODE_W + 18;   // espaco para a linha sair/entrar
    private static final int GUTTER = 18;             // area reservada para as linhas
    private static final int TREE_INSET = 12;
    /**
     * Column pitch and node width are reset and possibly shrunk on each layout pass; drawing,
     * hit-testing and connectors all read these per-frame values.
     */
    private int colPitch = COL_GAP;
    private int nodeW = NODE_W;
    private static final int ROW_GAP = 26;
    private static final int BANNER_H = 12;

    // Maximo de barras de progresso mostradas ao lado das abas.
    private static final int MAX_SLOT_BARS = 2;

    // Layout.
    private static final int TAB_W = 64, TAB_H = 16;
    /**
     * Description lines shown in the detail card before an ellipsis marker is appended.
     */
    private static final int DESC_LINES = 3;
    /**
     * Horizontal space kept between nodes when the pitch is squeezed, so nodeW becomes pitch minus
     * 8.
     */
    private static final int SQUEEZED_GUTTER = 8; // espaco entre nos quando as colunas encolhem
    private static final int BADGE_GAP = 2;

    // Cores.
    private static final int C_PANEL = 0xE8121212;
    private static final int C_BORDER = 0xFF4A4A4A;
    private static final int C_INNER = 0x40000000;
    private static final int C_TITLE = 0xFFFFFFFF;
    private static final int C_MUTED = 0xFF8A8A8A;
    private static final int C_LINE = 0xFF3A3A3A;
    private static final int C_TAB_ON = 0xFF2B4C6F;
    private static final int C_TAB_OFF = 0xFF1E1E1E;

    private static final int C_LOCKED = 0xFF5A5A5A;
    private static final int C_READY = 0xFFDDDDDD;
    private static final int C_POOR = 0xFFD8A030;
    private static final int C_ACTIVE = 0xFF44D0E0;
    private static final int C_DONE = 0xFF4CC24C;
    private static final int C_OFF = 0xFF2E6B2E;
    private static final int C_BANNED = 0xFFC04040;

    /**
     * Screen handed back through the Back button.
     */
    private final Screen parent;
    private TechCategory tab = TechCategory.MILITARY;
    /**
     * Currently chosen technology, or null; cleared when the tab changes, and the actions and the
     * detail card read it.
     */
    private Technology selected = null;

    /** Cada no visivel -> canto superior esquerdo em coordenadas de ecra, refeito a cada frame. */
    private final Map<Technology, int[]> nodeBoxes = new HashMap<>();
    /** Espacamento minimo de coluna; abaixo disto volta ao normal e a arvore rola. */
    private static final int MIN_COL_PITCH = 56;
    /**
     * Scroll offsets in pixels, always clamped to [0, content minus view] by clampScroll.
     */
    private int scrollX, scrollY;
    /**
     * Tree size in pixels from the last layout; scrolling and scroll bars are enabled only when it
     * exceeds the view.
     */
    private int contentW, contentH;
    // Area visivel da arvore.
    private int viewX, viewY, viewW, viewH;
    /**
     * Scroll bar thickness and the gap between the bars and the view.
     */
    private static final int BAR_H = 4, BAR_GAP = 2;
    /**
     * Set on a press over the bar or over empty tree space, and cleared together on release.
     */
    private boolean draggingTree, draggingBar;
    /**
     * Distance from the thumb's left edge to the grab point, so dragging keeps the thumb under the
     * cursor instead of jumping.
     */
    private int barGrabOffset;

    private ExtendedButton actionButton;
    private ExtendedButton toggleButton;

    /**
     * Ticks per in-game day, the threshold for switching the ETA text to days.
     */
    private static final int MC_DAY_TICKS = 24000;

    public FactionTechScreen(Screen parent) {
        super(Component.m_237113_("Research"));
        this.parent = parent;
    }

    /**
     * Asks the server for fresh tech data; while VRClientCache.hasTech is false, rendering only
     * shows "Loading...".
     */
    @Override
    protected void m_7856_() {
        VRNetwork.CHANNEL.sendToServer(new C2SRequestTech());
        buildActionRow();
    }

    // ---- Layout -------------------------------------------------------------

    private int panelLeft() { return (f_96543_ - PANEL_W) / 2; }
    /**
     * Integer division centres the panel; with an odd leftover the extra pixel goes below or to
     * the right.
     */
    private int panelTop() { return (f_96544_ - PANEL_H) / 2; }

    /** Linha extra debaixo do titulo que so existe quando a faccao ainda pode
     * escolher um tier-1 gratis. O resto do menu desce. */
    private int headerOffset() {
        // The 12 px shift is applied to the tabs, job bars and tree top, both in rendering and in
        // the click handler, so both must keep using this method.
        return (VRClientCache.hasTech && VRClientCache.techStarterAvailable) ? 12 : 0;
    }

    /**
     * Builds the three bottom buttons, then syncs their labels and enabled state with the current
     * selection and cache.
     */
    private void buildActionRow() {
        m_169413_();
        int x = panelLeft(), bottom = panelTop() + PANEL_H;
        // Buttons sit 24 px above the panel bottom, where the 68 px detail card (starting 92 px
        // from the bottom) ends.
        int by = bottom - 24;
        actionButton = new ExtendedButton(x + 10, by, 110, 20, Component.m_237113_("Research"),
                b -> onAction());
        m_142416_(actionButton);
        toggleButton = new ExtendedButton(x + 126, by, 110, 20,
                Component.m_237113_("Enable / Disable"), b -> onToggle());
        m_142416_(toggleButton);
        // Back hands the stored parent screen to f_96541_, skipping this when that field is null.
        m_142416_(new ExtendedButton(x + PANEL_W - 74, by, 64, 20, Component.m_237113_("Back"), b -> {
            if (f_96541_ != null) f_96541_.m_91152_(parent);
        }));
        refreshButtonState();
    }

    // ---- Acoes --------------------------------------------------------------

    /** Se o jogador local e o lider da sua faccao. */
    private static boolean isLeader() {
        // Any exception, or a missing player or faction, counts as not leader, which only limits
        // the player to sending requests.
        try {
            LocalPlayer me = Minecraft.m_91087_().f_91074_;
            RecruitsFaction own = ClientManager.ownFaction;
            if (me == null || own == null) return false;
            UUID leader = own.getTeamLeaderUUID();
            return leader != null && leader.equals(me.m_20148_());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Non-leaders send a REQUEST for the selection; leaders pick one action in priority order:
     * CANCEL if the selection already has a job, STARTER if it is a free tier-1 pick, otherwise
     * START. A refresh request follows in every case, so the cache catches up with the server's
     * answer.
     */
    private void onAction() {
        if (!isLeader()) {
            // Pede a pesquisa.
            if (selected != null)
                VRNetwork.CHANNEL.sendToServer(new C2STechAction(C2STechAction.Action.REQUEST, selected.key));
            // Sent even with nothing selected, so pressing the button still refreshes the cached
            // data.
            VRNetwork.CHANNEL.sendToServer(new C2SRequestTech());
            return;
        }
        // Lider: cancelar, tomar o starter gratis, ou iniciar a pesquisa paga.
        if (jobFor(selected) != null)
            VRNetwork.CHANNEL.sendToServer(new C2STechAction(C2STechAction.Action.CANCEL, selected.key));
        else if (isStarterPick(selected))
            VRNetwork.CHANNEL.sendToServer(new C2STechAction(C2STechAction.Action.STARTER, selected.key));
        else if (selected != null)
            VRNetwork.CHANNEL.sendToServer(new C2STechAction(C2STechAction.Action.START, selected.key));
        VRNetwork.CHANNEL.sendToServer(new C2SRequestTech());
    }

    private void onToggle() {
        // Without a selection nothing is sent, not even a refresh request.
        if (selected == null) return;
        VRNetwork.CHANNEL.sendToServer(new C2STechAction(C2STechAction.Action.TOGGLE, selected.key));
        VRNetwork.CHANNEL.sendToServer(new C2SRequestTech());
    }

    /**
     * Runs on every m_86600_ call and after selection changes, so labels track cache updates
     * without explicit notifications; it is a no-op before the buttons exist.
     */
    private void refreshButtonState() {
        if (actionButton == null || toggleButton == null) return;
        if (!isLeader()) {
            // Nao-lider: o botao de acao so envia um pedido.
            actionButton.m_93666_(Component.m_237113_("Request"));
            // Non-leaders can press Request only with a selection, and can never toggle.
            actionButton.f_93623_ = selected != null;
            toggleButton.f_93623_ = false;
            return;
        }
        // The checks match onAction's priority, so the label always names the action a press would
        // send.
        if (jobFor(selected) != null) {
            actionButton.m_93666_(Component.m_237113_("Cancel research"));
            actionButton.f_93623_ = true;
        } else if (isStarterPick(selected)) {
            actionButton.m_93666_(Component.m_237113_("Take for free"));
            actionButton.f_93623_ = true;
        } else {
            actionButton.m_93666_(Component.m_237113_("Research"));
            Row r = rowOf(selected);
            // Paid research needs every condition: a free slot, not banned, prerequisites met,
            // resources affordable and a level below the maximum; e.g. level 3 of maxLevel 3
            // disables the button.
            actionButton.f_93623_ = selected != null && r != null
                    && hasFreeSlot()
                    && !r.bannedByAdmin()
                    && r.prereqsMet() && r.affordable()
                    && r.level() < selected.maxLevel;
        }
        // Toggle applies only to technologies already researched at least once and not banned; its
        // label offers the opposite of the current owner-disabled flag.
        Row r = rowOf(selected);
        toggleButton.f_93623_ = r != null && r.level() > 0 && !r.bannedByAdmin();
        if (r != null && r.disabledByOwner())
            toggleButton.m_93666_(Component.m_237113_("Switch ON"));
        else
            toggleButton.m_93666_(Component.m_237113_("Switch OFF"));
    }

    /**
     * Resolves a press in priority order: category tabs, then the horizontal scroll bar, then
     * nodes, then a tree drag; anything else falls through to the superclass.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Abas de categoria.
        int x = panelLeft() + 10, by = panelTop() + 22 + headerOffset();
        // Tabs are hit-tested at the same x steps drawTabs uses (64 px width plus a 2 px gap).
        for (TechCategory cat : TechCategory.values()) {
            if (inside(mx, my, x, by, TAB_W, TAB_H)) {
                // Switching tabs drops the selection and resets scrolling, since node positions
                // from another branch mean nothing here; clicking the active tab is consumed
                // without changes.
                if (tab != cat) {
                    tab = cat;
                    selected = null;
                    scrollX = 0;
                    scrollY = 0;
                    refreshButtonState();
                }
                return true;
            }
            x += TAB_W + 2;
        }
        // Barra de rolagem horizontal debaixo da vista: agarra o polegar onde foi
        // clicado, ou centra-o no clique.
        if (contentW > viewW) {
            // The bar is clickable only when it is drawn, that is, when the tree is wider than the
            // view.
            int barY = viewY + viewH + 2;
            if (inside(mx, my, viewX, barY, viewW, BAR_H)) {
                int[] h = hThumb();
                // A press on the thumb keeps the grab offset; a press elsewhere centres the thumb
                // on the cursor, after which dragBarTo jumps the view there.
                barGrabOffset = (mx >= h[0] && mx < h[0] + h[1]) ? (int) (mx - h[0]) : h[1] / 2;
                draggingBar = true;
                dragBarTo(mx);
                return true;
            }
        }
        // Nos.
        for (Map.Entry<Technology, int[]> e : nodeBoxes.entrySet()) {
            int[] pos = e.getValue();
            // Node boxes can lie partly outside the clipped view, so presses outside the viewport
            // never select; the check does not depend on the entry, so the loop ends at once.
            if (!inViewport(mx, my)) break;
            // Uses the boxes from the last render, which already include the scroll offset.
            if (inside(mx, my, pos[0], pos[1], nodeW, NODE_H)) {
                selected = e.getKey();
                refreshButtonState();
                return true;
            }
        }
        // Arrastar fora de um no desloca a vista.
        if (button == 0 && inViewport(mx, my) && (contentW > viewW || contentH > viewH)) {
            // Only the left button starts a drag, and only when there is something to scroll.
            draggingTree = true;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * Viewport fields stay zero until the first tree render, so this is false before then, and it
     * stays false when the tree is not drawn.
     */
    private boolean inViewport(double mx, double my) {
        return mx >= viewX && mx < viewX + viewW && my >= viewY && my < viewY + viewH;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Wheel input scrolls only when the tree overflows in some direction; otherwise the
        // superclass handles it.
        if (contentH <= viewH && contentW <= viewW) return super.m_6050_(mx, my, delta);
        // One notch moves one row: a delta of 1 scrolls up 26 px, and clamping stops it at the
        // edges.
        scrollY -= (int) (delta * ROW_GAP);
        clampScroll();
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (draggingBar) {
            dragBarTo(mx);
            return true;
        }
        if (draggingTree) {
            // Dragging moves the content with the cursor, so scroll changes opposite to the mouse
            // delta.
            scrollX -= (int) dx;
            scrollY -= (int) dy;
            clampScroll();
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        draggingTree = false;
        draggingBar = false;
        return super.m_6348_(mx, my, button);
    }

    /** Converte a posicao do rato na barra horizontal em scrollX. */
    private void dragBarTo(double mx) {
        // Thumb width is proportional to the visible fraction, at least 12 px; e.g. viewW 370 and
        // contentW 740 give a 185 px thumb and a 185 px track.
        int thumbW = Math.max(12, (int) ((long) viewW * viewW / Math.max(1, contentW)));
        int track = Math.max(1, viewW - thumbW);
        // Thumb left edge relative to the bar, after removing the grab offset.
        int tx = (int) (mx - barGrabOffset - viewX);
        int maxScroll = Math.max(0, contentW - viewW);
        // Maps the track position linearly onto 0..maxScroll; with the numbers above, tx 92 gives
        // scrollX 92 × 370 / 185 = 184. The long arithmetic avoids int overflow.
        scrollX = (int) ((long) Math.max(0, Math.min(track, tx))
                * maxScroll / track);
        clampScroll();
    }

    /**
     * Half-open rectangle test: the left and top edges are inside, the right and bottom edges are
     * not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---- Render -------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Drawing order matters: panel, header, tabs and bars, tree, detail card, then widgets,
        // with the tooltip last so it covers everything.
        m_280273_(g);
        int x = panelLeft(), y = panelTop();
        g.m_280509_(x, y, x + PANEL_W, y + PANEL_H, C_PANEL);
        drawBorder(g, x, y, PANEL_W, PANEL_H, C_BORDER);

        g.m_280137_(f_96547_, "Research", x + PANEL_W / 2, y + 8, C_TITLE);
        // The starter hint line occupies the 12 px that headerOffset adds.
        if (headerOffset() > 0)
            g.m_280137_(f_96547_, "Starter technology: pick ONE tier-1 technology, free",
                    x + PANEL_W / 2, y + 19, 0xFFFFD24A);

        // Without data, or with the tree disabled on the server, only a message and the widgets
        // are drawn, so nodeBoxes and the viewport keep their previous values.
        if (!VRClientCache.hasTech) {
            g.m_280137_(f_96547_, "Loading...", x + PANEL_W / 2, y + 60, C_MUTED);
            super.m_88315_(g, mouseX, mouseY, partial);
            return;
        }
        if (!VRClientCache.techTreeEnabled) {
            g.m_280137_(f_96547_, "Research is disabled on this server.",
                    x + PANEL_W / 2, y + 60, C_BANNED);
            super.m_88315_(g, mouseX, mouseY, partial);
            return;
        }

        drawTabs(g, x, y + 22 + headerOffset());
        drawJobBars(g, x, y + 22 + headerOffset());

        // The tree starts below the 16 px tabs plus spacing; without the starter line this is 44
        // px below the panel top.
        int treeTop = y + 22 + 22 + headerOffset();
        // A vista fica acima do cartao de detalhe e deixa espaco para as barras de rolagem.
        viewX = x + TREE_INSET;
        viewY = treeTop;
        // With the panel constants the view is 370 px wide, leaving room on the right for the
        // vertical bar.
        viewW = PANEL_W - TREE_INSET * 2 - BAR_H - BAR_GAP;
        int detailTop = y + PANEL_H - 92;
        // Without the starter line this gives 152 − 44 − 6 − 4 = 98 px of height, leaving room
        // below for the horizontal bar.
        viewH = detailTop - treeTop - 6 - BAR_H;
        // Layout must run after the viewport is set, because clampScroll and clipping use it.
        layoutAndDrawTree(g, x + TREE_INSET, treeTop);
        drawDetail(g, x + 10, detailTop);

        super.m_88315_(g, mouseX, mouseY, partial);
        // Drawn after the widgets so the tooltip appears on top.
        drawTooltip(g, mouseX, mouseY);
    }

    private void drawTabs(GuiGraphics g, int x, int y) {
        int tx = x + 10;
        for (TechCategory cat : TechCategory.values()) {
            boolean on = cat == tab;
            g.m_280509_(tx, y, tx + TAB_W, y + TAB_H, on ? C_TAB_ON : C_TAB_OFF);
            drawBorder(g, tx, y, TAB_W, TAB_H, C_BORDER);
            int tc = on ? 0xFFFFFFFF : C_MUTED;
            g.m_280137_(f_96547_, cat.display, tx + TAB_W / 2, y + 4, tc);
            tx += TAB_W + 2;
        }
    }

    /**
     * Barras de progresso das pesquisas ativas, uma por slot, a direita das abas.
     */
    private void drawJobBars(GuiGraphics g, int x, int y) {
        // Bars start 6 px past the last tab, so the space left for them depends on how many
        // categories exist.
        int startX = x + 10 + (TAB_W + 2) * TechCategory.values().length + 6;
        int rightX = x + PANEL_W - 10;
        int span = rightX - startX;
        if (span < 40) return; // sem espaco
        // Shows between 1 and 2 bars, enough for the larger of the slot count and the current job
        // count.
        int slots = Math.max(1, Math.min(MAX_SLOT_BARS, Math.max(VRClientCache.techSlots,
                VRClientCache.techJobs.size())));
        int gap = 3;
        int total = span - gap * (slots - 1);
        int each = total / slots;
        // Example: a 100 px span with 2 slots gives (100 − 3) / 2 = 48 px each; below 24 px
        // everything collapses into one full-width bar.
        if (each < 24) { slots = 1; each = span; } // squash para caber
        int cx = startX;
        for (int s = 0; s < slots; s++) {
            // A single bar shows the first job in the list; with several bars each shows the job
            // whose slot number matches its index.
            Job job = (slots == 1) ? firstJob() : jobInSlot(s);
            drawJobBar(g, cx, y, each, job);
            cx += each + gap;
        }
    }

    /**
     * Draws one 16 px tall progress bar, or an empty "Idle" box when there is no job.
     */
    private void drawJobBar(GuiGraphics g, int bx, int by, int bw, Job job) {
        g.m_280509_(bx, by, bx + bw, by + 16, C_INNER);
        if (job == null) {
            drawBorder(g, bx, by, bw, 16, C_BORDER);
            g.m_280137_(f_96547_, trim("Idle", bw - 6), bx + bw / 2, by + 4, C_MUTED);
            return;
        }
        Technology t = Technology.byKey(job.key());
        String name = (t != null) ? t.display : job.key();
        // Guards against a zero requirement; progress 30 of 120 gives a 0.25 fraction, a quarter
        // filled and "25%".
        int req = Math.max(1, job.required());
        float frac = Math.min(1f, (float) job.progress() / req);
        int fillW = (int) (bw * frac);
        g.m_280509_(bx, by, bx + fillW, by + 16, 0xFF1F5F6B);
        drawBorder(g, bx, by, bw, 16, C_BORDER);
        String pct = (int) (frac * 100) + "%";
        String label = name + "  " + pct;
        // If name and percentage don't fit, only the percentage is shown, then trimmed if needed.
        if (f_96547_.m_92895_(label) > bw - 6) label = pct; // so a percentagem se o nome nao couber
        g.m_280137_(f_96547_, trim(label, bw - 6), bx + bw / 2, by + 4, C_ACTIVE);
    }

    // ---- Tree layout + draw -------------------------------------------------

    /** Tecnologias da categoria que o servidor enviou. */
    private List<Technology> offeredInCategory(TechCategory cat) {
        // Only technologies the server sent rows for are shown, kept in Technology.inCategory
        // order, which also fixes row order within columns.
        Set<String> offered = new HashSet<>();
        for (Row r : VRClientCache.techRows) offered.add(r.key());
        List<Technology> out = new ArrayList<>();
        for (Technology t : Technology.inCategory(cat))
            if (offered.contains(t.key)) out.add(t);
        return out;
    }

    /**
     * Coluna = profundidade das prerequisitas dentro do ramo; dentro de cada
     * coluna, um no por linha.
     */
    private void layoutAndDrawTree(GuiGraphics g, int x, int y) {
        // Rebuilds node positions on every frame, so scrolling and tab changes need no separate
        // invalidation.
        nodeBoxes.clear();
        List<Technology> branch = offeredInCategory(tab);

        // Each node's column is its longest chain of same-category prerequisites; e.g. C requires
        // B requires A puts C in column 2.
        Map<Technology, Integer> depth = new HashMap<>();
        for (Technology t : branch) depthOf(t, depth);
        int maxDepth = 0;
        for (Technology t : branch) maxDepth = Math.max(maxDepth, depth.getOrDefault(t, 0));

        // Se o ramo nao cabe no painel, encolhe o espacamento; se ficaria estreito
        // demais, mantem-no e deixa a vista rolar.
        int avail = PANEL_W - TREE_INSET * 2;
        // The available width is 376 px. Example: 5 columns need 5 × 98 − 18 = 472 px, so the
        // pitch becomes 376 / 5 = 75 and the node width 67; 7 columns would give 53, below the 56
        // minimum, so the default pitch stays and the tree scrolls.
        int cols = maxDepth + 1;
        colPitch = COL_GAP;
        nodeW = NODE_W;
        if (cols * colPitch - GUTTER > avail) {
            int computed = avail / cols;
            colPitch = (computed >= MIN_COL_PITCH) ? computed : COL_GAP;
            nodeW = (colPitch == COL_GAP) ? NODE_W : Math.max(24, colPitch - SQUEEZED_GUTTER);
        }
        Map<Integer, Integer> rowsInCol = new HashMap<>();
        int maxRows = 0;
        for (Technology t : branch) {
            int column = depth.getOrDefault(t, 0);
            // merge returns the column's new count, so subtracting 1 gives a zero-based row in
            // iteration order.
            int row = rowsInCol.merge(column, 1, Integer::sum) - 1;
            maxRows = Math.max(maxRows, row + 1);
            // Stored positions already subtract scroll, so hit tests can compare them directly
            // with mouse coordinates.
            int bx = x + column * colPitch - scrollX;
            int by = y + row * ROW_GAP - scrollY;
            nodeBoxes.put(t, new int[]{bx, by});
        }

        // Dimensoes do conteudo para a rolagem.
        contentW = branch.isEmpty() ? 0 : maxDepth * colPitch + nodeW;
        contentH = maxRows * ROW_GAP;
        // Clamped after the content size is known, since a tab switch or a resize can shrink the
        // tree below the current scroll.
        clampScroll();

        // Recorta o desenho a vista.
        g.m_280588_(viewX, viewY, viewX + viewW, viewY + viewH);
        try {
            // Ligacoes primeiro, para ficarem debaixo dos nos.
            for (Technology t : branch) {
                int[] to = nodeBoxes.get(t);
                for (Technology pre : t.prerequisites()) {
                    int[] from = nodeBoxes.get(pre);
                    // Prerequisites from other categories have no box in this tab, so they get no
                    // line.
                    if (from == null) continue; // prereq exterior ao ramo
                    drawConnector(g, from, to);
                }
            }
            for (Technology t : branch) {
                int[] bb = nodeBoxes.get(t);
                drawNode(g, t, bb[0], bb[1]);
            }
        } finally {
            g.m_280618_();
        }
        // Scroll bars are drawn outside the clipped region.
        drawScrollBars(g);
    }

    /** Barras de rolagem horizontal e vertical da arvore. */
    private void drawScrollBars(GuiGraphics g) {
        // The thumb position is shared with the click handler through hThumb.
        if (contentW > viewW) { // horizontal
            int barY = viewY + viewH + 2;
            g.m_280509_(viewX, barY, viewX + viewW, barY + BAR_H, C_INNER);
            int[] th = hThumb();
            g.m_280509_(th[0], barY, th[0] + th[1], barY + BAR_H, C_BORDER);
        }
        if (contentH > viewH) { // vertical
            int bx = viewX + viewW + 2;
            g.m_280509_(bx, viewY, bx + 4, viewY + viewH, C_INNER);
            // Same proportion rule as the horizontal bar; scrollY 0 puts the thumb at the top and
            // scrollY at its maximum puts it at the bottom.
            int thumbH = Math.max(12, (int) ((long) viewH * viewH / Math.max(1, contentH)));
            int track = Math.max(0, viewH - thumbH);
            int maxScroll = Math.max(1, contentH - viewH);
            int ty = viewY + (int) ((long) track * scrollY / maxScroll);
            g.m_280509_(bx, ty, bx + 4, ty + thumbH, C_BORDER);
        }
    }

    /** Polegar da barra horizontal como [x, largura]. */
    private int[] hThumb() {
        int thumbW = Math.max(12, (int) ((long) viewW * viewW / Math.max(1, contentW)));
        int track = Math.max(0, viewW - thumbW);
        int maxScroll = Math.max(1, contentW - viewW);
        // Inverse of dragBarTo: scrollX 184 of 370 over a 185 px track puts the thumb 92 px from
        // viewX. The denominator is at least 1, so a tree that fits never divides by zero.
        int tx = viewX + (int) ((long) track * scrollX / maxScroll);
        return new int[]{tx, thumbW};
    }

    /**
     * Upper bounds of zero pin scrolling to the origin when content fits.
     */
    private void clampScroll() {
        scrollX = Math.max(0, Math.min(scrollX, Math.max(0, contentW - viewW)));
        scrollY = Math.max(0, Math.min(scrollY, Math.max(0, contentH - viewH)));
    }

    /**
     * Liga a borda direita da prerequisita a borda esquerda do no. Ligacoes
     * longas passam logo acima do no de destino.
     */
    private void drawConnector(GuiGraphics g, int[] from, int[] to) {
        // Connectors run from the middle of the prerequisite's right edge to the middle of the
        // target's left edge.
        int fx = from[0] + nodeW, fy = from[1] + NODE_H / 2;
        int tx = to[0], ty = to[1] + NODE_H / 2;
        // The vertical run sits 9 px right of the source, in the middle of the 18 px gutter at
        // default spacing.
        int midX = fx + 9; // estrada entre colunas, longe dos nos dos lados
        int gap = tx - fx;
        // Adjacent columns use three segments. Longer spans route 4 px above the target's top and
        // drop down 9 px before it, so they don't cross intermediate nodes on the source's row.
        if (gap <= GUTTER) {
            hLine(g, fx, midX, fy);
            vLine(g, midX, fy, ty);
            hLine(g, midX, tx, ty);
        } else {
            int outY = to[1] - 3 - 1;
            int entryX = tx - 9;
            hLine(g, fx, midX, fy);
            vLine(g, midX, fy, outY);
            hLine(g, midX, entryX, outY);
            vLine(g, entryX, outY, ty);
            hLine(g, entryX, tx, ty);
        }
    }

    /**
     * Rectangles are inclusive of both endpoints, hence the +1, and the endpoint order does not
     * matter.
     */
    private static void hLine(GuiGraphics g, int ax, int bx, int y) {
        g.m_280509_(Math.min(ax, bx), y, Math.max(ax, bx) + 1, y + 1, C_LINE);
    }

    private static void vLine(GuiGraphics g, int x, int ay, int by) {
        g.m_280509_(x, Math.min(ay, by), x + 1, Math.max(ay, by) + 1, C_LINE);
    }

    /** Profundidade no ramo, memoizada; prerequisitas de outra categoria nao contam. */
    private static int depthOf(Technology t, Map<Technology, Integer> memo) {
        // Memoised so shared prerequisites are computed once per layout.
        Integer c = memo.get(t);
        if (c != null) return c;
        // Marking the node before recursing makes a prerequisite cycle end with depth 0 for the
        // revisited node instead of recursing forever.
        memo.put(t, 0); // protege contra ciclos
        int d = 0;
        for (Technology pre : t.prerequisites()) {
            // Only same-category prerequisites count, because other branches are drawn on other
            // tabs.
            if (pre.category != t.category) continue;
            d = Math.max(d, depthOf(pre, memo) + 1);
        }
        memo.put(t, d);
        return d;
    }

    /**
     * A node is a tinted box whose border and text take the state colour, with the name on one or
     * two lines and an optional level badge.
     */
    private void drawNode(GuiGraphics g, Technology t, int x, int y) {
        Row r = rowOf(t);
        int col = nodeColor(t, r);
        boolean isSel = t == selected;
        // Fundo, mais claro se selecionado; contorno na cor do estado.
        g.m_280509_(x, y, x + nodeW, y + NODE_H, isSel ? 0x60FFFFFF : C_INNER);
        drawBorder(g, x, y, nodeW, NODE_H, col);
        // Nivel no canto inferior direito.
        String lvlBadge = (r == null || t.isSingleLevel()) ? null : r.level() + "/" + t.maxLevel;
        int lvlW = (lvlBadge == null) ? 0 : f_96547_.m_92895_(lvlBadge);
        String name = t.display;
        // 3 px padding on each side of the text inside the node.
        if (f_96547_.m_92895_(name) <= nodeW - 6) {
            g.m_280056_(f_96547_, name, x + 4, y + 3, col, false);
        } else {
            // Nome longo: parte em duas linhas num espaco.
            int cut = splitPoint(name, nodeW - 6);
            // With no space whose prefix fits, the name is trimmed to one vertically centred line.
            if (cut <= 0) {
                g.m_280056_(f_96547_, trim(name, nodeW - 6), x + 4, y + 6, col, false);
            } else {
                g.m_280056_(f_96547_, trim(name.substring(0, cut), nodeW - 6), x + 4, y + 2, col, false);
                // If the second line would run into the bottom-right badge, it is trimmed to the
                // width left of the badge.
                if (lvlW > 0 && (x + 4 + f_96547_.m_92895_(name.substring(cut + 1))) > (x + nodeW - 4 - lvlW - 2))
                    g.m_280056_(f_96547_, trim(name.substring(cut + 1), nodeW - 6 - lvlW - 2), x + 4, y + 11, col, false);
                else
                    g.m_280056_(f_96547_, trim(name.substring(cut + 1), nodeW - 6), x + 4, y + 11, col, false);
            }
        }
        if (lvlBadge != null) g.m_280056_(f_96547_, lvlBadge, x + nodeW - lvlW - 4, y + 11, C_MUTED, false);
    }

    /** Ultimo espaco cujo prefixo cabe em maxW, ou -1. */
    private int splitPoint(String name, int maxW) {
        // Walks each space from left to right and stops at the first whose prefix is too wide, so
        // the result is the last fitting split.
        int best = -1;
        for (int i = name.indexOf(' '); i >= 0 && f_96547_.m_92895_(name.substring(0, i)) <= maxW;
             i = name.indexOf(' ', i + 1)) best = i;
        return best;
    }

    /**
     * State colour by priority: no row, banned, being researched, researched at least once (green,
     * or dark green when switched off), locked by prerequisites, then affordable or not.
     */
    private int nodeColor(Technology t, Row r) {
        if (r == null) return C_LOCKED;
        if (r.bannedByAdmin()) return C_BANNED;
        if (jobFor(t) != null) return C_ACTIVE;          // em pesquisa
        // Maxed and partly levelled technologies share colours, so the badge is the only visible
        // difference.
        if (r.level() >= t.maxLevel)
            return r.disabledByOwner() ? C_OFF : C_DONE;
        if (r.level() > 0)
            return r.disabledByOwner() ? C_OFF : C_DONE; // em progresso mas pode continuar
        if (!r.prereqsMet()) return C_LOCKED;
        return r.affordable() ? C_READY : C_POOR;
    }

    /**
     * The 68 px card shows the selection's title with level and flags, up to three description
     * lines, a cost line, and one status line chosen by priority.
     */
    private void drawDetail(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + PANEL_W - 20, y + 68, C_INNER);
        drawBorder(g, x, y, PANEL_W - 20, 68, C_BORDER);
        if (selected == null) {
            g.m_280056_(f_96547_, "Select a technology.", x + 6, y + 6, C_MUTED, false);
            // Without a selection, the server's slot hint fills the second line when it is
            // non-empty.
            if (!VRClientCache.techSlotHint.isEmpty())
                g.m_280056_(f_96547_, trim(VRClientCache.techSlotHint, PANEL_W - 32), x + 6, y + 18, C_MUTED, false);
            return;
        }
        Row r = rowOf(selected);
        int col = nodeColor(selected, r);
        String head = selected.display;
        if (r != null && !selected.isSingleLevel())
            head += "  (level " + r.level() + " / " + selected.maxLevel + ")";
        if (r != null && r.disabledByOwner()) head += "  [OFF]";
        if (r != null && r.bannedByAdmin()) head += "  [BANNED]";
        g.m_280056_(f_96547_, head, x + 6, y + 5, col, false);

        // The description wraps to the card's inner width (368 px) using the font's own line
        // splitting.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(
                Component.m_237113_(selected.description), PANEL_W - 32);
        int shown = Math.min(DESC_LINES, lines.size());
        int ly = y + 16;
        for (int i = 0; i < shown; i++) {
            g.m_280649_(f_96547_, lines.get(i), x + 6, ly, C_MUTED, false);
            // On the last shown line, a marker after the text signals that lines were cut.
            if (i == shown - 1 && lines.size() > shown)
                g.m_280056_(f_96547_, "...", x + 6 + f_96547_.m_92724_(lines.get(i)) + 2, ly, C_POOR, false);
            ly += 9;
        }
        // The cost block applies only while more levels remain and the technology is not banned.
        if (r != null && r.level() < selected.maxLevel && !r.bannedByAdmin()) {
            int cy = y + 45, cx = x + 6;
            g.m_280056_(f_96547_, "Cost:", cx, cy, C_MUTED, false);
            cx += f_96547_.m_92895_("Cost: ") + 2;
            cx = drawCost(g, cx, cy, "WOOD", r.costWood());
            cx = drawCost(g, cx, cy, "STONE", r.costStone());
            cx = drawCost(g, cx, cy, "SAND", r.costSand());
            cx = drawCost(g, cx, cy, "WOOL", r.costWool());
            drawCost(g, cx, cy, "iron_ingot", r.costIngots());
            // Status priority: missing prerequisites, the running job's progress and ETA, full
            // slots, the server hint, then a generic note.
            String missing = missingPrereqText();
            Job job = jobFor(selected);
            if (missing != null) {
                g.m_280056_(f_96547_, missing, x + 6, y + 57, C_LOCKED, false);
            } else if (job != null) {
                int req = Math.max(1, job.required());
                int pct = (int) (100f * Math.min(1f, (float) job.progress() / req));
                // A negative ETA means the job has no rate, shown as stalled.
                String eta = (job.etaTicks() >= 0)
                        ? "  (~" + formatEta(job.etaTicks()) + " left)" : "  (stalled)";
                g.m_280056_(f_96547_, "Researching now: " + pct + "%" + eta, x + 6, y + 57, C_ACTIVE, false);
            } else if (!hasFreeSlot()) {
                // Slot count is shown as at least 1, matching hasFreeSlot.
                g.m_280056_(f_96547_, "Every research slot is busy ("
                        + VRClientCache.techJobs.size() + "/" + Math.max(1, VRClientCache.techSlots)
                        + "). Cancel a project to start this one.", x + 6, y + 57, C_POOR, false);
            } else if (!VRClientCache.techSlotHint.isEmpty()) {
                g.m_280056_(f_96547_, trim(VRClientCache.techSlotHint, PANEL_W - 32), x + 6, y + 57, C_MUTED, false);
            } else {
                g.m_280056_(f_96547_, "Research time scales with your villagers and workers.", x + 6, y + 57, C_MUTED, false);
            }
        } else if (r != null && r.level() >= selected.maxLevel) {
            g.m_280056_(f_96547_, "Fully researched.", x + 6, y + 45, C_DONE, false);
        }
    }

    /**
     * Ticks restantes como texto curto: segundos, minutos ou dias de jogo
     * ({@link #MC_DAY_TICKS} ticks por dia).
     */
    private static String formatEta(int ticks) {
        // Examples: 600 ticks → "30s", 6000 → "5m", 36000 → "1.5 in-game days", 24000 → "1 in-game
        // day", 300000 → "13 in-game days".
        if (ticks < 0) return "?";
        // Sub-minute values round down but never show 0s.
        if (ticks < 1200) return Math.max(1, ticks / 20) + "s";
        if (ticks < MC_DAY_TICKS) return Math.max(1, ticks / 1200) + "m"; // < um dia
        double days = ticks / (double) MC_DAY_TICKS;           // >= um dia
        // Locale.ROOT keeps a dot as the decimal separator, which the "1.0" singular check relies
        // on.
        String n = (days < 10) ? String.format(Locale.ROOT, "%.1f", days)
                : String.valueOf(Math.round(days));
        if (n.equals("1.0")) return "1 in-game day";
        return n + " in-game days";
    }

    /** Desenha um custo (verde se o stock chega, vermelho se nao) e devolve o x seguinte. */
    private int drawCost(GuiGraphics g, int x, int y, String key, int need) {
        // Zero or negative needs are skipped entirely, without advancing x.
        if (need <= 0) return x;
        // Resources missing from the stock map count as zero, so the cost shows in red.
        int have = VRClientCache.techStock.getOrDefault(key, 0);
        int color = (have >= need) ? 0xFF5FD75F : 0xFFD75F5F;
        String label = shortLabel(key) + " " + need;
        g.m_280056_(f_96547_, label, x, y, color, false);
        return x + f_96547_.m_92895_(label) + 8;
    }

    /**
     * Unknown keys are displayed as they are.
     */
    private static String shortLabel(String key) {
        switch (key) {
            case "WOOD": return "Wood";
            case "STONE": return "Stone";
            case "SAND": return "Sand";
            case "WOOL": return "Wool";
            case "iron_ingot": return "Iron";
            default: return key;
        }
    }

    /** Prerequisitas ainda nao pesquisadas como texto, ou null se nao faltar nenhuma. */
    private String missingPrereqText() {
        // A prerequisite counts as missing when it has no server row or is still at level 0; those
        // from other categories carry their category name.
        if (selected == null) return null;
        List<String> missing = new ArrayList<>();
        for (Technology pre : selected.prerequisites()) {
            Row r = rowOf(pre);
            if (r == null || r.level() <= 0) {
                missing.add(pre.category == selected.category ? pre.display
                        : (pre.display + " (" + pre.category.display + ")"));
            }
        }
        if (missing.isEmpty()) return null;
        return "Requires: " + String.join(", ", missing);
    }

    /**
     * Shows name and description for the node under the cursor, using the boxes of the frame just
     * drawn.
     */
    private void drawTooltip(GuiGraphics g, int mx, int my) {
        // So dentro da vista.
        if (!inViewport(mx, my)) return;
        for (Map.Entry<Technology, int[]> e : nodeBoxes.entrySet()) {
            int[] pos = e.getValue();
            if (!inside(mx, my, pos[0], pos[1], nodeW, NODE_H)) continue;
            Technology t = e.getKey();
            List<Component> tip = new ArrayList<>();
            tip.add(Component.m_237113_(t.display));
            tip.add(Component.m_237113_(t.description));
            g.m_280666_(f_96547_, tip, mx, my);
            return;
        }
    }

    // ---- lookups ------------------------------------------------------------

    private static boolean isResearchingSomething() {
        // Having any job drives the periodic refresh in m_86600_.
        return !VRClientCache.techJobs.isEmpty();
    }

    /** Job ativo desta tecnologia, ou null. */
    private static Job jobFor(Technology t) {
        // Matches by key with a linear scan; the lists are small.
        if (t == null) return null;
        for (Job j : VRClientCache.techJobs) if (t.key.equals(j.key())) return j;
        return null;
    }

    /** Job que ocupa o slot dado, ou null. */
    private static Job jobInSlot(int slot) {
        // Used with slot indexes 0 and 1 from drawJobBars; an empty slot yields an idle bar.
        for (Job j : VRClientCache.techJobs) if (j.slot() == slot) return j;
        return null;
    }

    private static Job firstJob() {
        return VRClientCache.techJobs.isEmpty() ? null : VRClientCache.techJobs.get(0);
    }

    /** Ha um slot de pesquisa livre. */
    private static boolean hasFreeSlot() {
        // Slot count is treated as at least 1: with 0 slots and no jobs research can still start,
        // with one job it cannot.
        return VRClientCache.techJobs.size() < Math.max(1, VRClientCache.techSlots);
    }

    /**
     * Pode ser tomada gratis como tecnologia inicial.
     */
    private static boolean isStarterPick(Technology t) {
        // Requires both the cached starter flag and the row's own eligibility.
        if (t == null || !VRClientCache.techStarterAvailable) return false;
        Row r = rowOf(t);
        return r != null && r.starterEligible();
    }

    /**
     * Null for a null technology or when the server sent no row, which callers treat as locked.
     */
    private static Row rowOf(Technology t) {
        if (t == null) return null;
        for (Row r : VRClientCache.techRows) if (r.key().equals(t.key)) return r;
        return null;
    }

    /**
     * Removes one character at a time until text plus ellipsis fits, always keeping at least one
     * character.
     */
    private String trim(String s, int maxW) {
        if (f_96547_.m_92895_(s) <= maxW) return s;
        while (s.length() > 1 && f_96547_.m_92895_(s + "\u2026") > maxW) s = s.substring(0, s.length() - 1);
        // Strings of one character can still exceed maxW, since the loop stops at length 1.
        return s + "\u2026";
    }

    /**
     * Four 1 px rectangles placed on the inside of the given box.
     */
    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Counts m_86600_ calls since the last refresh request; it only advances while jobs exist.
     */
    private int sinceSync = 0;

    @Override
    public void m_86600_() {
        refreshButtonState();
        // Short-circuiting leaves the counter untouched when idle; with jobs, every 20th call
        // sends a refresh so progress bars move.
        if (isResearchingSomething() && ++sinceSync >= 20) {
            sinceSync = 0;
            VRNetwork.CHANNEL.sendToServer(new C2SRequestTech());
        }
    }

    /**
     * Returns false unconditionally.
     */
    @Override
    public boolean m_7043_() { return false; }
}
