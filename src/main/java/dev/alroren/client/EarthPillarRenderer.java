/*
 * Draws the pillar as a stone-textured mesh with a full-circle crack pattern at its base. The
 * pillar rises from 1.7 blocks underground over its first 4 ticks and flattens vertically over the
 * 6 ticks before tick 104.
 */
package dev.alroren.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.alroren.combat.EarthPillarEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class EarthPillarRenderer extends EntityRenderer<EarthPillarEntity> {
    private final CowMeshView mesh = new CowMeshView("earth_pillar");

    public EarthPillarRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.45f;
    }

    @Override
    public ResourceLocation getTextureLocation(EarthPillarEntity entity) {
        return CowMeshView.WHITE;
    }

    @Override
    public void render(final EarthPillarEntity entity,
                       final float yaw,
                       final float partial,
                       final PoseStack pose,
                       final MultiBufferSource buffers,
                       final int light) {
        pose.pushPose();
        float rise = Math.min(1f, (entity.tickCount + partial) / 4f);
        // Sink stays at 1 until tick 98 and reaches 0 at tick 104; at tick 101 the pillar is at
        // half height.
        float sink = Math.min(1f, Math.max(0f, (104 - entity.tickCount - partial) / 6f));
        pose.translate(0.0, (1f - rise) * -1.7, 0.0);
        pose.scale(1f, sink, 1f);
        // Unlike effect meshes, the stone takes the world light passed to the renderer.
        this.mesh.stone(pose, buffers, light, 0xffffffff);
        final SkillGeometry effects = new SkillGeometry(pose, buffers);
        // The cracks are drawn inside the same transform, so they rise and flatten with the
        // pillar. They use radius 0.66, a full circle, full progress and alpha 0.7.
        CombatVfx.cracks(effects, 0.66, 360, 1.0, 0.70);
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }
}
