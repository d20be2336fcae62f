/*
 * Transient dash copy of a cow. configure fixes its owner, target, damage and flat heading and
 * spawns a path warning. Ticking waits out the windup, dashes 14 ticks, then discards itself. Its
 * owner and target ids are not saved, so after a reload the first server tick discards it.
 */
package dev.alroren.combat;

import dev.alroren.AlroRenEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A transient copy of the cow that performs one telegraphed dash path. */
public final class CowEchoEntity extends Entity {
    private static final EntityDataAccessor<Long> BORN = SynchedEntityData.defineId(CowEchoEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> WINDUP = SynchedEntityData.defineId(CowEchoEntity.class, EntityDataSerializers.INT);
    /**
     * The warning id lets removal take the telegraph down with the echo.
     */
    private UUID ownerId, targetId, warningId;
    private float damage;
    private Vec3 direction = Vec3.ZERO;
    /**
     * Holds the ids of entities already hit, so each one is damaged at most once per dash.
     */
    private final Set<UUID> hits = new HashSet<>();

    public CowEchoEntity(EntityType<? extends CowEchoEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(BORN, 0L); b.define(WINDUP, 16); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override public boolean isPickable() { return true; }
    @Override public boolean isPushable() { return false; }

    public void configure(AlroRenEntity owner, LivingEntity target, int delay, float damage) {
        ownerId = owner.getUUID(); targetId = target.getUUID(); this.damage = damage;
        // BORN is synced so clients can compute the same age. WINDUP is 16 plus the extra delay.
        entityData.set(BORN, level().getGameTime()); entityData.set(WINDUP, 16 + delay);
        Vec3 toTarget = target.position().subtract(position());
        // The heading comes from the current position, so the echo must be placed before configure
        // is called.
        direction = new Vec3(toTarget.x, 0, toTarget.z).normalize();
        setYRot((float) Math.toDegrees(Math.atan2(-direction.x, direction.z)));
        SkillVisualEntity warning = owner.combat().visual(SkillVisualEntity.Kind.CHARGE_PATH, position(), 0.35, 9.8, 0, 0, windup(), direction);
        if (warning != null) warningId = warning.getUUID();
    }

    public float age(float partialTick) { return level().getGameTime() - entityData.get(BORN) + partialTick; }
    public int windup() { return entityData.get(WINDUP); }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (ownerId == null || targetId == null
                || !(level.getEntity(ownerId) instanceof AlroRenEntity owner) || !owner.isAlive()
                || !(level.getEntity(targetId) instanceof LivingEntity target) || !owner.combat().validTarget(target)) {
            discard();
            return;
        }
        // With delay 4 the windup is 20, the echo moves at ages 20–33, and it is discarded at age
        // 42.
        int age = (int) age(0);
        int end = windup() + 22;
        if (age >= end) { discard(); return; }
        // The dash only moves during the 14 ticks right after the windup.
        if (age < windup() || age >= windup() + 14) return;
        Vec3 previous = position();
        // Blocks are cleared before the move so the 0.7-per-tick step is not stopped by them; 14
        // steps cover the 9.8-block path of the warning.
        ChargeBlockBreaker.clear(this, owner, direction.scale(0.7));
        move(MoverType.SELF, direction.scale(0.7));
        Vec3 now = position();
        // Candidates come from a loose box around this tick's step.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, new AABB(previous, now).inflate(1, 1.5, 1), owner.combat()::validTarget)) {
            // A target counts as hit when it is within 0.35 plus half its width of the step
            // segment, for example 0.65 for a 0.6-wide entity, and within 1.2 vertically. It is
            // recorded only when the owner's hit call succeeds.
            double width = 0.35 + hit.getBbWidth() * 0.5;
            if (!hits.contains(hit.getUUID()) && Math.abs(hit.getY() - getY()) <= 1.2
                    && CombatRules.segmentDistanceSquared(hit.getX(), hit.getZ(), previous.x, previous.z, now.x, now.z) <= width * width
                    && owner.combat().hit(hit, damage, 0.3, previous, false, false)) hits.add(hit.getUUID());
        }
        // Striking a wall ends the dash early.
        if (horizontalCollision) discard();
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || amount <= 0) return false;
        // Damage from any AlroRenEntity is ignored; any other positive damage removes the echo at
        // once.
        if (source.getEntity() instanceof AlroRenEntity) return false;
        discard(); return true;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Overriding remove covers every removal path, including discard.
        if (warningId != null && level() instanceof ServerLevel level && level.getEntity(warningId) instanceof Entity warning) warning.discard();
        super.remove(reason);
    }
}
