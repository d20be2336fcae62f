// Stand-in for the host (Minecraft): the client's entity renderers and a buffer that counts what they draw.
package host;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Every registered renderer, built once, as the game does when it loads resources. A renderer
 * that fails to build (a missing or broken asset) throws out of the constructor.
 */
public final class ClientRenderers {
    /** Block light 15 and sky light 15: the flat world has no shade. */
    public static final int FULL_BRIGHT = 0xf000f0;

    /** What one render type received in one draw: its vertex count and their bounds. */
    public record Batch(int vertices, Vec3 min, Vec3 max) {
    }

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new IdentityHashMap<>();

    public ClientRenderers(EntityRenderersEvent.RegisterRenderers event) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : event.registered()) {
            try {
                renderers.put(entry.getKey(), entry.getValue().create(context));
            } catch (RuntimeException exception) {
                throw new IllegalStateException("Could not build the renderer for "
                        + entry.getKey(), exception);
            }
        }
    }

    public int size() {
        return renderers.size();
    }

    /**
     * Renders the entity through its type's renderer, in a pose translated to the entity's
     * position, and returns by render type name, sorted, what each buffer received.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Batch> draw(Entity entity, float partial) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(entity.getType());
        if (renderer == null) throw new IllegalArgumentException("No renderer for " + entity.getType());
        Map<RenderType, Counter> counters = new HashMap<>();
        PoseStack pose = new PoseStack();
        pose.translate(entity.getX(), entity.getY(), entity.getZ());
        PoseStack.Pose base = pose.last();
        renderer.render(entity, entity.getYRot(), partial, pose,
                type -> counters.computeIfAbsent(type, Counter::new), FULL_BRIGHT);
        if (pose.last() != base) throw new IllegalStateException("Renderer left the pose stack unbalanced");
        Map<String, Batch> batches = new TreeMap<>();
        for (Counter counter : counters.values()) {
            // A buffer that was asked for but given nothing is not drawn.
            if (counter.vertices > 0) batches.put(counter.type.toString(), counter.finish());
        }
        return batches;
    }

    /** One console line per render type, or one saying that nothing was drawn. */
    public static List<String> lines(Map<String, Batch> batches) {
        List<String> lines = new ArrayList<>();
        if (batches.isEmpty()) lines.add("nothing drawn");
        batches.forEach((name, batch) -> lines.add(String.format(
                "%s: %d vertices, x %.2f..%.2f, y %.2f..%.2f, z %.2f..%.2f", name, batch.vertices(),
                batch.min().x, batch.max().x, batch.min().y, batch.max().y, batch.min().z, batch.max().z)));
        return lines;
    }

    /**
     * Counts one render type's vertices and their bounds. Its vertices form quads, and each must
     * get every element (colour, UV, overlay, light, normal) before the next one starts.
     */
    private static final class Counter implements VertexConsumer {
        private static final int COLOR = 1, UV = 2, OVERLAY = 4, LIGHT = 8, NORMAL = 16, ALL = 31;

        private final RenderType type;
        private int vertices;
        private int elements = ALL;
        private float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

        Counter(RenderType type) {
            this.type = type;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            complete();
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z))
                throw new IllegalStateException("Non-finite vertex in " + type);
            vertices++;
            elements = 0;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return set(COLOR);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return set(UV);
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return set(OVERLAY);
        }

        @Override
        public VertexConsumer setLight(int light) {
            return set(LIGHT);
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return set(NORMAL);
        }

        private VertexConsumer set(int element) {
            if (vertices == 0) throw new IllegalStateException("Vertex element set before any vertex in " + type);
            elements |= element;
            return this;
        }

        private void complete() {
            if (elements != ALL)
                throw new IllegalStateException("Vertex " + (vertices - 1) + " in " + type + " is missing elements");
        }

        Batch finish() {
            complete();
            if (vertices % 4 != 0)
                throw new IllegalStateException(type + " got " + vertices + " vertices, not whole quads");
            return new Batch(vertices, new Vec3(minX, minY, minZ), new Vec3(maxX, maxY, maxZ));
        }
    }
}
