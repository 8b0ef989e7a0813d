// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent: a literal chat component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** Literal text, a style and sibling components; the styling calls change this component and return it. */
public final class MutableComponent implements Component {
    final String text;
    final List<Component> siblings;
    Style style;

    MutableComponent(String text, List<Component> siblings, Style style) {
        this.text = text;
        this.siblings = siblings;
        this.style = style;
    }

    /** append: adds a sibling after this component's text and earlier siblings. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle(UnaryOperator): replaces the style by the operator's result. */
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    /** withStyle(ChatFormatting): a colour sets the colour, a format turns its flag on, RESET clears. */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    /** withStyle(ChatFormatting...): applies each in turn. */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            style = style.applyFormat(f);
        }
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        return new MutableComponent(text, new ArrayList<>(siblings), style);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }
}
