// Stand-in for the host (Minecraft): turns a mob's head towards where a goal wants it to look, for the tick it is asked.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;
    private float maxTurn = 10.0F;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
        // maxPitch is ignored and the head never tilts, unlike Minecraft.
        maxTurn = maxYaw;
    }

    public void setLookAt(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
        maxTurn = 10.0F;
    }

    public void tick() {
        if (wanted == null) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-(wanted.x - mob.getX()), wanted.z - mob.getZ()));
        float turn = Mth.clamp(Mth.wrapDegrees(yaw - mob.getYHeadRot()), -maxTurn, maxTurn);
        mob.setYHeadRot(mob.getYHeadRot() + turn);
        wanted = null;
    }
}
