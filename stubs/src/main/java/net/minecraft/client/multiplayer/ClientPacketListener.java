// Stand-in for Minecraft 1.20.1's ClientPacketListener: the client's connection, present while joined.
package net.minecraft.client.multiplayer;

/** A client's connection to the server. */
public class ClientPacketListener {}
