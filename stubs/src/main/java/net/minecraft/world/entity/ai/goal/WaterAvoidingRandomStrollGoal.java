// Stand-in for the host (Minecraft): now and then a mob with nothing to do walks to a random dry spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.LiquidBlock;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        this.mob = mob; this.speed = speed;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.level().random.nextInt(120) != 0) return false;
        // The spot keeps the mob's own height; Minecraft's goal also searches land positions above
        // and below the mob.
        double x = mob.getX() + mob.level().random.nextInt(21) - 10, z = mob.getZ() + mob.level().random.nextInt(21) - 10;
        if (mob.level().getBlockState(BlockPos.containing(x, mob.getY(), z)).getBlock() instanceof LiquidBlock) return false;
        return mob.getNavigation().moveTo(x, mob.getY(), z, speed);
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
    @Override public void stop() { mob.getNavigation().stop(); }
}
