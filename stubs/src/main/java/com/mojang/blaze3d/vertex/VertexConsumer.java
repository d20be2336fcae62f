// Stand-in for the host (Minecraft): the sink that a render type's vertices are written to.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexConsumer {
    /** Starts a vertex at a position already in the buffer's space. */
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    /** Sets a normal already in the buffer's space. */
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    /** Turns the normal by the pose's normal matrix and gives it unit length again. */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(x, y, z, new Vector3f());
        float length = normal.length();
        if (length > 1.0e-6f) normal.div(length);
        return setNormal(normal.x, normal.y, normal.z);
    }
}
