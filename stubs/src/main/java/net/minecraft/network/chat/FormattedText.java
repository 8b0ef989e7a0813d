// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.FormattedText: text that can be read out plainly.
package net.minecraft.network.chat;

/** Text with formatting; vanilla's Font.split takes one. */
public interface FormattedText {
    /** The plain text. */
    String getString();
}
