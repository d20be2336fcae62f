// Stand-in for the host (Minecraft): a flat world of blocks and entities, with game time and recorded particles and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level {
    /** The floor's top face; below it lie three layers of dirt on bedrock. */
    public static final int FLOOR_TOP = 0;

    public final boolean isClientSide;
    /**
     * Seeded with 0, so each run draws the same numbers, unlike Minecraft, whose level random has
     * no fixed seed.
     */
    public final Random random = new Random(0);
    protected long gameTime;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    public final Map<String, Integer> particles = new TreeMap<>();
    public final Map<String, Integer> sounds = new TreeMap<>();
    public int brokenBlocks;

    protected Level(boolean clientSide) { this.isClientSide = clientSide; }

    public long getGameTime() { return gameTime; }
    public DamageSources damageSources() { return damageSources; }
    /**
     * Any x and z count as loaded between heights -64 and 319, whereas Minecraft asks whether the
     * chunk is actually loaded.
     */
    public boolean hasChunkAt(BlockPos pos) { return pos.getY() >= -64 && pos.getY() < 320; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) return state;
        int y = pos.getY();
        if (y == FLOOR_TOP - 4) return Blocks.BEDROCK.defaultBlockState();
        return (y < FLOOR_TOP && y > FLOOR_TOP - 4 ? Blocks.DIRT : Blocks.AIR).defaultBlockState();
    }

    /**
     * The flags are ignored and neighbours get no updates, unlike Minecraft's setBlock.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!hasChunkAt(pos)) return false;
        placed.put(pos, state);
        return true;
    }

    /** Replaces the block with air; false when there was nothing to break. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        // Drop and breaker are ignored, so no loot drops, whereas Minecraft drops the block's loot
        // when drop is true.
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        brokenBlocks++;
        return true;
    }

    /** The collision boxes of the blocks that touch the area, in world space. */
    public List<AABB> blockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed((int) Math.floor(area.minX), (int) Math.floor(area.minY), (int) Math.floor(area.minZ),
                (int) Math.floor(area.maxX), (int) Math.floor(area.maxY), (int) Math.floor(area.maxZ))) {
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
            if (!shape.isEmpty()) boxes.add(shape.bounds().move(pos.getX(), pos.getY(), pos.getZ()));
        }
        return boxes;
    }

    /** Boxes that stop the mover inside the area: blocks, and collidable entities that the mover collides with. */
    public List<AABB> collisionBoxes(Entity mover, AABB area) {
        List<AABB> boxes = blockBoxes(area);
        for (Entity other : entities)
            if (other != mover && !other.isRemoved() && other.canBeCollidedWith() && mover.canCollideWith(other)
                    && other.getBoundingBox().intersects(area)) boxes.add(other.getBoundingBox());
        return boxes;
    }

    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    public boolean noCollision(Entity entity, AABB box) {
        for (AABB other : collisionBoxes(entity, box.inflate(1.0E-7))) if (other.intersects(box)) return false;
        return true;
    }

    /** A ray cast through the blocks' collision boxes; fluids are passed through. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double nearest = Double.MAX_VALUE;
        boolean hit = false;
        for (BlockPos pos : BlockPos.betweenClosed((int) Math.floor(Math.min(from.x, to.x)), (int) Math.floor(Math.min(from.y, to.y)), (int) Math.floor(Math.min(from.z, to.z)),
                (int) Math.floor(Math.max(from.x, to.x)), (int) Math.floor(Math.max(from.y, to.y)), (int) Math.floor(Math.max(from.z, to.z)))) {
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
            if (shape.isEmpty()) continue;
            double t = shape.bounds().move(pos.getX(), pos.getY(), pos.getZ()).clip(from, to);
            if (t >= 0 && t < nearest) { nearest = t; hit = true; }
        }
        return hit ? new BlockHitResult(from.add(to.subtract(from).scale(nearest)), false) : new BlockHitResult(to, true);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        for (ServerPlayer player : players()) if (player != entity) entity.startSeenByPlayer(player);
        if (entity instanceof ServerPlayer player) for (Entity other : entities) if (other != player) other.startSeenByPlayer(player);
        return true;
    }

    /** Called once as an entity is removed: the players stop seeing it. */
    public void onEntityRemoved(Entity entity) {
        for (ServerPlayer player : players()) if (player != entity) entity.stopSeenByPlayer(player);
    }

    public List<Entity> getAllEntities() { return entities.stream().filter(entity -> !entity.isRemoved()).toList(); }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, entity -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities))
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        return found;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only counts each sound id; position, volume, pitch and the excepted player are ignored,
        // where Minecraft sends the sound to players nearby.
        sounds.merge(sound.id(), 1, Integer::sum);
    }
}
