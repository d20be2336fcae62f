// Stand-in for the host (Minecraft): builds a renderer when the client loads its resources.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** What a renderer may use while it is built; the mod's renderers take nothing from it. */
    final class Context {
        public Context() {
        }
    }

    EntityRenderer<T> create(Context context);
}
