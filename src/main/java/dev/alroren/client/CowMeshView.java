/*
 * Loads a gzip model once per instance through the client resource manager and draws it posed at a
 * given clip and time. Each draw has the mesh fill the posed array (six floats per vertex,
 * position then normal) and the bone array, overwriting both every call. It then picks a render
 * type from the mode and the tint alpha and emits each triangle as a quad. The draw, spectral and
 * stone entry points differ in light, overlay, colour handling and texture.
 */
package dev.alroren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.alroren.model.BlenderMesh;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

final class CowMeshView {
    /**
     * Renderers also return this texture as their texture location; with UVs fixed at its centre,
     * vertex colours alone set the look.
     */
    static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "alroren", "textures/entity/white.png");
    private static final ResourceLocation STONE =
            ResourceLocation.withDefaultNamespace("textures/block/stone.png");

    private final BlenderMesh mesh;
    private final float[] posed;
    private final float[] bones;

    CowMeshView(final String name) {
        final ResourceLocation asset = ResourceLocation.fromNamespaceAndPath(
                "alroren", "models/entity/" + name + ".gcm.gz");
        // A read failure becomes an IllegalStateException naming the asset, so the owning
        // renderer's construction fails; try-with-resources closes the stream.
        try (final InputStream stream = Minecraft.getInstance()
                .getResourceManager().open(asset)) {
            this.mesh = BlenderMesh.read(stream);
        } catch (final IOException exception) {
            throw new IllegalStateException("Could not load Blender model " + asset, exception);
        }
        // Sized once from the mesh counts and reused by every draw.
        this.posed = new float[this.mesh.vertexCount * 6];
        this.bones = new float[this.mesh.boneCount * 12];
    }

    void draw(final String clip,
              final float time,
              final PoseStack pose,
              final MultiBufferSource buffers,
              final int light,
              final int overlay,
              final int tint) {
        this.draw(clip, time, pose, buffers, light, overlay, tint, false, false);
    }

    void stone(final PoseStack pose,
               final MultiBufferSource buffers,
               final int light,
               final int tint) {
        this.draw("idle", 0.0F, pose, buffers, light, OverlayTexture.NO_OVERLAY,
                tint, false, true);
    }

    void spectral(final String clip,
                  final float time,
                  final PoseStack pose,
                  final MultiBufferSource buffers,
                  final int colour) {
        this.draw(clip, time, pose, buffers, 0xf000f0, OverlayTexture.NO_OVERLAY,
                colour, true, false);
    }

    private void draw(final String clip,
                      final float time,
                      final PoseStack pose,
                      final MultiBufferSource buffers,
                      final int light,
                      final int overlay,
                      final int tint,
                      final boolean spectral,
                      final boolean blockUv) {
        // The mesh is posed on every call, even for the static idle clip at time 0.
        this.mesh.pose(clip, time, this.posed, this.bones);
        final ResourceLocation texture = blockUv ? STONE : WHITE;
        // Spectral draws use translucent emissive; otherwise a tint alpha below 0xff, such as
        // 0x80ffffff, chooses translucent, and a fully opaque tint chooses cutout without culling.
        final VertexConsumer consumer = buffers.getBuffer(spectral
                ? RenderType.entityTranslucentEmissive(texture, false)
                : ((tint >>> 24) < 0xff
                    ? RenderType.entityTranslucent(texture)
                    : RenderType.entityCutoutNoCull(texture)));
        // Each triangle is sent as a quad whose last corner repeats the third vertex.
        for (int corner = 0; corner < this.mesh.indices.length; corner += 3) {
            this.vertex(consumer, pose.last(), this.mesh.indices[corner], light, overlay, tint, spectral, blockUv);
            this.vertex(consumer, pose.last(), this.mesh.indices[corner + 1], light, overlay, tint, spectral, blockUv);
            this.vertex(consumer, pose.last(), this.mesh.indices[corner + 2], light, overlay, tint, spectral, blockUv);
            this.vertex(consumer, pose.last(), this.mesh.indices[corner + 2], light, overlay, tint, spectral, blockUv);
        }
    }

    private void vertex(final VertexConsumer consumer,
                        final PoseStack.Pose pose,
                        final int source,
                        final int light,
                        final int overlay,
                        final int tint,
                        final boolean spectral,
                        final boolean blockUv) {
        final int offset = source * 6;
        int colour = this.mesh.colors[source];
        // Spectral mode replaces each vertex colour with a grey from Rec. 709 luma weights, lifted
        // into 65 to 255: black becomes 65, white 255, and luminance 128 becomes 65 + 95 = 160.
        if (spectral) {
            final int luminance = (int) (0.2126 * ((colour >> 16) & 0xff)
                    + 0.7152 * ((colour >> 8) & 0xff)
                    + 0.0722 * (colour & 0xff));
            final int lifted = 65 + luminance * 190 / 255;
            colour = 0xff00_0000 | (lifted << 16) | (lifted << 8) | lifted;
        }
        // Tint multiplies each channel as channel times tint over 255 and supplies the alpha, so
        // the mesh's own alpha is dropped; red 200 under tint 128 gives 100.
        final int shaded = tint & 0xff00_0000
                | ((((colour >> 16) & 0xff) * ((tint >> 16) & 0xff) / 255) << 16)
                | ((((colour >> 8) & 0xff) * ((tint >> 8) & 0xff) / 255) << 8)
                | ((colour & 0xff) * (tint & 0xff) / 255);
        // Without block UVs, every vertex samples the texture's centre.
        float u = 0.5F;
        float v = 0.5F;
        // Block UVs are a planar projection chosen by the dominant normal axis. U is z when x
        // dominates, otherwise x; v is z when y dominates, otherwise negated y. The 0.5 offset
        // centres the texture on the model origin, with one repeat per unit.
        if (blockUv) {
            final float nx = Math.abs(this.posed[offset + 3]);
            final float ny = Math.abs(this.posed[offset + 4]);
            final float nz = Math.abs(this.posed[offset + 5]);
            u = (nx > ny && nx > nz ? this.posed[offset + 2] : this.posed[offset]) + 0.5F;
            v = (ny >= nx && ny >= nz
                    ? this.posed[offset + 2]
                    : -this.posed[offset + 1]) + 0.5F;
        }
        consumer.addVertex(pose,
                        this.posed[offset],
                        this.posed[offset + 1],
                        this.posed[offset + 2])
                .setColor(shaded)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, this.posed[offset + 3],
                        this.posed[offset + 4],
                        this.posed[offset + 5]);
    }
}
