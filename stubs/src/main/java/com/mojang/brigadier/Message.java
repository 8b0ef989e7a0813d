// Stand-in for Mojang Brigadier's com.mojang.brigadier.Message: a piece of text, e.g. a suggestion tooltip.
package com.mojang.brigadier;

/** A text message; Minecraft's Component implements it. */
public interface Message {
    String getString();
}
