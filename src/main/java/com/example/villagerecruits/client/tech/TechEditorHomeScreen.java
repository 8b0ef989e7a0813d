/*
 * Lists the technology ids held in the client cache as six scrollable rows, lets the user select
 * one, and offers New, Edit and Delete for it. The selection and scroll offset are the only state;
 * the id list is copied from the cache on every call, so the rows follow whatever the cache holds
 * at that moment. Edit parses the cached JSON text into a TechDraft and starts the wizard with it,
 * while Delete only sends a request to the server. Closing this screen clears the remembered
 * wizard screen.
 */
package com.example.villagerecruits.client.tech;

import com.example.villagerecruits.network.C2SDeleteTech;
import com.example.villagerecruits.network.VRNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Entry point: the technologies that already exist, and the button that starts a
 * new one, shown as a scrolling list.
 */
@OnlyIn(Dist.CLIENT)
public class TechEditorHomeScreen extends Screen {

    private static final int ROWS = 6;

    /**
     * Index of the first visible id, kept between 0 and ids().size() - ROWS by the scroll handler.
     */
    private int scroll = 0;
    /**
     * Chosen id, or null; Edit and Delete do nothing while it is null.
     */
    private String selected = null;

    public TechEditorHomeScreen() {
        super(Component.m_237113_("Technology Editor"));
    }

    private int panelLeft() { return f_96543_ / 2 - 150; }
    /**
     * Centres a panel of about 210 pixels vertically but never starts it higher than 16 pixels
     * from the top.
     */
    private int panelTop() { return Math.max(16, f_96544_ / 2 - 105); }
    private int listTop() { return panelTop() + 46; }

    private List<String> ids() {
        // A fresh copy each time, so indexing with row + scroll reads a stable list within one
        // call.
        return new ArrayList<>(com.example.villagerecruits.network.VRClientCache.techDrafts.keySet());
    }

    @Override
    protected void m_7856_() {
        int left = panelLeft();
        int bottom = panelTop() + 195;
        m_142416_(new net.minecraftforge.client.gui.widget.ExtendedButton(
                left, bottom, 90, 20, Component.m_237113_("New"), b -> {
            // A new draft starts from the class defaults: one level, research 500, category
            // FRONTIER.
            TechDraft draft = new TechDraft();
            f_96541_.m_91152_(new StepTechIdentityScreen(draft));
        }));
        m_142416_(new net.minecraftforge.client.gui.widget.ExtendedButton(
                left + 96, bottom, 90, 20, Component.m_237113_("Edit"), b -> {
            if (selected == null) return;
            String raw = com.example.villagerecruits.network.VRClientCache.techDrafts.get(selected);
            // If the id has no cached text, fromJson receives null and the draft starts from
            // defaults with the name set to the id.
            com.google.gson.JsonObject json = raw == null ? null
                    : com.example.villagerecruits.technology.datapack
                    .InGameTechPack.parseJson(raw);
            TechDraft draft = TechDraft.fromJson(selected, json);
            f_96541_.m_91152_(new StepTechIdentityScreen(draft));
        }));
        m_142416_(new net.minecraftforge.client.gui.widget.ExtendedButton(
                left + 192, bottom, 90, 20, Component.m_237113_("Delete"), b -> {
            if (selected == null) return;
            VRNetwork.CHANNEL.sendToServer(new C2SDeleteTech(selected));
            // The local selection is dropped at once; the row itself stays until the cache no
            // longer has the id.
            selected = null;
        }));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Example: 10 ids give a maximum offset of 4; a positive delta lowers the offset. The cast
        // truncates, so a delta below 1 does not move the list.
        int max = Math.max(0, ids().size() - ROWS);
        scroll = Math.max(0, Math.min(max, scroll - (int) delta));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        List<String> list = ids();
        for (int row = 0; row < ROWS && row + scroll < list.size(); row++) {
            int y = listTop() + row * 14;
            // Each row is clickable over its 12-pixel text band and the 300-pixel panel width;
            // rows are 14 pixels apart, so the 2-pixel gaps select nothing.
            if (mouseY >= y && mouseY < y + 12
                    && mouseX >= panelLeft() && mouseX < panelLeft() + 300) {
                selected = list.get(row + scroll);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);
        int cx = f_96543_ / 2;
        int top = panelTop();
        g.m_280137_(f_96547_, "Technology Editor", cx, top, 0xFFD700);
        g.m_280137_(f_96547_, "Add your own research, and lock equipment behind it.",
                cx, top + 14, 0xAAAAAA);
        g.m_280137_(f_96547_, "Saved as a real datapack in this world - zip it and share it.",
                cx, top + 26, 0xAAAAAA);

        List<String> list = ids();
        if (list.isEmpty()) {
            g.m_280137_(f_96547_, "Nothing here yet. Press New.", cx, listTop() + 20, 0xAAAAAA);
        }
        for (int row = 0; row < ROWS && row + scroll < list.size(); row++) {
            String id = list.get(row + scroll);
            int y = listTop() + row * 14;
            boolean on = id.equals(selected);
            if (on) {
                // The highlight spans from 2 pixels above the text to 10 below, covering the text
                // line.
                g.m_280509_(panelLeft(), y - 2, panelLeft() + 300, y + 10, 0x40FFFFFF);
            }
            g.m_280488_(f_96547_, trim(id, 150), panelLeft() + 4, y, on ? 0xFFFFFF : 0xAAAAAA);
            String raw = com.example.villagerecruits.network.VRClientCache.techDrafts.get(id);
            com.google.gson.JsonObject json = raw == null ? null
                    : com.example.villagerecruits.technology.datapack.InGameTechPack.parseJson(raw);
            // The display name is right-aligned 4 pixels inside the panel's right edge and trimmed
            // to 130 pixels, beside the id trimmed to 150 on the left.
            if (json != null && json.has("name")) {
                String name = trim(json.get("name").getAsString(), 130);
                g.m_280488_(f_96547_, name,
                        panelLeft() + 300 - 4 - f_96547_.m_92895_(name), y, 0xAAAAAA);
            }
        }
        if (list.size() > ROWS) {
            g.m_280137_(f_96547_, "scroll for more", cx, listTop() + ROWS * 14 + 4, 0xAAAAAA);
        }
        // Drawn last so the buttons sit on top of the list.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    private String trim(String text, int maxWidth) {
        if (text == null) return "";
        if (f_96547_.m_92895_(text) <= maxWidth) return text;
        String s = text;
        while (!s.isEmpty() && f_96547_.m_92895_(s + "...") > maxWidth) s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    @Override
    public void m_7379_() {
        // Closing the list ends the editing session.
        TechEditorSession.clear();
        super.m_7379_();
    }

    /**
     * Returning false keeps the game running while the list is open.
     */
    @Override
    public boolean m_7043_() { return false; }
}
