// Stand-in for Minecraft 1.20.1's ServerBossEvent: a boss bar shown to a set of players. The stand-in client has
// no HUD, so a player sees the bar as a printed line when it is shown to him or its title changes, and one when it goes.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import java.util.LinkedHashSet;
import java.util.Set;

/** A server-side boss bar. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name, color, overlay); }

    /** setName: the players who see the bar read the new title. */
    @Override
    public void m_6456_(Component name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.m_6456_(name);
        if (changed && visible) for (ServerPlayer p : players) show(p);
    }

    /** addPlayer / removePlayer / removeAllPlayers / getPlayers */
    public void m_6543_(ServerPlayer p) { if (players.add(p) && visible) show(p); }
    public void m_6539_(ServerPlayer p) { if (players.remove(p) && visible) hide(p); }
    public void m_7706_() { for (ServerPlayer p : players) if (visible) hide(p); players.clear(); }
    public java.util.Collection<ServerPlayer> m_8324_() { return players; }

    /** setVisible / isVisible */
    public void m_8321_(boolean v) {
        if (v != visible) for (ServerPlayer p : players) if (v) show(p); else hide(p);
        visible = v;
    }
    public boolean m_8323_() { return visible; }

    private void show(ServerPlayer p) { p.m_20194_().print(p.getScoreboardName(), Component.m_237113_("[bossbar] " + name.getString())); }
    private void hide(ServerPlayer p) { p.m_20194_().print(p.getScoreboardName(), Component.m_237113_("[bossbar] gone: " + name.getString())); }
}
