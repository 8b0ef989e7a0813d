// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: chat text with style and siblings.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Locale;

/** A piece of chat text; every component here is a literal {@link MutableComponent}. */
public sealed interface Component extends FormattedText, com.mojang.brigadier.Message permits MutableComponent {
    /** literal: a component holding the text, with no style. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, new ArrayList<>(), Style.EMPTY);
    }

    /** empty: a component with no text. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** The plain text of this component followed by that of its siblings. */
    @Override
    String getString();

    /** copy: the same text and style with a new sibling list holding the same siblings. */
    MutableComponent m_6881_();

    /** Writes components as vanilla's chat JSON. */
    class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        private Serializer() {
        }

        /** toJson: style keys, then "extra" (the siblings), then "text", as vanilla orders them. */
        public static String m_130703_(Component component) {
            return GSON.toJson(toTree(component));
        }

        private static JsonObject toTree(Component component) {
            MutableComponent c = (MutableComponent) component;
            Style s = c.style;
            JsonObject o = new JsonObject();
            putFlag(o, "bold", s.bold);
            putFlag(o, "italic", s.italic);
            putFlag(o, "underlined", s.underlined);
            putFlag(o, "strikethrough", s.strikethrough);
            putFlag(o, "obfuscated", s.obfuscated);
            if (s.color != null) {
                o.addProperty("color", s.color.name().toLowerCase(Locale.ROOT));
            }
            if (s.clickEvent != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.clickEvent.m_130622_().name().toLowerCase(Locale.ROOT));
                e.addProperty("value", s.clickEvent.m_130623_());
                o.add("clickEvent", e);
            }
            if (s.hoverEvent != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.hoverEvent.m_130820_().name);
                e.add("contents", toTree(s.hoverEvent.m_130823_(HoverEvent.Action.f_130831_)));
                o.add("hoverEvent", e);
            }
            if (!c.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.siblings) {
                    extra.add(toTree(sibling));
                }
                o.add("extra", extra);
            }
            o.addProperty("text", c.text);
            return o;
        }

        private static void putFlag(JsonObject o, String key, Boolean value) {
            if (value != null) {
                o.addProperty(key, value);
            }
        }
    }
}
