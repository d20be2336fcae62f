// Stand-in for the host (Minecraft): an entity with a position, a box from its type's size, motion with collision, synced data and saving.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's position, a box sized from its type, motion with block and entity collision,
 * removal and saving. Subclasses define their synced data from inside this constructor and add
 * their own saved fields through the two abstract save hooks.
 */
public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK }

    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData entityData;
    private UUID uuid;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    public float yRotO;
    public double xo, yo, zo;
    public int tickCount;
    public boolean noPhysics, horizontalCollision, verticalCollision;
    private boolean onGround, noGravity, invisible;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(level.random.nextLong(), level.random.nextLong());
        this.bb = boxAt(position);
        // The synced fields are defined here, before any subclass field exists.
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public DamageSources damageSources() { return level.damageSources(); }

    private AABB boxAt(Vec3 at) {
        double half = type.getWidth() / 2.0;
        return new AABB(at.x - half, at.y, at.z - half, at.x + half, at.y + type.getHeight(), at.z + half);
    }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getEyeY() { return position.y + type.getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = boxAt(position);
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yaw); yRotO = yaw; setXRot(pitch);
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yaw) { yRot = yaw; }
    public void setXRot(float pitch) { xRot = pitch; }

    /** The unit vector the entity faces, from yaw and pitch; yaw 0 faces +Z. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSpectator() { return false; }
    /**
     * Any liquid block at the feet counts, lava included, unlike Minecraft, which tracks water
     * contact from fluid heights over the whole box.
     */
    public boolean isInWater() { return level.getBlockState(BlockPos.containing(position)).getBlock() instanceof LiquidBlock; }

    /** Moves by the offset, stopped axis by axis (vertical first) by block boxes and collidable entities. */
    public void move(MoverType type, Vec3 offset) {
        if (noPhysics) { setPos(getX() + offset.x, getY() + offset.y, getZ() + offset.z); return; }
        AABB box = bb;
        var obstacles = level.collisionBoxes(this, box.expandTowards(offset));
        double dy = offset.y;
        for (AABB o : obstacles) dy = clipAxis(1, box, o, dy);
        box = box.move(0, dy, 0);
        double dx = offset.x;
        // There is no stepping up onto ledges, and x is always clipped before z, whereas Minecraft
        // uses the step height and clips the larger horizontal move first.
        for (AABB o : obstacles) dx = clipAxis(0, box, o, dx);
        box = box.move(dx, 0, 0);
        double dz = offset.z;
        for (AABB o : obstacles) dz = clipAxis(2, box, o, dz);
        horizontalCollision = dx != offset.x || dz != offset.z;
        verticalCollision = dy != offset.y;
        onGround = verticalCollision && offset.y < 0;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        if (horizontalCollision) setDeltaMovement(dx != offset.x ? 0 : deltaMovement.x, deltaMovement.y, dz != offset.z ? 0 : deltaMovement.z);
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
    }

    /** How far the box may move along one axis before it meets the obstacle. */
    private static double clipAxis(int axis, AABB box, AABB o, double move) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        double[] olo = {o.minX, o.minY, o.minZ}, ohi = {o.maxX, o.maxY, o.maxZ};
        for (int other = 0; other < 3; other++)
            if (other != axis && (hi[other] <= olo[other] + 1.0E-7 || lo[other] >= ohi[other] - 1.0E-7)) return move;
        if (move > 0 && hi[axis] <= olo[axis] + 1.0E-7) return Math.min(move, olo[axis] - hi[axis]);
        if (move < 0 && lo[axis] >= ohi[axis] - 1.0E-7) return Math.max(move, ohi[axis] - lo[axis]);
        return move;
    }

    public void tick() { baseTick(); }

    public void baseTick() {
        tickCount++;
        xo = getX(); yo = getY(); zo = getZ();
        yRotO = yRot;
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.onEntityRemoved(this);
    }

    /** Plain entities take no damage unless they say otherwise. */
    public boolean hurt(DamageSource source, float amount) { return false; }

    /** Nothing here is made invulnerable, so only a removed entity is. */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }

    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }

    /** Asked of the moving entity: whether the other one, when it can be collided with, stops it. */
    public boolean canCollideWith(Entity other) { return true; }

    /** No teams exist in this host. */
    public boolean isAlliedTo(Entity other) { return false; }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }
    public double distanceToSqr(Vec3 at) { return position.distanceToSqr(at); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    /**
     * The sound plays even for an entity meant to be silent, since no silence flag exists here,
     * unlike Minecraft.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) { level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch); }

    public Component getName() { return Component.translatable(type.getDescriptionId()); }
    public Component getDisplayName() { return getName(); }

    /** Called when a player starts or stops tracking this entity. */
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}

    public AABB getBoundingBoxForCulling() { return bb; }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // The range is 64 times the mean side, with a floor of 1 and no view scale, whereas
        // Minecraft uses 1 only for a NaN size and multiplies by the view scale.
        double range = Math.max(1.0, (bb.maxX - bb.minX + bb.maxY - bb.minY + bb.maxZ - bb.minZ) / 3.0) * 64.0;
        return distance < range * range;
    }

    /** Writes the type id and the entity's state; false for a type that is not saved. */
    public boolean save(CompoundTag tag) {
        if (isRemoved() || !type.canSerialize()) return false;
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        // Position, motion and rotation go in separate keys here, not in the Pos, Motion and
        // Rotation lists that Minecraft writes.
        tag.putDouble("X", getX()); tag.putDouble("Y", getY()); tag.putDouble("Z", getZ());
        tag.putDouble("MotionX", deltaMovement.x); tag.putDouble("MotionY", deltaMovement.y); tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("NoGravity", noGravity);
        addAdditionalSaveData(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        readAdditionalSaveData(tag);
    }

    @Override public String toString() { return getName().getString() + " " + position; }
}
