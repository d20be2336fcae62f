// Stand-in for the host (Minecraft): a mob targets whoever last hurt it, and may alert others of its kind nearby.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private boolean alertOthers;
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    public HurtByTargetGoal setAlertOthers() {
        alertOthers = true;
        return this;
    }

    private static boolean attackable(LivingEntity target) {
        return target != null && target.isAlive() && !target.isSpectator() && !(target instanceof Player player && player.isCreative());
    }

    @Override public boolean canUse() { return mob.getLastHurtByMobTimestamp() != timestamp && attackable(mob.getLastHurtByMob()); }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        // The target is kept only by life, game mode and follow range; Minecraft's target goals
        // also drop a target left unseen for a while.
        return attackable(target) && mob.distanceToSqr(target) <= range * range;
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        timestamp = mob.getLastHurtByMobTimestamp();
        mob.setTarget(attacker);
        if (!alertOthers) return;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        for (PathfinderMob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(range, 10.0, range)))
            if (other != mob && other.getTarget() == null && !other.isAlliedTo(attacker)) other.setTarget(attacker);
    }

    @Override public void stop() { mob.setTarget(null); }
}
