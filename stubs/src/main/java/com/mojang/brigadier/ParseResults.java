// Stand-in for the host (Mojang brigadier): the outcome of parsing a command string.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final StringReader reader;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, CommandNode<S> node, StringReader reader,
            CommandSyntaxException exception) {
        this.context = context;
        this.node = node;
        this.reader = reader;
        this.exception = exception;
    }

    /** The source, the arguments parsed so far and the command of the last node reached. */
    public CommandContext<S> getContext() {
        return context;
    }

    /** The last node reached; the root when nothing matched. */
    public CommandNode<S> getNode() {
        return node;
    }

    /** The input, with the cursor at the end of what was parsed. */
    public ImmutableStringReader getReader() {
        return reader;
    }

    /** The error from the furthest argument that failed to parse, or null. */
    public CommandSyntaxException getException() {
        return exception;
    }
}
