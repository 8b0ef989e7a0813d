// Stand-in for Mojang's InputConstants: key types and key names.
package com.mojang.blaze3d.platform;

/** Input key ids. */
public final class InputConstants {
    private InputConstants() {}

    /** Kind of input. */
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** GLFW's key code for a key name such as "I", "ESCAPE", "ENTER", "BACKSPACE"; -1 when unknown. */
    public static int codeOf(String name) {
        String n = name.toUpperCase(java.util.Locale.ROOT);
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return n.charAt(0);
        return switch (n) {
            case "SPACE" -> 32; case "ESCAPE" -> 256; case "ENTER" -> 257; case "TAB" -> 258; case "BACKSPACE" -> 259;
            case "RIGHT" -> 262; case "LEFT" -> 263; case "DOWN" -> 264; case "UP" -> 265;
            case "PAGE_UP" -> 266; case "PAGE_DOWN" -> 267; case "HOME" -> 268; case "END" -> 269;
            default -> -1;
        };
    }
}
