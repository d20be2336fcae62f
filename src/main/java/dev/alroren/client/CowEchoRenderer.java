/*
 * Draws the echo as a translucent violet copy of the son's mesh. It rises out of the ground and
 * holds an idle pose with a shard gate around it during windup, then switches to the charge pose
 * with an afterimage. Alpha ramps in over 4 ticks and out over the 8 ticks ending 22 ticks after
 * windup, and is capped at 0.85.
 */
package dev.alroren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.alroren.combat.CowEchoEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class CowEchoRenderer extends EntityRenderer<CowEchoEntity> {
    private final CowMeshView mesh = new CowMeshView("niu_lai_echo");
    private final CombatVfx effects = new CombatVfx();

    public CowEchoRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(CowEchoEntity entity) {
        return CowMeshView.WHITE;
    }

    @Override
    public void render(CowEchoEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Unlike the creature renderer, an invisible echo also skips the base render.
        if (entity.isInvisible()) return;
        float age = entity.age(partial);
        float alpha = Math.min(Mth.clamp(age / 4f, 0f, 1f),
                Mth.clamp((entity.windup() + 22 - age) / 8f, 0f, 1f)) * 0.85f;
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        if (age >= entity.windup()) {
            // After windup, an afterimage 0.65 behind is drawn at a fifth of the echo's alpha.
            pose.pushPose();
            pose.translate(0.0, 0.02, -0.65);
            mesh.spectral("charge", age * 1.2f, pose, buffers,
                    SkillGeometry.color(SkillGeometry.VIOLET, alpha * 0.20));
            pose.popPose();
        }
        pose.pushPose();
        // Over 6 ticks the body rises from 0.7 below and unsquashes; at age 3 it is half height
        // and 0.35 down.
        float rise = Math.min(1f, age / 6f);
        pose.translate(0.0, (1f - rise) * -0.7, 0.0);
        pose.scale(1f, rise, 1f);
        mesh.spectral(age < entity.windup() ? "idle" : "charge", age * 1.2f, pose, buffers,
                ((int) (alpha * 255f) << 24) | 0xc7b9e8);
        pose.popPose();
        if (age < entity.windup() + 5) {
            // Before windup, burst is 0 and the gate is closed; over the next 5 ticks it opens
            // fully, then the gate is no longer drawn.
            double burst = Math.clamp((age - entity.windup()) / 5f, 0f, 1f);
            effects.gate(pose, buffers, age, burst, alpha);
        }
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }
}
