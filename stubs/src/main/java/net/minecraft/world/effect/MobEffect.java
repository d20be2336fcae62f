// Stand-in for the host (Minecraft): a status effect, by id.
package net.minecraft.world.effect;

public record MobEffect(String id) {
    @Override public String toString() { return id; }
}
