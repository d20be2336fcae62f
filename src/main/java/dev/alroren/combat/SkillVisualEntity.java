/*
 * Telegraph entity whose kind, birth time, delay, lifetime and shape values are set once in
 * configure and read on clients from synced data. It never collides or falls. The server discards
 * it once its age passes delay plus life, or when its owner is gone or dead. The culling box is
 * widened so large shapes keep rendering.
 */
package dev.alroren.combat;

import dev.alroren.AlroRenEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Temporary skill telegraph whose shape and timing are synced from the server. */
public final class SkillVisualEntity extends Entity {
    /**
     * Kind is synced by ordinal, so reordering these constants changes what clients draw for
     * existing values.
     */
    public enum Kind { CHARGE_PATH, DREAM_CIRCLE, STOMP_WARNING, EARTH_WAVE, FISSURE, VENOM, LIGHTNING, AWAKEN_RING, PILLAR_MARK }
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(SkillVisualEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> BORN = SynchedEntityData.defineId(SkillVisualEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> DELAY = SynchedEntityData.defineId(SkillVisualEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.defineId(SkillVisualEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(SkillVisualEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> REACH = SynchedEntityData.defineId(SkillVisualEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ARC = SynchedEntityData.defineId(SkillVisualEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The owner id is not saved, so a reloaded visual is discarded on its first server tick.
     */
    private UUID ownerId;

    public SkillVisualEntity(EntityType<? extends SkillVisualEntity> type, Level level) { super(type, level); noPhysics = true; setNoGravity(true); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(KIND, 0); b.define(BORN, 0L); b.define(DELAY, 0); b.define(LIFE, 20); b.define(RADIUS, 1F); b.define(REACH, 1F); b.define(ARC, 360F);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    public void configure(AlroRenEntity owner, Kind kind, float radius, float reach, float arc, int delay, int life) {
        ownerId = owner.getUUID();
        // Age is measured from the game time at configure, so an entity that is never configured
        // keeps BORN 0 and is discarded immediately.
        entityData.set(KIND, kind.ordinal()); entityData.set(BORN, level().getGameTime());
        entityData.set(RADIUS, radius); entityData.set(REACH, reach); entityData.set(ARC, arc);
        // A negative delay becomes 0 and a life below 1 becomes 1, so every visual exists for at
        // least one tick.
        entityData.set(DELAY, Math.max(0, delay)); entityData.set(LIFE, Math.max(1, life));
    }

    /**
     * Out-of-range synced values are clamped to the first or last kind rather than throwing.
     */
    public Kind kind() { return Kind.values()[Math.clamp(entityData.get(KIND), 0, Kind.values().length - 1)]; }
    public float age(float partial) { return level().getGameTime() - entityData.get(BORN) + partial; }
    public int delay() { return entityData.get(DELAY); }
    public int life() { return entityData.get(LIFE); }
    public float radius() { return entityData.get(RADIUS); }
    public float reach() { return entityData.get(REACH); }
    public float arc() { return entityData.get(ARC); }

    @Override
    public void tick() {
        super.tick();
        // With delay 10 and life 20, the visual is discarded on the first server tick at which its
        // age reaches 30.
        if (level() instanceof ServerLevel level && (age(0) >= delay() + life() || ownerId == null
                || !(level.getEntity(ownerId) instanceof AlroRenEntity owner) || !owner.isAlive())) discard();
    }

    /**
     * The box is r = max(radius, reach) + 1 around the entity and runs from 4 below to 12 above;
     * radius 0.35 with reach 9.8 gives r 10.8.
     */
    @Override public AABB getBoundingBoxForCulling() { double r = Math.max(radius(), reach()) + 1; return new AABB(getX() - r, getY() - 4, getZ() - r, getX() + r, getY() + 12, getZ() + r); }
    /**
     * The visual is drawn only within 96 blocks, which is a squared distance of 9216.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 96 * 96; }
}
