// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.BookViewScreen: reads a written book page by page.
package net.minecraft.client.gui.screens.inventory;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/**
 * A written book, one page at a time, with Back, Next (hidden at either end; Page Up and Page Down also
 * turn) and Done. The pages are the book tag's "pages" list of chat-JSON strings; a page is shown as the
 * text of its component and its "extra" parts, or as written when it is not JSON.
 */
public class BookViewScreen extends Screen {
    private static final int BOOK = 192, TEXT_W = 114, LINES = 14;

    private final List<String> pages = new ArrayList<>();
    private int page;
    private Button back, next;

    public BookViewScreen(ItemStack book) {
        super(Component.m_237119_());
        CompoundTag tag = book.m_41783_();
        ListTag list = tag == null ? new ListTag() : tag.m_128437_("pages", 8);
        for (int i = 0; i < list.size(); i++) pages.add(pageText(list.m_128778_(i)));
    }

    private static String pageText(String page) {
        try {
            return text(JsonParser.parseString(page));
        } catch (RuntimeException e) {
            return page;
        }
    }

    /** The text of a chat-JSON component: a string, an array of parts, or "text" then each "extra" part. */
    private static String text(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        if (e.isJsonArray()) {
            for (JsonElement part : e.getAsJsonArray()) sb.append(text(part));
        } else if (e.isJsonObject()) {
            // Only "text" and "extra" are read, so translations, scores and styles come out empty
            // or plain, unlike vanilla, which renders the full styled component.
            if (e.getAsJsonObject().has("text")) sb.append(e.getAsJsonObject().get("text").getAsString());
            if (e.getAsJsonObject().has("extra")) sb.append(text(e.getAsJsonObject().get("extra")));
        }
        return sb.toString();
    }

    private int count() { return Math.max(1, pages.size()); }

    private int left() { return (f_96543_ - BOOK) / 2; }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, 196, 200, 20).m_253136_());
        back = m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> turn(-1))
                .m_252987_(left() + 43, 159, 30, 13).m_253136_());
        next = m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> turn(1))
                .m_252987_(left() + 116, 159, 30, 13).m_253136_());
        updateButtons();
    }

    private void turn(int by) {
        page = Math.max(0, Math.min(count() - 1, page + by));
        updateButtons();
    }

    private void updateButtons() {
        back.f_93624_ = page > 0;
        next.f_93624_ = page < count() - 1;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 266) turn(-1);
        else if (keyCode == 267) turn(1);
        else return false;
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);
        int x = left();
        // A filled panel takes the place of vanilla's book texture.
        g.m_280509_(x + 20, 2, x + BOOK - 20, 2 + 180, 0xFFF2E6C8);
        g.m_280637_(x + 20, 2, BOOK - 40, 180, 0xFF8B6B3A);
        String indicator = "Page " + (page + 1) + " of " + count();
        g.m_280056_(f_96547_, indicator, x - f_96547_.m_92895_(indicator) + BOOK - 44, 18, 0x000000, false);
        if (page < pages.size()) {
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(pages.get(page)), TEXT_W);
            for (int i = 0; i < Math.min(LINES, lines.size()); i++) {
                g.m_280649_(f_96547_, lines.get(i), x + 36, 32 + i * 9, 0x000000, false);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }
}
