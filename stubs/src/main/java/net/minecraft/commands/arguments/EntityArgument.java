// Stand-in for the host (Minecraft): the entity argument, one entity or several, read as a selector.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityArgument implements ArgumentType<EntitySelector> {
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(token -> new LiteralMessage("Unknown selector " + token));
    private static final DynamicCommandExceptionType UNKNOWN_TYPE = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown entity type " + id));

    private EntityArgument() {}

    /** One entity: a selector that finds several is refused when it is read back with getEntity. */
    public static EntityArgument entity() { return new EntityArgument(); }
    /**
     * Builds the same argument as entity(), unlike Minecraft, whose entity() already refuses a
     * multi-entity selector while parsing.
     */
    public static EntityArgument entities() { return new EntityArgument(); }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String token = reader.getString().substring(start, reader.getCursor());
        if (!token.startsWith("@")) return new EntitySelector(EntitySelector.Kind.NAME_OR_UUID, null, token);
        // Minecraft also accepts @a and @r; here they fall through to the unknown-selector error.
        switch (token) {
            case "@e": return new EntitySelector(EntitySelector.Kind.ALL, null, null);
            case "@p": return new EntitySelector(EntitySelector.Kind.NEAREST_PLAYER, null, null);
            case "@s": return new EntitySelector(EntitySelector.Kind.SELF, null, null);
            default:
        }
        // Only a lone type option is read, whereas Minecraft also takes options such as limit,
        // distance and sort, several at once.
        if (!token.startsWith("@e[type=") || !token.endsWith("]")) {
            reader.setCursor(start);
            throw UNKNOWN_SELECTOR.createWithContext(reader, token);
        }
        String id = token.substring("@e[type=".length(), token.length() - 1);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id)).orElse(null);
        if (type == null) {
            reader.setCursor(start);
            throw UNKNOWN_TYPE.createWithContext(reader, id);
        }
        return new EntitySelector(EntitySelector.Kind.ALL, type, null);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(List.of("@e", "@p", "@s"));
        // Names come only from the source's level, whereas Minecraft offers every online player on
        // the server.
        if (context.getSource() instanceof CommandSourceStack source)
            for (ServerPlayer player : source.getLevel().players()) candidates.add(player.getName().getString());
        return SharedSuggestionProvider.suggest(candidates, builder);
    }
}
