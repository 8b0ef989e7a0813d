// Stand-in for Minecraft 1.20.1's PackSource: where a pack comes from, and whether it starts enabled.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

import java.util.function.UnaryOperator;

/** A pack's origin. */
public interface PackSource {
    /** shouldAddAutomatically */
    boolean m_245251_();

    /** create(decorator, shouldAddAutomatically) */
    static PackSource m_247176_(UnaryOperator<Component> decorator, boolean addAutomatically) { return () -> addAutomatically; }
}
