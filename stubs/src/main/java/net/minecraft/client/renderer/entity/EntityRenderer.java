// Stand-in for the host (Minecraft): the base of a renderer that draws one kind of entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** Radius in blocks of the round shadow under the entity. */
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /**
     * Draws the entity in the pose's space, whose origin is the entity's position. The host adds
     * nothing of its own here (no name tag), so the base draws nothing.
     */
    public void render(T entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
    }
}
