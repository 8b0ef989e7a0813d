// Stand-in for Minecraft 1.20.1's TicketType: a kind of chunk ticket.
package net.minecraft.server.level;

import net.minecraft.util.Unit;

import java.util.Comparator;

/** A named ticket kind with its ordering and lifetime. */
public class TicketType<T> {
    /** START */
    public static final TicketType<Unit> f_9442_ = m_9462_("start", (a, b) -> 0);

    private final String name;
    private final long lifespan;

    private TicketType(String name, long lifespan) { this.name = name; this.lifespan = lifespan; }

    /** create(name, comparator) */
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> cmp) { return new TicketType<>(name, 0L); }

    /** create(name, comparator, lifespan) */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> cmp, int lifespan) { return new TicketType<>(name, lifespan); }

    @Override public String toString() { return name; }
}
