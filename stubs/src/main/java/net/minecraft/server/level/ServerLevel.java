// Stand-in for the host (Minecraft): the server's world, which ticks its entities and records the particles sent.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() { super(false); }

    /** Advances game time one tick, ticks every entity still in the world, then drops the removed ones. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities) if (!entity.isRemoved() && entity.getUUID().equals(id)) return entity;
        return null;
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Only tallies here; Minecraft returns the number of players sent to.
        particles.merge(type.name(), count, Integer::sum);
        return count;
    }
}
