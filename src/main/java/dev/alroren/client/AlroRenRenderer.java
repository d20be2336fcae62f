/*
 * Draws the mother and son creatures from a posed mesh. The animation clip and time come from the
 * entity's synced animation index, or from walk speed when the index is out of range. Body yaw and
 * death tilt go on an outer pose. The charge attack then adds golden crescents and afterimages by
 * phase, and leans the body before drawing it. An awaken attack overlays a fading spectral
 * guardian; an awakened creature outside that attack shows a shield instead. Every push is matched
 * by a pop, so the base render receives the pose as it came in.
 */
package dev.alroren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.alroren.AlroRenEntity;
import dev.alroren.combat.CombatPattern;
import dev.alroren.combat.CombatRules;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class AlroRenRenderer extends EntityRenderer<AlroRenEntity> {
    private final CowMeshView body;
    /**
     * Always the golden_mother model, so the son's awaken overlay also shows the mother's shape.
     */
    private final CowMeshView guardian;
    private final CombatVfx effects = new CombatVfx();

    public AlroRenRenderer(EntityRendererProvider.Context context, String assetName) {
        super(context);
        this.body = new CowMeshView(assetName);
        this.guardian = new CowMeshView("golden_mother");
        // The mother asset casts a 0.65 shadow, and any other asset name gets 0.33.
        this.shadowRadius = assetName.equals("golden_mother") ? 0.65F : 0.33F;
    }

    @Override
    public ResourceLocation getTextureLocation(AlroRenEntity entity) {
        return CowMeshView.WHITE;
    }

    @Override
    public void render(AlroRenEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Invisible entities skip every mesh and effect but still reach the base render.
        if (entity.isInvisible()) {
            super.render(entity, yaw, partial, pose, buffers, light);
            return;
        }
        final int index = entity.animationIndex();
        String clip;
        float time;
        // Indices outside the clip list, including negative ones, fall back to locomotion; the
        // mother substitutes "roar" wherever the list says "call".
        if (index >= 0 && index < AlroRenEntity.CLIPS.size()) {
            clip = AlroRenEntity.CLIPS.get(index);
            if (entity.isMother() && clip.equals("call")) clip = "roar";
            time = entity.animationFrame(partial);
        } else {
            // Speed above 0.02 counts as walking, and the clip time runs at 1.2 per tick, so tick
            // 10 with partial 0.5 gives 12.6.
            clip = entity.walkAnimation.speed(partial) > 0.02F ? "walk" : "idle";
            time = (entity.tickCount + partial) * 1.2F;
        }
        pose.pushPose();
        // rotLerp interpolates body yaw along the short way round, so crossing 360 degrees does
        // not spin the model; the angle is negated to turn the mesh the same way as the entity.
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partial,
                entity.yBodyRotO, entity.yBodyRot)));
        if (entity.deathTime > 0) {
            // Rolls 4.5 degrees per tick of dying and stays at the 90 degree cap from 20 ticks on.
            pose.mulPose(Axis.ZP.rotationDegrees(Math.min(90f, (entity.deathTime + partial) * 4.5f)));
        }
        if (entity.combatPattern() == CombatPattern.CHARGE) {
            // The combat age is taken modulo the charge cycle, so the windup and burst effects
            // repeat every cycle. During windup, progress runs from 0 to 1, which grows the
            // crescent from 0.75 to 1.0 of its side size and its alpha from 0.18 to 0.66.
            final float cycleAge = entity.combatAge(partial)
                    % CombatRules.chargeCycle(entity.isMother());
            final int windup = CombatRules.chargeWindup(entity.isMother());
            if (cycleAge < windup) {
                final double progress = (double) cycleAge / windup;
                final double side = entity.isMother() ? 1.10 : 0.56;
                this.effects.crescent(pose, buffers,
                        entity.isMother() ? 2.70 : 1.15, 0.50, side * (0.75 + progress * 0.25),
                        90.0, 0.18 + progress * 0.48);
            } else if (cycleAge < windup + 11) {
                final double burst = cycleAge - windup;
                for (int echo = 2; echo >= 1; echo--) {
                    pose.pushPose();
                    pose.translate(0.0, 0.02, -echo * 0.85);
                    this.body.spectral("charge", time, pose, buffers,
                            SkillGeometry.color(SkillGeometry.GOLD, 0.16 / echo));
                    pose.popPose();
                }
                final double height = entity.isMother() ? 2.45 : 1.02;
                final double side = entity.isMother() ? 1.24 : 0.66;
                this.effects.crescent(pose, buffers, height, 0.95, side,
                        90.0 + burst * 5.0, 0.92);
                this.effects.crescent(pose, buffers, height, 0.45, side * 0.90,
                        80.0 + burst * 5.0, 0.22);
            }
        }
        pose.pushPose();
        if (entity.combatPattern() == CombatPattern.CHARGE) {
            final double cycle = entity.combatAge(partial)
                    % CombatRules.chargeCycle(entity.isMother());
            final int windup = CombatRules.chargeWindup(entity.isMother());
            // The lean tips back toward -4 degrees over the windup and holds 12 degrees for
            // DASH_TICKS. It then drops 3 degrees per tick, reaching 0 four ticks after the dash.
            final double lean = cycle < windup ? -4.0 * cycle / windup
                    : cycle < windup + CombatRules.DASH_TICKS ? 12.0
                            : Math.max(0.0, 12.0 - (cycle - windup - CombatRules.DASH_TICKS) * 3.0);
            pose.mulPose(Axis.XP.rotationDegrees((float) lean));
        }
        this.body.draw(clip, time, pose, buffers, light,
                OverlayTexture.pack(0.0F, entity.hurtTime > 0 || entity.deathTime > 0), 0xffffffff);
        pose.popPose();
        if (entity.combatPattern() == CombatPattern.AWAKEN) {
            pose.pushPose();
            pose.translate(0.3, 0.65, -1.9);
            final float scale = entity.isMother() ? 1.32F : 1.06F;
            pose.scale(scale, scale, scale);
            // The product fades the guardian in over the first 8 ticks and out over the 10 ticks
            // before age 66. Age 4 and age 61 each give 0.5.
            final float opacity = Math.min(1.0F, entity.combatAge(partial) / 8.0F)
                    * Math.min(1.0F, (66.0F - entity.combatAge(partial)) / 10.0F);
            this.guardian.spectral("awaken", time, pose, buffers,
                    SkillGeometry.color(0xffe4a0, 0.44 * opacity));
            this.effects.crescent(pose, buffers, 3.25, -0.25, 1.26, 90.0, 0.88 * opacity);
            pose.popPose();
        } else if (entity.isAwakened()) {
            // The shield sits to the side at a height of 2.25 for the mother or 1.0 for the son,
            // turned 25 degrees, at 0.28 scale and 0.75 alpha.
            this.effects.shield(pose, buffers, entity.isMother() ? 1.00 : 0.60,
                    entity.isMother() ? 2.25 : 1.00, -0.20, 25.0, 0.28, 0.75);
        }
        // Pops the outer pose that holds the body yaw and death tilt.
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }
}
