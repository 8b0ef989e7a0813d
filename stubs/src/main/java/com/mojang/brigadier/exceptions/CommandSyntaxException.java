// Stand-in for Mojang Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a parse or command error.
package com.mojang.brigadier.exceptions;

/** A command error with a message and, when known, the input and the cursor where it happened. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // No stack trace is kept here, unlike Brigadier, which records one unless
        // ENABLE_COMMAND_STACK_TRACES is off.
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed like Brigadier's by " at position N: ...text<--[HERE]" when the input is known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message;
        }
        int at = Math.min(input.length(), cursor);
        String context = (at > CONTEXT_AMOUNT ? "..." : "")
                + input.substring(Math.max(0, at - CONTEXT_AMOUNT), at) + "<--[HERE]";
        return message + " at position " + cursor + ": " + context;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
