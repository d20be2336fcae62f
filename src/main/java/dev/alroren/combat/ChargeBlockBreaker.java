/*
 * Destroys the blocks in the box an entity sweeps through on its next move, on the server only and
 * only when the owner may grief. The box is the mover's bounding box stretched along the movement
 * and padded sideways, but the scan starts at the mover's feet rather than the box bottom. Each
 * block must pass the skip checks and then both the block's own veto and the destroy event.
 */
package dev.alroren.combat;

import dev.alroren.AlroRenEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.EventHooks;

/** Breaks blocks in a charging entity's path, skipping air, liquids, unbreakable blocks and the floor beneath it. */
public final class ChargeBlockBreaker {
    private ChargeBlockBreaker() {}

    public static void clear(Entity mover, AlroRenEntity owner, Vec3 movement) {
        if (!(mover.level() instanceof ServerLevel level) || !EventHooks.canEntityGrief(level, owner)) return;
        // The sideways padding depends on the mover: 1.0 for a mother, 0.65 for any other
        // AlroRenEntity, and 0.4 for anything else, such as an echo.
        double wide = mover instanceof AlroRenEntity cow ? cow.isMother() ? 1.0 : 0.65 : 0.4;
        AABB box = mover.getBoundingBox().expandTowards(movement).inflate(wide, 0.35, wide);
        // Standing at y 64.0 gives feet 64.02, so the scan begins at block row 64 and the floor at
        // row 63 is never touched.
        double feet = mover.getY() + 0.02;
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(box.minX), Mth.floor(feet), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            // Positions in unloaded chunks are skipped, so the sweep never reads or loads them.
            if (!level.hasChunkAt(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.getBlock() instanceof LiquidBlock) continue;
            if (state.getDestroySpeed(level, pos) < 0) continue;
            VoxelShape shape = state.getCollisionShape(level, pos);
            // A slab at row 64 with a top at 64.5 is above feet 64.02 and breaks. Blocks with an
            // empty collision shape are never skipped here.
            if (!shape.isEmpty() && pos.getY() + shape.bounds().maxY <= feet) continue;
            if (state.canEntityDestroy(level, pos, owner) && EventHooks.onEntityDestroyBlock(owner, pos, state)) {
                level.destroyBlock(pos, true, owner);
            }
        }
    }
}
