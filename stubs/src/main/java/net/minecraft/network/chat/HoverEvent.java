// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.HoverEvent: what hovering over chat text shows.
package net.minecraft.network.chat;

/** A hover action and its value, e.g. a component shown as a tooltip. */
public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** getAction. */
    public Action<?> m_130820_() {
        return action;
    }

    /** getValue: the value if this event has the given action, else null. */
    public <T> T m_130823_(Action<T> a) {
        return a == action ? a.type.cast(value) : null;
    }

    /** A hover action, typed by its value; the mod uses SHOW_TEXT. */
    public static final class Action<T> {
        /** SHOW_TEXT: shows a component. */
        public static final Action<Component> f_130831_ = new Action<>("show_text", Component.class);

        final String name;
        final Class<T> type;

        private Action(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }
    }
}
