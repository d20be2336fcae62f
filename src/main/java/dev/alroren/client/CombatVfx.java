/*
 * Draws reusable effect pieces for the combat renderers. Instance methods place one of four
 * preloaded meshes under a pushed transform at full brightness and restore the pose afterwards.
 * Static helpers build floor and beam geometry through a SkillGeometry. The gate arranges eight
 * shards in a ring that grows in and then spreads and twists as it opens. Boundary, chevron and
 * cracks draw ground markings limited to an arc centred on the local +Z axis, and bolt draws a
 * beam as two crossed quads.
 */
package dev.alroren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

final class CombatVfx {
    /**
     * Each instance loads its own four meshes through the client resource manager when it is
     * constructed, so every renderer holding a CombatVfx pays that load once.
     */
    private final CowMeshView shield = new CowMeshView("guardian_shield");
    private final CowMeshView shard = new CowMeshView("dream_shard");
    private final CowMeshView crescent = new CowMeshView("charge_crescent");
    private final CowMeshView stone = new CowMeshView("earth_shard");

    void crescent(final PoseStack pose,
                  final MultiBufferSource buffers,
                  final double y,
                  final double z,
                  final double radius,
                  final double roll,
                  final double alpha) {
        pose.pushPose();
        pose.translate(0.0, y, z);
        pose.mulPose(Axis.ZP.rotationDegrees((float) roll));
        pose.scale((float) radius, (float) radius, (float) radius);
        // Light 0xf000f0 is full block and sky light, so effects ignore world lighting; an alpha
        // below 1 makes the white tint translucent, which selects the translucent render type in
        // CowMeshView.
        this.crescent.draw("idle", 0.0F, pose, buffers, 0xf000f0,
                OverlayTexture.NO_OVERLAY, SkillGeometry.color(0xffffff, alpha));
        pose.popPose();
    }

    void shield(final PoseStack pose,
                final MultiBufferSource buffers,
                final double x,
                final double y,
                final double z,
                final double facing,
                final double scale,
                final double alpha) {
        pose.pushPose();
        pose.translate(x, y, z);
        // Only the shield turns about the vertical axis, so facing sets which way its face points.
        pose.mulPose(Axis.YP.rotationDegrees((float) facing));
        pose.scale((float) scale, (float) scale, (float) scale);
        this.shield.draw("idle", 0.0F, pose, buffers, 0xf000f0,
                OverlayTexture.NO_OVERLAY, SkillGeometry.color(0xffffff, alpha));
        pose.popPose();
    }

    void gate(final PoseStack pose,
              final MultiBufferSource buffers,
              final double age,
              final double open,
              final double alpha) {
        // Grow eases from 0 to 1 along a quarter sine over the first 8 ticks; at age 4 it is
        // sin(pi/4), about 0.71.
        final double grow = Math.sin(Math.min(1.0, age / 8.0) * Math.PI * 0.5);
        // Negative open values are treated as 0, so the gate stays closed before its burst starts.
        final double accelerate = Math.max(0.0, open);
        for (int index = 0; index < 8; index++) {
            // The shards are 45 degrees apart around the ring, and the whole ring sways by at most
            // 0.04 radians.
            final double angle = index * Math.PI / 4.0
                    + Math.sin(age * 0.035) * 0.04;
            // The ring radius is 1.05 when closed and 1.70 when fully open, both scaled by grow.
            final double radius = (1.05 + accelerate * 0.65) * grow;
            pose.pushPose();
            // The ring is centred 1.13 up and moves from 0.32 to 0.52 behind the origin as it
            // opens.
            pose.translate(Math.sin(angle) * radius, 1.13 + Math.cos(angle) * radius,
                    -0.32 - accelerate * 0.20);
            // Each shard is rolled to line up with its spoke, with a 3 degree wobble that has a
            // different phase for each index.
            pose.mulPose(Axis.ZP.rotationDegrees(
                    (float) (90 - index * 45 + Math.sin(age * 0.09 + index) * 3.0)));
            // When fully open, even shards twist 95 degrees one way and odd shards the other, on
            // top of a 12 degree sway.
            pose.mulPose(Axis.YP.rotationDegrees(
                    (float) (Math.sin(age * 0.06 + index) * 12.0
                            + accelerate * (index % 2 == 0 ? 95 : -95))));
            pose.scale(0.56F, (float) (0.72 * grow), 0.75F);
            this.shard.draw("idle", 0.0F, pose, buffers, 0xf000f0,
                    OverlayTexture.NO_OVERLAY,
                    SkillGeometry.color(0xffffff, alpha * (1.0 - accelerate * 0.75)));
            pose.popPose();
        }
    }

    void crystal(final PoseStack pose,
                 final MultiBufferSource buffers,
                 final double x,
                 final double y,
                 final double z,
                 final double scale,
                 final double yaw,
                 final double alpha) {
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.YP.rotationDegrees((float) yaw));
        pose.scale((float) scale, (float) scale, (float) scale);
        this.shard.draw("idle", 0.0F, pose, buffers, 0xf000f0,
                OverlayTexture.NO_OVERLAY, SkillGeometry.color(0xffffff, alpha));
        pose.popPose();
    }

    void stone(final PoseStack pose,
               final MultiBufferSource buffers,
               final int shade,
               final double x,
               final double y,
               final double z,
               final double scale,
               final double yaw,
               final double roll) {
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.YP.rotationDegrees((float) yaw));
        pose.mulPose(Axis.ZP.rotationDegrees((float) roll));
        pose.scale((float) scale, (float) scale, (float) scale);
        // The shade argument is passed to CowMeshView as the light value, and the draw uses the
        // stone texture with position-based UVs.
        this.stone.stone(pose, buffers, shade, 0xffffffff);
        pose.popPose();
    }

    static void boundary(final SkillGeometry vfx,
                         final double radius,
                         final double arcDegrees,
                         final double progress,
                         final int colour) {
        // One segment per 15 degrees with a minimum of three: a full 360 gives 24 segments of 15
        // degrees, and a 30 degree arc gives 3 segments of 10.
        final int steps = Math.max(3, (int) (arcDegrees / 15.0));
        final double step = arcDegrees / steps;
        for (int index = 0; index < steps; index++) {
            final double yaw = -arcDegrees * 0.5 + step * (index + 0.5);
            // Three layers per segment: a dark band, a coloured band, and a white band further in.
            // Each layer passes the step less 2.5, 4.0 or 6.0.
            vfx.ring(radius + 0.045, 0.24, 0.032, step - 2.5, yaw,
                    SkillGeometry.color(0x211f24, 0.74));
            vfx.ring(radius, 0.095, 0.043, step - 4.0, yaw,
                    SkillGeometry.color(colour, 0.92));
            // The white band lights segments in order up to the progress fraction; progress 0
            // still lights the first segment, because 0/steps is 0.
            if ((double) index / steps <= progress) {
                vfx.ring(radius - 0.13, 0.035, 0.050, step - 6.0, yaw,
                        SkillGeometry.color(SkillGeometry.WHITE, 0.85));
            }
        }
        // A partial arc gets two edge lines from the centre to its ends at plus and minus half the
        // arc from +Z; a full circle skips them.
        if (arcDegrees < 359.0) {
            for (final int side : new int[] {-1, 1}) {
                final double yaw = Math.toRadians(arcDegrees * 0.5) * side;
                vfx.strip(0.0, 0.0, Math.sin(yaw) * radius, Math.cos(yaw) * radius,
                        0.240, 0.035, SkillGeometry.color(0x211f24, 0.75));
                vfx.strip(0.0, 0.0, Math.sin(yaw) * radius, Math.cos(yaw) * radius,
                        0.075, 0.045, SkillGeometry.color(colour, 0.90));
            }
        }
    }

    static void chevron(final SkillGeometry vfx,
                        final double z,
                        final double size,
                        final double alpha,
                        final int colour) {
        for (final int side : new int[] {-1, 1}) {
            // Mirrored halves, each a dark backing quad with a coloured inset at 92 percent of its
            // width and a larger fifth argument drawn over it.
            vfx.floorQuad(0.0, z + 0.16, side * size, z - 0.62,
                    side * size, z - 0.30, 0.0, z + 0.42, 0.040,
                    SkillGeometry.color(0x211b1d, alpha * 0.80));
            vfx.floorQuad(0.0, z + 0.18, side * size * 0.92, z - 0.47,
                    side * size * 0.92, z - 0.34, 0.0, z + 0.32, 0.055,
                    SkillGeometry.color(colour, alpha));
        }
    }

    static void cracks(final SkillGeometry vfx,
                       final double radius,
                       final double arcDegrees,
                       final double progress,
                       final double alpha) {
        // Tiles fill the cells whose centres lie within radius times progress, outside 0.2 of the
        // middle, and inside the arc measured by atan2 from +Z. The int casts truncate toward
        // zero, so radius 2.5 scans cells -2 to 2.
        final double visible = radius * progress;
        for (int x = (int) -radius; x < radius; x++) {
            for (int z = (int) -radius; z < radius; z++) {
                final double localX = x + 0.5;
                final double localZ = z + 0.5;
                final double distance = Math.hypot(localX, localZ);
                if (distance > visible || distance < 0.2) {
                    continue;
                }
                if (arcDegrees < 359.0
                        && Math.abs(Math.toDegrees(Math.atan2(localX, localZ))) > arcDegrees * 0.5) {
                    continue;
                }
                vfx.fractureTile(x, z, 1.0, alpha * 0.65);
            }
        }
        // Crack lines are spread evenly across the arc, 3 for arcs under 180 degrees and 5
        // otherwise, each placed 0.45 of the way into its slot.
        final int cracks = arcDegrees < 180.0 ? 3 : 5;
        for (int index = 0; index < cracks; index++) {
            final double baseYaw = Math.toRadians(-arcDegrees * 0.5
                    + arcDegrees * (index + 0.45) / cracks);
            double fromX = 0.0;
            double fromZ = 0.0;
            // Each crack has six segments of one sixth of the radius and stops at the first joint
            // past radius times progress; progress 1 draws all six.
            for (int segment = 1; segment <= 6; segment++) {
                final double distance = radius * segment / 6.0;
                if (distance > radius * progress) {
                    break;
                }
                // The bend comes only from index and segment, so each crack keeps the same shape
                // from frame to frame, swinging by at most 0.19 radians.
                final double bend = baseYaw + Math.sin(index * 5.31 + segment * 2.18) * 0.19;
                final double toX = Math.sin(bend) * distance;
                final double toZ = Math.cos(bend) * distance;
                // Three layers are drawn: a dark strip that narrows from 0.102 to 0.062 along the
                // crack, a slightly offset tan strip, and a thin bright core.
                vfx.strip(fromX, fromZ, toX, toZ, 0.110 - segment * 0.008, 0.035,
                        SkillGeometry.color(0x252321, alpha));
                vfx.strip(fromX + 0.035, fromZ + 0.025, toX + 0.035, toZ + 0.025,
                        0.042, 0.045, SkillGeometry.color(0xb49a69, alpha * 0.70));
                vfx.strip(fromX, fromZ, toX, toZ, 0.018, 0.048,
                        SkillGeometry.color(0xe2ae58, alpha * 0.60));
                // Branches leave at joints 3 and 5, to one side for even cracks and the other for
                // odd ones, and each is 13 percent of the radius long.
                if (segment == 3 || segment == 5) {
                    final double branchBend = bend + (index % 2 == 0 ? 0.75 : -0.65);
                    vfx.strip(toX, toZ,
                            toX + Math.sin(branchBend) * radius * 0.13,
                            toZ + Math.cos(branchBend) * radius * 0.13,
                            0.075, 0.036, SkillGeometry.color(0x252321, alpha));
                }
                fromX = toX;
                fromZ = toZ;
            }
        }
    }

    static void bolt(final SkillGeometry vfx,
                     final Vec3 from,
                     final Vec3 to,
                     final double width,
                     final int colour,
                     final double alpha) {
        final Vec3 forward = to.subtract(from).normalize();
        // Crossing with the up axis gives a sideways vector, but for a nearly vertical beam it is
        // too short; a squared length below 0.01 means the angle's sine is under 0.1, so the X
        // axis is used instead.
        Vec3 across = forward.cross(new Vec3(0.0, 1.0, 0.0));
        if (across.lengthSqr() < 0.01) {
            across = forward.cross(new Vec3(1.0, 0.0, 0.0));
        }
        across = across.normalize();
        final Vec3 vertical = forward.cross(across).normalize();
        // The beam is two quads at right angles along its length, each as wide as width, so it
        // shows from any side.
        for (final Vec3 axis : new Vec3[] {across, vertical}) {
            final Vec3 first = axis.scale(width * 0.5);
            vfx.quad(from.add(first), to.add(first), to.subtract(first),
                    from.subtract(first), SkillGeometry.color(colour, alpha));
        }
    }
}
