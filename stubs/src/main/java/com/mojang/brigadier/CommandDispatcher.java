// Stand-in for the host (Mojang brigadier): parses, runs and completes commands against a tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    /** Adds a command; a command with the same name as an existing one is merged into it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the node that is now in the tree, which after a merge is the existing one;
        // Brigadier returns the freshly built node instead.
        return root.getChild(built.getName()) instanceof LiteralCommandNode<S> inTree ? inTree : built;
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        Attempt<S> best = parseChildren(root, reader, source, Map.of());
        reader.setCursor(best.cursor);
        CommandSyntaxException exception = null;
        // Only an error past the point where parsing stopped explains why it stopped.
        if (reader.canRead() && best.exception != null && best.exceptionStart > best.cursor) {
            exception = best.exception;
        }
        CommandContext<S> context = new CommandContext<>(source, input, best.arguments, best.node.getCommand());
        return new ParseResults<>(context, best.node, reader, exception);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs only the one parsed command, with none of Brigadier's redirects, forks or result
     * callbacks.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getException() != null) {
                throw parse.getException();
            }
            if (parse.getNode() == root) {
                throw UNKNOWN_COMMAND.createWithContext(reader);
            }
            throw UNKNOWN_ARGUMENT.createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        return context.getCommand().run(context);
    }

    /** Completions for the last space-separated token of the parsed input (empty after a trailing space). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        // The token to complete starts after the last space, found by parsing the text before it
        // again; Brigadier instead takes it from the parse's context at a given cursor.
        int start = input.lastIndexOf(SEPARATOR) + 1;
        CommandNode<S> node = root;
        Map<String, Object> arguments = Map.of();
        if (start > 0) {
            StringReader reader = new StringReader(input.substring(0, start - 1));
            Attempt<S> before = parseChildren(root, reader, source, Map.of());
            if (before.cursor != reader.getString().length()) {
                return Suggestions.empty();
            }
            node = before.node;
            arguments = before.arguments;
        }
        CommandContext<S> context = new CommandContext<>(source, input, arguments, node.getCommand());
        String typed = input.substring(start).toLowerCase(Locale.ROOT);
        List<Suggestion> literals = new ArrayList<>();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    literals.add(new Suggestion(literal.getLiteral()));
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                try {
                    futures.add(argument.getCustomSuggestions() != null
                            ? argument.getCustomSuggestions().getSuggestions(context, builder)
                            : argument.getType().listSuggestions(context, builder));
                } catch (CommandSyntaxException e) {
                    // A provider that cannot suggest anything contributes nothing.
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestion> all = new ArrayList<>(literals);
            for (CompletableFuture<Suggestions> future : futures) {
                all.addAll(future.join().getList());
            }
            return new Suggestions(all);
        });
    }

    /** How far one path through the tree got. */
    private static final class Attempt<S> {
        CommandNode<S> node;
        int cursor;
        Map<String, Object> arguments;
        CommandSyntaxException exception;
        int exceptionStart = -1;

        Attempt(CommandNode<S> node, int cursor, Map<String, Object> arguments) {
            this.node = node;
            this.cursor = cursor;
            this.arguments = arguments;
        }

        void fail(CommandSyntaxException e, int tokenStart) {
            if (tokenStart > exceptionStart) {
                exception = e;
                exceptionStart = tokenStart;
            }
        }

        /** Keeps the path that got further (the earlier one on a tie) and the furthest error. */
        void merge(Attempt<S> other) {
            if (other.cursor > cursor) {
                node = other.node;
                cursor = other.cursor;
                arguments = other.arguments;
            }
            if (other.exception != null) {
                fail(other.exception, other.exceptionStart);
            }
        }
    }

    /** Parses the tokens after {@code node}, whose own token (if any) ends at the reader's cursor. */
    private Attempt<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        Attempt<S> best = new Attempt<>(node, reader.getCursor(), arguments);
        if (!reader.canRead()) {
            return best;
        }
        if (node != root) {
            // A separator must be followed by another token; a trailing space is left unparsed.
            if (!reader.canRead(2) || reader.peek() != SEPARATOR) {
                return best;
            }
            reader.skip();
        }
        int tokenStart = reader.getCursor();
        String input = reader.getString();
        // Every usable literal is tried and then every argument, falling back when a path stops
        // short; Brigadier tries only the literal named by the token when one matches, and the
        // arguments only when none does.
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(tokenStart);
            Map<String, Object> childArguments = arguments;
            if (child instanceof LiteralCommandNode<S> literal) {
                int end = tokenStart + literal.getLiteral().length();
                if (!input.startsWith(literal.getLiteral(), tokenStart)
                        || end < input.length() && input.charAt(end) != SEPARATOR) {
                    continue;
                }
                reader.setCursor(end);
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != SEPARATOR) {
                        throw EXPECTED_SEPARATOR.createWithContext(reader);
                    }
                    childArguments = new LinkedHashMap<>(arguments);
                    childArguments.put(argument.getName(), value);
                } catch (CommandSyntaxException e) {
                    best.fail(e, tokenStart);
                    continue;
                }
            } else {
                continue;
            }
            Attempt<S> attempt = parseChildren(child, reader, source, childArguments);
            if (attempt.cursor == input.length()) {
                return attempt;
            }
            best.merge(attempt);
        }
        return best;
    }

    /** The children of a node, literals first, each group in insertion order. */
    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S>) {
                result.add(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S>)) {
                result.add(child);
            }
        }
        return result;
    }
}
