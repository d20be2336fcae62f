// Stand-in for the host (Minecraft): an entity with attributes, health, effects, damage, death, knockback, gravity and a walk cycle.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps health as synced data clamped to the max-health attribute, and adds effects, damage, death
 * and movement. Each tick runs the AI step and travel, then counts effects and hurt time down, and
 * removes the body twenty ticks after death.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeSupplier attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot, yBodyRotO, yHeadRot;
    public int hurtTime, deathTime;
    protected boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type);
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH, 1.0F); }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.STEP_HEIGHT);
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return entityData.get(DATA_HEALTH); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH, Math.clamp(health, 0.0F, getMaxHealth())); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public void setYBodyRot(float yaw) { yBodyRot = yaw; }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yaw) { yHeadRot = yaw; }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GENERIC_HURT; }
    protected SoundEvent getDeathSound() { return SoundEvents.GENERIC_DEATH; }
    public float getVoicePitch() { return 1.0F; }

    /** Takes the damage from health, remembers a living attacker, plays the hurt sound, and dies at zero. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying() || amount <= 0) return false;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        hurtTime = 10;
        // Health falls by the whole amount, since armor, absorption and the hurt cooldown that
        // Minecraft applies are not modeled.
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        else playSound(getHurtSound(source), 1.0F, getVoicePitch());
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        // Only the death sound plays, and no loot drops, unlike Minecraft.
        playSound(getDeathSound(), 1.0F, getVoicePitch());
    }

    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** Pushes away from (x, z), weakened by knockback resistance; on the ground it also lifts. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2 - push.x, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y, motion.z / 2 - push.z);
    }

    /** Keeps the stronger, then the longer, of an old and a new instance of the same effect. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) return false;
        // The source is ignored and the weaker instance is dropped outright, whereas Minecraft
        // keeps it hidden and resumes it once the stronger one runs out.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        super.tick();
        aiStep();
        // Effects only count down here: poison never hurts and regeneration never heals, unlike
        // Minecraft.
        effects.values().removeIf(effect -> !effect.tick());
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying() && ++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        if (!isDeadOrDying()) serverAiStep();
        travel();
    }

    protected void serverAiStep() {}

    /** Gravity unless no-gravity, one collided move, then ground or air friction. */
    protected void travel() {
        Vec3 motion = getDeltaMovement();
        // Gravity is added before the move, while Minecraft subtracts it after the move, and there
        // is no water or lava handling.
        if (!isNoGravity()) setDeltaMovement(motion.x, motion.y - 0.08, motion.z);
        double x = getX(), z = getZ();
        move(MoverType.SELF, getDeltaMovement());
        motion = getDeltaMovement();
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        walkAnimation.update((float) Math.min(1.0, Math.hypot(getX() - x, getZ() - z) * 4.0), 0.4F);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", getHealth()); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) setHealth(tag.getFloat("Health")); }
}
