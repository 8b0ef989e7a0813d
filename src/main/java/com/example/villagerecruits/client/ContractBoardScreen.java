/*
 * Client screen for one Noble's contract board, drawn entirely from the static view that accept
 * stores. An incoming board either opens a new screen or, when the message does not ask to open
 * and a board is showing, rebuilds its buttons in place. Offers are listed first, then the
 * player's held work, then an Ask for work button. Each button sends a C2SContractAction carrying
 * its action, the view's noble and the row's id.
 */
package com.example.villagerecruits.client;

import com.example.villagerecruits.network.C2SContractAction;
import com.example.villagerecruits.network.S2CContractData;
import com.example.villagerecruits.network.VRNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A Noble's contract board: the offers, each with its Accept button, the work the
 * player holds there with its Collect button, and Ask for work. Drawn from the
 * last {@link S2CContractData}; every button sends a {@link C2SContractAction}.
 */
@OnlyIn(Dist.CLIENT)
public class ContractBoardScreen extends Screen {

    /** The latest board received from the server. */
    public static volatile S2CContractData view;

    private static final int ROW = 24;

    public ContractBoardScreen() {
        super(Component.m_237113_("Contracts"));
    }

    /** Opens the board, or refreshes it when it is up. */
    public static void accept(S2CContractData msg) {
        view = msg;
        Minecraft mc = Minecraft.m_91087_();
        // A board that does not ask to open and arrives while no board is showing only replaces
        // view.
        if (msg.open) mc.m_91152_(new ContractBoardScreen());
        else if (mc.f_91080_ instanceof ContractBoardScreen open) open.m_232761_();
    }

    // ---- layout

    private int left() { return f_96543_ / 2 - 160; }
    private int offersTop() { return 50; }
    /**
     * The offers section is given at least one row even when empty, so its placeholder line fits:
     * 3 offers give 50 + 72 + 20 = 142; none gives 94.
     */
    private int heldTop() { return offersTop() + Math.max(1, view.offers.size()) * ROW + 20; }

    @Override
    protected void m_7856_() {
        S2CContractData v = view;
        // Without a board there are no buttons at all; a later accept rebuilds them.
        if (v == null) return;
        buttons(v.offers, offersTop(), "Accept: ", C2SContractAction.Action.ACCEPT);
        buttons(v.held, heldTop(), "Collect: ", C2SContractAction.Action.COLLECT);
        m_142416_(Button.m_253074_(Component.m_237113_("Ask for work"),
                b -> send(C2SContractAction.Action.LOOK, v.noble))
            .m_252987_(f_96543_ / 2 - 50, f_96544_ - 30, 100, 20).m_253136_());
    }

    private void buttons(List<S2CContractData.Row> rows, int top, String verb, C2SContractAction.Action action) {
        for (int i = 0; i < rows.size(); i++) {
            S2CContractData.Row r = rows.get(i);
            m_142416_(Button.m_253074_(Component.m_237113_(verb + r.title()), b -> send(action, r.id()))
                .m_252987_(left() + 200, top + i * ROW, 120, 20).m_253136_());
        }
    }

    private static void send(C2SContractAction.Action action, java.util.UUID id) {
        // The noble is read from view when the button is clicked, not when the button was built.
        VRNetwork.CHANNEL.sendToServer(new C2SContractAction(action, view.noble, id));
    }

    // ---- drawing

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);
        // The volatile field is read once, so one frame never mixes two boards.
        S2CContractData v = view;
        if (v != null) {
            g.m_280137_(f_96547_, "Contracts of " + v.village, f_96543_ / 2, 10, 0xFFD700);
            g.m_280137_(f_96547_, "Your standing: " + v.standing, f_96543_ / 2, 24, 0xAAAAAA);
            rows(g, "Offers", v.offers, offersTop(), "Nothing on the board.");
            rows(g, "Your work here", v.held, heldTop(), "You hold no work for this village.");
        }
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    private void rows(GuiGraphics g, String heading, List<S2CContractData.Row> rows, int top, String none) {
        g.m_280488_(f_96547_, heading, left(), top - 12, 0xFFFFFF);
        if (rows.isEmpty()) g.m_280488_(f_96547_, none, left(), top, 0x888888);
        for (int i = 0; i < rows.size(); i++) {
            S2CContractData.Row r = rows.get(i);
            g.m_280488_(f_96547_, r.title(), left(), top + i * ROW, 0xFFFFFF);
            // The detail line sits 10 pixels under its title, inside the 24-pixel row.
            g.m_280488_(f_96547_, r.detail(), left(), top + i * ROW + 10, 0xAAAAAA);
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}
