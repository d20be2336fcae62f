// Stand-in for the host (Mojang brigadier): an error in a command's input or execution.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_LENGTH = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) {
            return text;
        }
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - CONTEXT_LENGTH);
        String shown = (from > 0 ? "..." : "") + input.substring(from, at);
        return text + " at position " + cursor + ": " + shown + "<--[HERE]";
    }

    /** The input being parsed, or null when unknown. */
    public String getInput() {
        return input;
    }

    /** The position in the input where the error was found, or -1 when unknown. */
    public int getCursor() {
        return cursor;
    }
}
