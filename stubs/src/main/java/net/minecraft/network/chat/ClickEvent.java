// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ClickEvent: what clicking chat text does.
package net.minecraft.network.chat;

/** A click action and its value, e.g. a command to run. */
public final class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    /** getAction. */
    public Action m_130622_() {
        return action;
    }

    /** getValue. */
    public String m_130623_() {
        return value;
    }

    /** The kinds of click the mod uses; the JSON name is the lower-case constant name. */
    public enum Action {
        RUN_COMMAND
    }
}
