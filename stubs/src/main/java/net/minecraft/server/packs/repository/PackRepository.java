// Stand-in for Minecraft 1.20.1's PackRepository: the ids of the packs in force.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The server's packs; the stand-in host fills the selection on each reload. */
public class PackRepository {
    private final List<String> selected = new ArrayList<>();

    /** getSelectedIds */
    public Collection<String> m_10523_() { return List.copyOf(selected); }

    public void setSelected(Collection<String> ids) { selected.clear(); selected.addAll(ids); }
}
