/*
 * Draws each skill visual entity as ground markings and meshes chosen by its kind, inside a frame
 * rotated by the entity's yaw. render skips entities outside their delay-plus-life window and
 * builds a SkillGeometry whose Ground callback ray-casts the terrain through ground. It also
 * passes the helpers a progress value, which runs 0..1 over the life after the delay, and a fade
 * over the last four ticks. Ground heights are cached per entity in half-block cells and refreshed
 * on every game tick for the first five ticks of age, then once per ten-tick bucket. For some
 * kinds, reach and arc serve as variant flags or counts.
 */
package dev.alroren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.alroren.combat.CombatRules;
import dev.alroren.combat.SkillVisualEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SkillVisualRenderer extends EntityRenderer<SkillVisualEntity> {
    private static final class FloorCache {
        /**
         * Long.MIN_VALUE never equals a real bucket, so the first lookup always clears the map and
         * stamps it.
         */
        long stamp = Long.MIN_VALUE;
        final Map<Long, Double> heights = new HashMap<>();
    }

    /**
     * Being weak-keyed, an entry can be dropped once nothing else references its entity.
     */
    private final Map<SkillVisualEntity, FloorCache> heights = new WeakHashMap<>();
    private final CombatVfx meshes = new CombatVfx();

    public SkillVisualRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(SkillVisualEntity entity) {
        return CowMeshView.WHITE;
    }

    /**
     * Turns the local (x, z) into world coordinates with the same yaw the pose uses, snaps the
     * point to a half-block grid, and returns the floor height relative to the entity's Y. For
     * example, a worldX of 3.7 falls in cell 7 and is sampled at 3.75.
     */
    private double ground(SkillVisualEntity visual, double x, double z) {
        double yaw = Math.toRadians(-visual.getYRot());
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double worldX = visual.getX() + x * cos + z * sin;
        double worldZ = visual.getZ() - x * sin + z * cos;
        int blockX = (int) Math.floor(worldX * 2.0);
        int blockZ = (int) Math.floor(worldZ * 2.0);
        // X fills the high 32 bits and Z the low 32; the mask keeps a negative Z from
        // sign-extending over X.
        long key = ((long) blockX << 32) ^ (blockZ & 0xffffffffL);
        var cache = heights.computeIfAbsent(visual, ignored -> new FloorCache());
        // The divisor of 1 gives a new bucket every tick while the entity is young, and a divisor
        // of 10 makes later samples last ten ticks.
        long stamp = visual.level().getGameTime() / (visual.age(0.0f) < 5 ? 1 : 10);
        if (stamp != cache.stamp) {
            cache.heights.clear();
            cache.stamp = stamp;
        }
        return cache.heights.computeIfAbsent(key, ignored -> {
            double sampleX = blockX * 0.5 + 0.25;
            double sampleZ = blockZ * 0.5 + 0.25;
            // Casts straight down from 2.4 above the entity to 3.0 below it against collision
            // shapes, ignoring fluids; a miss is treated as flat floor at the entity's height.
            BlockHitResult result = visual.level().clip(new ClipContext(
                    new Vec3(sampleX, visual.getY() + 2.4, sampleZ),
                    new Vec3(sampleX, visual.getY() - 3.0, sampleZ),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    visual));
            return result.getType() == HitResult.Type.MISS
                    ? 0.0
                    : result.getLocation().y - visual.getY();
        });
    }

    @Override
    public void render(
            SkillVisualEntity visual,
            float yaw,
            float partialTick,
            PoseStack stack,
            MultiBufferSource buffers,
            int packedLight) {
        double age = visual.age(partialTick);
        if (age < 0.0 || age >= visual.delay() + visual.life()) {
            return;
        }

        stack.pushPose();
        // The rotation comes before any drawing, so every helper below works in the entity's local
        // frame.
        stack.mulPose(Axis.YP.rotationDegrees(-visual.getYRot()));

        var geometry = new SkillGeometry(stack, buffers, (x, z) -> ground(visual, x, z));
        // Progress stays 0 through the delay and reaches 1 at delay + life. With a delay of 10 and
        // a life of 20, an age of 20 gives 0.5.
        double progress = Math.clamp((age - visual.delay()) / visual.life(), 0.0, 1.0);
        double radius = visual.radius();
        double arc = visual.arc();
        // Fade stays 1 until the last four ticks, then falls linearly; with 2 ticks left it is
        // 0.5.
        double fade = Math.min(1.0, (visual.delay() + visual.life() - age) / 4.0);

        switch (visual.kind()) {
            // An arc of zero selects the fainter phantom style of the path.
            case CHARGE_PATH -> charge(geometry, radius, visual.reach(), progress, visual.arc() == 0.0f);
            case DREAM_CIRCLE -> {
                // Here reach is the crystal count; the crystals are spaced evenly on the circle.
                int count = (int) visual.reach();
                for (int i = 0; i < count; i++) {
                    double angle = i * Math.PI * 2.0 / count;
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    meshes.crystal(stack, buffers, x, ground(visual, x, z) + 0.12 + progress * 0.25, z,
                            0.28 + progress * 0.24, age * 2.0 + i * 72.0, fade);
                    // Each crystal gets four short spokes running from 0.46 to 0.76 away from it.
                    for (int j = 0; j < 4; j++) {
                        double branch = j * Math.PI / 2.0;
                        geometry.strip(x + Math.sin(branch) * 0.46, z + Math.cos(branch) * 0.46,
                                x + Math.sin(branch) * 0.76, z + Math.cos(branch) * 0.76,
                                0.14, 0.05, SkillGeometry.color(SkillGeometry.VIOLET, 0.95));
                    }
                }
            }
            case STOMP_WARNING -> {
                // A reach of 2 picks violet and any other value picks amber. A reach of 0 also
                // adds cracks, capped at radius 1.4.
                CombatVfx.boundary(geometry, radius, arc, progress,
                        visual.reach() == 2.0f ? SkillGeometry.VIOLET : SkillGeometry.AMBER);
                if (visual.reach() == 0.0f) {
                    CombatVfx.cracks(geometry, Math.min(1.4, radius), arc, progress, 0.42);
                }
            }
            case EARTH_WAVE -> {
                // The front grows from radius / WAVE_TICKS at age 0 to the full radius once age +
                // 1 reaches WAVE_TICKS. live falls from 1 to 0 over the last two ticks before
                // WAVE_TICKS.
                double front = radius * Math.min(1.0, (age + 1.0) / CombatRules.WAVE_TICKS);
                double live = Math.clamp((CombatRules.WAVE_TICKS - age) / 2.0, 0.0, 1.0);
                if (visual.reach() == 0.0f) {
                    CombatVfx.cracks(geometry, radius, arc, Math.min(1.0, (age + 1.0) / CombatRules.WAVE_TICKS), fade * 0.9);
                    earthWave(visual, geometry, stack, buffers, packedLight, front, arc, progress, fade, live);
                } else {
                    // A reach of 1 picks gold and any other value picks violet.
                    int rgb = visual.reach() == 1.0f ? SkillGeometry.GOLD : SkillGeometry.VIOLET;
                    geometry.ring(front, 0.18, 0.06, arc, 0.0, SkillGeometry.color(rgb, live * 0.85));
                    geometry.ring(Math.max(0.1, front - 0.24), 0.04, 0.09, arc, 0.0,
                            SkillGeometry.color(SkillGeometry.WHITE, live * 0.80));
                }
            }
            case FISSURE -> {
                if (age < visual.delay()) {
                    // Before the delay, the boundary fills as age / delay; the max with 1 keeps a
                    // zero delay from dividing by zero.
                    CombatVfx.boundary(geometry, radius, 360.0, age / Math.max(1, visual.delay()), SkillGeometry.AMBER);
                } else {
                    CombatVfx.cracks(geometry, radius, 360.0, 1.0, fade);
                    for (int i = 0; i < 11; i++) {
                        double angle = i * 2.39996;
                        // Because 7 and 11 share no factor, i * 7 % 11 gives each of the 11 stones
                        // a different slot, so their distances spread from 0.2 to about 0.84 of
                        // the radius.
                        double distance = radius * (0.2 + 0.7 * (i * 7 % 11) / 11.0);
                        double x = Math.sin(angle) * distance;
                        double z = Math.cos(angle) * distance;
                        // The stones rise over 4 ticks after the delay and sink again as fade
                        // drops.
                        double rise = Math.min(1.0, (age - visual.delay()) / 4.0) * Math.min(1.0, fade);
                        meshes.stone(stack, buffers, packedLight, x,
                                ground(visual, x, z) - 0.1 + rise * 0.07, z, 0.35 + i % 3 * 0.12, i * 87.0, 8.0 * Math.sin(i));
                    }
                }
            }
            case VENOM -> venom(visual, geometry, age, radius, fade);
            case LIGHTNING -> lightning(geometry, radius, age, visual.delay(), fade);
            case AWAKEN_RING -> {
                if (age < 27.0) {
                    CombatVfx.boundary(geometry, radius, 360.0, age / 27.0, SkillGeometry.GOLD);
                }
                // grow eases from 0 to 1 over 12 ticks along a quarter sine wave.
                double grow = Math.sin(Math.min(1.0, age / 12.0) * Math.PI * 0.5);
                double orbit = Math.min(2.0, radius * 0.44);
                for (int i = 0; i < 3; i++) {
                    // Three shields sit 120 degrees apart and turn 0.015 radians per tick on an
                    // orbit capped at 2.
                    double angle = i * Math.PI * 2.0 / 3.0 + age * 0.015;
                    meshes.shield(stack, buffers, Math.sin(angle) * orbit,
                            1.3 * grow + Math.sin(age * 0.09 + i) * 0.07,
                            Math.cos(angle) * orbit, Math.toDegrees(angle),
                            grow * (visual.reach() == 1.0f ? 1.1 : 0.78), fade);
                }
            }
            case PILLAR_MARK -> {
                CombatVfx.boundary(geometry, radius, 360.0, progress, SkillGeometry.AMBER);
                CombatVfx.cracks(geometry, radius, 360.0, progress, 0.8);
            }
        }

        stack.popPose();
    }

    /**
     * Draws two lanes at plus and minus coreWidth, running from 0 to reach along local Z. Each
     * lane has a dark base, a colored line, and a white head up to 0.7 long that ends at reach *
     * progress. In phantom mode, opacity is 0.28 + 0.72 * progress squared; progress 0.5 gives
     * 0.46.
     */
    private void charge(SkillGeometry geometry, double coreWidth, double reach, double progress, boolean phantom) {
        int rgb = phantom ? 0xc0a6e5 : 0xf0be60;
        double opacity = phantom ? 0.28 + 0.72 * progress * progress : 1.0;
        for (int side : new int[] {-1, 1}) {
            geometry.strip(side * coreWidth, 0.0, side * coreWidth, reach,
                    phantom ? 0.17 : 0.22, 0.034,
                    SkillGeometry.color(0x241f25, 0.82 * opacity));
            geometry.strip(side * coreWidth, 0.0, side * coreWidth, reach, 0.085, 0.047,
                    SkillGeometry.color(rgb, 0.92 * opacity));
            // The start of the head is clamped at 0, so early on the head is shorter than 0.7.
            geometry.strip(side * coreWidth, Math.max(0.0, reach * progress - 0.7),
                    side * coreWidth, reach * progress, 0.15, 0.060, SkillGeometry.color(SkillGeometry.WHITE, 0.95));
        }
        // Chevrons start at 1.5 and repeat every 2.3, or at 2.5 every 4.2 when phantom, and only
        // those below reach are drawn.
        for (double z = phantom ? 2.5 : 1.5; z < reach; z += phantom ? 4.2 : 2.3) {
            CombatVfx.chevron(geometry, z, coreWidth * 0.82, (0.65 + 0.35 * progress) * opacity, rgb);
        }
    }

    private void earthWave(
            SkillVisualEntity visual,
            SkillGeometry geometry,
            PoseStack stack,
            MultiBufferSource buffers,
            int packedLight,
            double front,
            double arc,
            double progress,
            double fade,
            double live) {
        // Arcs under 180 degrees get 9 stones and wider ones get 22; each stone sits 0.45 of the
        // way into its angular slot.
        int count = arc < 180.0 ? 9 : 22;
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(-arc * 0.5 + arc * (i + 0.45) / count);
            double jitter = Math.sin(i * 5.3) * 0.16;
            // The jitter moves each stone up to 0.16 from the front, and the distance is kept at
            // least 0.1.
            double distance = Math.max(0.1, front - 0.22 + jitter);
            double x = Math.sin(angle) * distance;
            double z = Math.cos(angle) * distance;
            // The height follows sin(progress * pi), so the stones rise, peak at progress 0.5, and
            // sink back by the end.
            double height = Math.sin(progress * Math.PI) * (0.32 + i % 3 * 0.13);
            double size = (0.40 + i % 4 * 0.13) * Math.min(1.0, fade + 0.15);
            meshes.stone(stack, buffers, packedLight, x,
                    ground(visual, x, z) + height, z, size, i * 53 + progress * 45.0,
                    Math.sin(i * 3.7) * 22.0 + progress * 40.0);
        }
        geometry.ring(front + 0.03, 0.10, 0.065, arc, 0.0, SkillGeometry.color(SkillGeometry.AMBER, live));
        geometry.ring(Math.max(0.1, front - 0.09), 0.035, 0.072, arc, 0.0,
                SkillGeometry.color(SkillGeometry.WHITE, live * 0.85));
    }

    /**
     * Draws an 18-wedge dark pool with a lighter rim, plus four bubbles. The rim radius wobbles
     * between 0.8 and 1.0 of the radius.
     */
    private void venom(SkillVisualEntity visual, SkillGeometry geometry, double age, double radius, double fade) {
        int segments = 18;
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2.0 / segments;
            double b = (i + 1) * Math.PI * 2.0 / segments;
            double ra = radius * (0.9 + 0.1 * Math.sin(i * 5.17));
            // The modulo makes the last wedge reuse wedge 0's radius, so the outline closes
            // without a gap.
            double rb = radius * (0.9 + 0.1 * Math.sin((i + 1) % segments * 5.17));
            // Repeating the centre as the first and last corners makes each wedge a triangle from
            // the middle out to the rim.
            geometry.floorQuad(0.0, 0.0, Math.sin(a) * ra, Math.cos(a) * ra,
                    Math.sin(b) * rb, Math.cos(b) * rb, 0.0, 0.0, 0.026,
                    SkillGeometry.color(0x253526, 0.85 * fade));
            geometry.strip(Math.sin(a) * ra, Math.cos(a) * ra, Math.sin(b) * rb, Math.cos(b) * rb,
                    0.065, 0.039, SkillGeometry.color(0x8bad4a, 0.72 * fade));
        }
        for (int i = 0; i < 4; i++) {
            double angle = i * 2.4;
            double x = Math.sin(angle) * radius * 0.5;
            double z = Math.cos(angle) * radius * 0.5;
            // Each bubble loops every 23 ticks, offset by 6 ticks per bubble. At age 10, bubble 1
            // is at 16/23, about 0.70, of its loop, rising, then fading as the loop nears its end.
            double cycle = ((age + i * 6) % 23.0) / 23.0;
            double size = 0.09 + 0.035 * Math.sin(cycle * Math.PI);
            geometry.box(x, ground(visual, x, z) + 0.02 + Math.sin(cycle * Math.PI) * 0.20, z,
                    size, size * 0.60, SkillGeometry.color(0x90ad4d, fade * (1.0 - cycle)));
        }
    }

    private void lightning(SkillGeometry geometry, double radius, double age, int delay, double fade) {
        // Before the strike, this shows only a filling boundary and four spokes, then returns.
        if (age < delay) {
            CombatVfx.boundary(geometry, radius, 360.0, age / Math.max(1, delay), SkillGeometry.GOLD);
            for (int i = 0; i < 4; i++) {
                double a = i * Math.PI / 2.0;
                geometry.strip(Math.sin(a) * radius * 0.45, Math.cos(a) * radius * 0.45,
                        Math.sin(a) * radius * 0.80, Math.cos(a) * radius * 0.80,
                        0.13, 0.06, SkillGeometry.color(SkillGeometry.WHITE, 0.90));
            }
            return;
        }
        Vec3 previous = new Vec3(0.0, 8.0, 0.0);
        // Nine segments descend from height 8 in steps of 8/9. Every point is jittered except the
        // last, which lands on the origin.
        for (int i = 1; i <= 9; i++) {
            Vec3 next = new Vec3(
                    i == 9 ? 0.0 : Math.sin(i * 4.3) * 0.35,
                    8.0 - i * 8.0 / 9.0,
                    i == 9 ? 0.0 : Math.cos(i * 4.7) * 0.20);
            CombatVfx.bolt(geometry, previous, next, 0.34, SkillGeometry.GOLD, 0.28 * fade);
            CombatVfx.bolt(geometry, previous, next, 0.11, SkillGeometry.WHITE, fade);
            // Side branches split off at points 3 and 6, one to each side.
            if (i == 3 || i == 6) {
                CombatVfx.bolt(geometry, next, next.add(i == 3 ? 1.0 : -1.0, -1.4, 0.5),
                        0.055, SkillGeometry.GOLD, fade);
            }
            previous = next;
        }
        CombatVfx.cracks(geometry, radius, 360.0, 1.0, fade);
        // After the strike, a ring spreads 0.45 per tick and stops at the radius.
        geometry.ring(Math.min(radius, (age - delay) * 0.45), 0.13, 0.06, 360.0, 0.0,
                SkillGeometry.color(SkillGeometry.GOLD, fade));
    }
}
