// Stand-in for the host (NeoForge): the mod-bus events about entity renderers.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() {
    }

    /** Posted once at client start; each listener names the renderer for its entity types. */
    public static final class RegisterRenderers extends EntityRenderersEvent {
        private final List<Map.Entry<EntityType<?>, EntityRendererProvider<?>>> registered =
                new ArrayList<>();

        /** A second provider for the same type replaces the first, in the first one's place. */
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry = Map.entry(type, provider);
            for (int i = 0; i < registered.size(); i++) {
                if (registered.get(i).getKey() == type) {
                    registered.set(i, entry);
                    return;
                }
            }
            registered.add(entry);
        }

        /** The registered types, each once (by identity), with their providers, in order. */
        public List<Map.Entry<EntityType<?>, EntityRendererProvider<?>>> registered() {
            // Not in NeoForge's event, which passes each provider straight on instead of keeping a
            // list.
            return List.copyOf(registered);
        }
    }
}
