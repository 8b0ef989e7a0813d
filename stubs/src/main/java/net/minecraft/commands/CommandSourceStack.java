// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command, where, with which permission.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/** A command's source: a player or the server console. */
public class CommandSourceStack {
    private final Entity entity;
    private final MinecraftServer server;
    private final int permission;
    private final String name;

    public CommandSourceStack(Entity entity, MinecraftServer server, int permission, String name) {
        this.entity = entity; this.server = server; this.permission = permission; this.name = name;
    }

    /** getPlayer: null when the source is not a player. */
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    /** getEntity / getServer / getLevel / getPosition */
    public Entity m_81373_() { return entity; }
    public MinecraftServer m_81377_() { return server; }
    public ServerLevel m_81372_() { return entity != null && entity.m_9236_() instanceof ServerLevel l ? l : server.m_129783_(); }
    /**
     * The live entity position or a fixed 0, 64, 0; vanilla stores the position given at creation.
     */
    public Vec3 m_81371_() { return entity != null ? entity.m_20182_() : new Vec3(0, 64, 0); }

    /** hasPermission(level) */
    public boolean m_6761_(int level) { return permission >= level; }

    /** sendSuccess(supplier, broadcastToOps) */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { server.print(name, message.get()); }

    /** sendFailure */
    public void m_81352_(Component message) { server.print(name, message); }
}
