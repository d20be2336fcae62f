// Stand-in for the host (Minecraft): walks a mob straight towards a point or an entity at its movement speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity followed;
    private Vec3 goal;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(Entity entity, double speed) {
        followed = entity; goal = null; this.speed = speed;
        return true;
    }

    /**
     * Always reports success, unlike Minecraft, which returns false when no path can be found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z); followed = null; this.speed = speed;
        return true;
    }

    public void stop() { goal = null; followed = null; }
    public boolean isDone() { return goal == null && followed == null; }

    /** One step: sets the mob's horizontal motion towards the goal, and stops once it is within reach. */
    public void tick() {
        if (isDone()) return;
        if (followed != null && followed.isRemoved()) { stop(); return; }
        Vec3 to = followed != null ? followed.position() : goal;
        double reach = followed != null ? (mob.getBbWidth() + followed.getBbWidth()) / 2 + 0.5 : 0.5;
        Vec3 flat = new Vec3(to.x - mob.getX(), 0, to.z - mob.getZ());
        if (flat.length() <= reach) { stop(); return; }
        Vec3 step = flat.normalize().scale(Math.min(flat.length(), mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speed));
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
        float yaw = (float) Math.toDegrees(Math.atan2(-flat.x, flat.z));
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
    }
}
