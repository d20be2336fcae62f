// Stand-in for the host (NeoForge): the hooks that ask whether a mob may grief; mob griefing is on and nothing vetoes destroying.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class EventHooks {
    private EventHooks() {}

    /** The mobGriefing game rule, which is on in this world. */
    public static boolean canEntityGrief(Level level, Entity entity) { return true; }

    /** No listener cancels a mob's block destruction here. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) { return true; }
}
