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

    /** reload: the stand-in host scans the packs afresh on each data reload, so there is nothing to do here. */
    public void m_10506_() {}

    /** getAvailableIds: the host puts every world pack it finds in force, so these are the ones in force. */
    public Collection<String> m_10514_() { return m_10523_(); }

    public void setSelected(Collection<String> ids) { selected.clear(); selected.addAll(ids); }
}
