/*
 * Builds flat, translucent shapes for skill effects in the space of the current PoseStack: quads,
 * triangles, strips, rings, disks, a textured crack tile and shaded boxes. Shapes laid on the
 * floor go through floorQuad, which lifts each corner by the Ground callback at that corner's own
 * (x, z). Strips and rings are cut into pieces about 0.25 long so they can bend over uneven
 * terrain. Vertices are written with the pose that is on top of the stack when the call is made,
 * so the caller must apply its transform first. Colors are packed ARGB ints, usually built with
 * color.
 */
package dev.alroren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

final class SkillGeometry {
    static final int CORAL = 0xff603d;
    static final int AMBER = 0xffb14e;
    static final int VIOLET = 0xad77ff;
    static final int CYAN = 0x9ffaff;
    static final int GOLD = 0xffd96b;
    static final int WHITE = 0xfff6dc;

    @FunctionalInterface
    interface Ground {
        double height(double x, double z);
    }

    /**
     * Every vertex reads the top pose at the moment it is written, so a pose pushed between calls
     * moves only the shapes drawn after it.
     */
    final PoseStack stack;

    private final MultiBufferSource buffers;
    private final Ground ground;

    private static final ResourceLocation FRACTURE = ResourceLocation.withDefaultNamespace(
            "textures/block/destroy_stage_7.png");

    SkillGeometry(PoseStack stack, MultiBufferSource buffers) {
        this(stack, buffers, (x, z) -> 0.0);
    }

    SkillGeometry(PoseStack stack, MultiBufferSource buffers, Ground ground) {
        this.stack = stack;
        this.ground = ground;
        this.buffers = buffers;
    }

    /**
     * Clamps alpha to 0..1, scales it to 0..255 with truncation, and puts it in the top byte above
     * the low 24 bits of rgb. For example, color(0xffb14e, 0.5) gives alpha 127, so the result is
     * 0x7fffb14e; an alpha above 1 gives 255 and a negative alpha gives 0.
     */
    static int color(int rgb, double alpha) {
        int value = (int) (Math.clamp(alpha, 0.0, 1.0) * 255.0);
        return value << 24 | (rgb & 0xffffff);
    }

    private void vertex(
            VertexConsumer buffer,
            double x,
            double y,
            double z,
            int color) {
        // The UV is pinned at the texture centre and the normal points straight up, so only the
        // vertex color shapes the look of plain shapes.
        buffer.addVertex(stack.last(), (float) x, (float) y, (float) z)
                .setColor(color)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xf000f0)
                .setNormal(stack.last(), 0.0f, 1.0f, 0.0f);
    }

    void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color) {
        // The buffer is fetched on every call, and the corners are emitted in the order a, b, c,
        // d, so callers must pass them in order around the outline.
        var buffer = buffers.getBuffer(RenderType.entityTranslucentEmissive(CowMeshView.WHITE, false));
        vertex(buffer, a.x, a.y, a.z, color);
        vertex(buffer, b.x, b.y, b.z, color);
        vertex(buffer, c.x, c.y, c.z, color);
        vertex(buffer, d.x, d.y, d.z, color);
    }

    void triangle(Vec3 a, Vec3 b, Vec3 c, int color) {
        // Repeating c as the fourth corner gives a degenerate quad that covers only the triangle
        // abc.
        quad(a, b, c, c, color);
    }

    /**
     * The arguments come in the order x, z, y; y is an offset added on top of the ground height at
     * (x, z).
     */
    private Vec3 floor(double x, double z, double y) {
        return new Vec3(x, y + ground.height(x, z), z);
    }

    void floorQuad(double aX, double aZ, double bX, double bZ, double cX, double cZ, double dX, double dZ, double y, int color) {
        // Each corner samples the ground on its own, so one quad can tilt over a slope.
        quad(floor(aX, aZ, y), floor(bX, bZ, y), floor(cX, cZ, y), floor(dX, dZ, y), color);
    }

    /**
     * Draws a band of the given width centred on the line from (fromX, fromZ) to (toX, toZ), cut
     * into pieces about 0.25 long so each piece can follow the ground. A 1.0 long strip makes 4
     * quads.
     */
    void strip(double fromX, double fromZ, double toX, double toZ, double width, double y, int color) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // For a zero-length strip the divisor becomes 0.0001 instead of zero, so the side offsets
        // come out as zero and only flat, empty pieces are drawn.
        double length = Math.max(0.0001, Math.hypot(dx, dz));
        // (sideX, sideZ) is the direction turned a quarter turn and scaled to half the width. For
        // example, a strip from (0,0) to (0,2) with width 0.2 gives a side of (-0.1, 0).
        double sideX = -dz / length * width * 0.5;
        double sideZ = dx / length * width * 0.5;
        // The piece count is ceil(length / 0.25), and at least one; a length of 0.3 gives 2
        // pieces.
        int segments = Math.max(1, (int) Math.ceil(length / 0.25));
        for (int i = 0; i < segments; i++) {
            double p0 = (double) i / segments;
            double p1 = (double) (i + 1) / segments;
            double from0x = fromX + dx * p0;
            double from0z = fromZ + dz * p0;
            double from1x = fromX + dx * p1;
            double from1z = fromZ + dz * p1;
            floorQuad(
                    from0x + sideX, from0z + sideZ,
                    from1x + sideX, from1z + sideZ,
                    from1x - sideX, from1z - sideZ,
                    from0x - sideX, from0z - sideZ,
                    y, color);
        }
    }

    /**
     * Draws an annular sector of arc degrees centred on offset, with angles measured from +Z
     * toward +X. The piece count is the outer arc length divided by 0.25, and at least 3. For
     * example, radius 2 and arc 90 give ceil(12.57) = 13 pieces.
     */
    void ring(double radius, double width, double y, double arc, double offset, int color) {
        int segments = Math.max(3, (int) Math.ceil(Math.toRadians(Math.abs(arc)) * radius / 0.25));
        // If width is at least radius, the inner edge collapses to the centre and a filled wedge
        // is drawn instead; disk relies on this.
        double inner = Math.max(0.0, radius - width);
        for (int i = 0; i < segments; i++) {
            double start = Math.toRadians(offset - arc * 0.5 + arc * i / segments);
            double end = Math.toRadians(offset - arc * 0.5 + arc * (i + 1) / segments);
            floorQuad(
                    Math.sin(start) * inner, Math.cos(start) * inner,
                    Math.sin(start) * radius, Math.cos(start) * radius,
                    Math.sin(end) * radius, Math.cos(end) * radius,
                    Math.sin(end) * inner, Math.cos(end) * inner,
                    y, color);
        }
    }

    void disk(double radius, double y, double arc, int color) {
        ring(radius, radius, y, arc, 0.0, color);
    }

    /**
     * Draws a square of side size with its corner at (x, z), 0.031 above the floor, showing the
     * full crack texture tinted white at the given alpha.
     */
    void fractureTile(double x, double z, double size, double alpha) {
        var buffer = buffers.getBuffer(RenderType.entityTranslucentEmissive(FRACTURE, false));
        Vec3[] points = {
                floor(x, z, 0.031), floor(x + size, z, 0.031),
                floor(x + size, z + size, 0.031), floor(x, z + size, 0.031)
        };
        for (int i = 0; i < 4; i++) {
            var point = points[i];
            buffer.addVertex(stack.last(), (float) point.x, (float) point.y, (float) point.z)
                    .setColor(color(0xffffff, alpha))
                    .setUv(i == 1 || i == 2 ? 1.0f : 0.0f, i >= 2 ? 1.0f : 0.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0xf000f0)
                    .setNormal(stack.last(), 0.0f, 1.0f, 0.0f);
        }
    }

    /**
     * Draws the top and the four sides but no bottom. It does not sample the ground, so the caller
     * adds the floor height to y. Opposite sides share a shade of 0.70 or 0.85.
     */
    void box(double x, double y, double z, double half, double height, int rgb) {
        Vec3 a = new Vec3(x - half, y, z - half);
        Vec3 b = new Vec3(x + half, y, z - half);
        Vec3 c = new Vec3(x + half, y, z + half);
        Vec3 d = new Vec3(x - half, y, z + half);
        Vec3 aa = a.add(0.0, height, 0.0);
        Vec3 bb = b.add(0.0, height, 0.0);
        Vec3 cc = c.add(0.0, height, 0.0);
        Vec3 dd = d.add(0.0, height, 0.0);
        quad(aa, bb, cc, dd, rgb);
        quad(a, b, bb, aa, shade(rgb, 0.70));
        quad(b, c, cc, bb, shade(rgb, 0.85));
        quad(c, d, dd, cc, shade(rgb, 0.70));
        quad(d, a, aa, dd, shade(rgb, 0.85));
    }

    /**
     * Keeps the alpha byte and scales each color channel with truncation. For example, a channel
     * of 0xff at 0.70 becomes 178.
     */
    private static int shade(int rgb, double shade) {
        return (rgb & 0xff000000)
                | ((int) (((rgb >> 16) & 0xff) * shade)) << 16
                | ((int) (((rgb >> 8) & 0xff) * shade)) << 8
                | (int) ((rgb & 0xff) * shade);
    }
}
