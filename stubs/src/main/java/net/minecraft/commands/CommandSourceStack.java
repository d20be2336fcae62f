// Stand-in for the host (Minecraft): who runs a command, from where, with which permission level, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permission;
    private final Consumer<String> output;

    public CommandSourceStack(ServerLevel level, Vec3 position, Entity entity, int permission, Consumer<String> output) {
        this.level = level; this.position = position; this.entity = entity; this.permission = permission; this.output = output;
    }

    public boolean hasPermission(int level) { return permission >= level; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public Entity getEntity() { return entity; }
    /**
     * Hands the plain resolved text to the consumer, unlike Minecraft, which styles failures red
     * and skips silent sources.
     */
    public void sendFailure(Component message) { output.accept(message.getString()); }
}
