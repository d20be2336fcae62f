// Stand-in for the host (Minecraft): a parsed entity selector (@e, @e[type=<id>], @p, @s, a player's name or a UUID), resolved against a command source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    public static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one"));

    public enum Kind { ALL, NEAREST_PLAYER, SELF, NAME_OR_UUID }

    private final Kind kind;
    private final EntityType<?> type;
    private final String name;

    public EntitySelector(Kind kind, EntityType<?> type, String name) { this.kind = kind; this.type = type; this.name = name; }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = switch (kind) {
            case ALL -> source.getLevel().getAllEntities().stream().filter(entity -> entity.isAlive() && (type == null || entity.getType() == type)).toList();
            case NEAREST_PLAYER -> source.getLevel().players().stream().filter(Entity::isAlive)
                    .min(Comparator.comparingDouble(player -> player.distanceToSqr(source.getPosition()))).stream().toList();
            case SELF -> source.getEntity() == null ? List.of() : List.of(source.getEntity());
            // A player matches here only by name and any other entity only by UUID, whereas in
            // Minecraft a UUID finds a player too.
            case NAME_OR_UUID -> source.getLevel().getAllEntities().stream()
                    .filter(entity -> entity instanceof ServerPlayer player ? player.getName().getString().equals(name) : entity.getUUID().toString().equals(name)).toList();
        };
        // An empty result throws here, whereas Minecraft's findEntities returns the empty list and
        // leaves the error to the argument.
        if (found.isEmpty()) throw NO_ENTITIES.create();
        return found;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.size() > 1) throw TOO_MANY.create();
        return found.get(0);
    }
}
