/*
 * Goal that claims move, look and jump control for as long as the cow's combat state accepts its
 * target. On each tick when no pattern is running, the cow looks at the target. It then stops
 * walking if tryChoose returns true, or else walks toward the target at speed 1.05.
 */
package dev.alroren.combat;

import dev.alroren.AlroRenEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public final class CowCombatGoal extends Goal {
    private final AlroRenEntity cow;
    public CowCombatGoal(AlroRenEntity cow) {
        this.cow = cow;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override public boolean canUse() { return cow.combat().validTarget(cow.getTarget()); }
    @Override public boolean canContinueToUse() { return canUse(); }
    @Override public boolean requiresUpdateEveryTick() { return true; }
    @Override public void stop() { cow.getNavigation().stop(); }

    @Override
    public void tick() {
        // While a pattern is active the goal leaves movement alone.
        if (cow.combat().active()) return;
        LivingEntity target = cow.getTarget();
        if (target == null) return;
        cow.getLookControl().setLookAt(target, 30, 30);
        if (cow.combat().tryChoose()) cow.getNavigation().stop();
        else cow.getNavigation().moveTo(target, 1.05);
    }
}
