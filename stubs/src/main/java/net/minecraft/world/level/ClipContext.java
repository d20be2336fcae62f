// Stand-in for the host (Minecraft): a ray cast's segment and what it may hit.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft has more block and fluid modes.
 */
public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    /** Blocks are hit by their collision boxes. */
    public enum Block { COLLIDER }

    /** Fluids are passed through. */
    public enum Fluid { NONE }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
}
