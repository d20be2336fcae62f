/*
 * Defines a cow-like boss mob, built as a mother or a son variant, whose animation and combat
 * state live in synced entity data so clients can render them. On the server, tick drives
 * CowCombat, refreshes the yellow boss bar from health and clears a finished non-combat clip. The
 * command path (playClip) and the combat path (startCombatAnimation) both write the same three
 * animation fields: clip index, start tick and rate. Clients derive the current frame from game
 * time minus the start tick, times the rate. Only the awakened flag is saved; combat is reset
 * after load and aborted on death or removal.
 */
package dev.alroren;

import dev.alroren.combat.CombatPattern;
import dev.alroren.combat.CowCombat;
import dev.alroren.combat.CowCombatGoal;
import dev.alroren.combat.EarthPillarEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class AlroRenEntity extends PathfinderMob {
    /**
     * A clip's position in this list is the index stored in ANIMATION and looked up by clipLength,
     * so the order here must match the lengths table there.
     */
    public static final List<String> CLIPS = List.of("idle", "walk", "charge", "stomp", "call", "awaken");
    /**
     * Current clip index, where -1 means none; together with ANIMATION_START (the game tick the
     * clip began) and ANIMATION_RATE (frames per tick), it lets clients compute the frame without
     * further packets.
     */
    private static final EntityDataAccessor<Integer> ANIMATION = SynchedEntityData.defineId(AlroRenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ANIMATION_START = SynchedEntityData.defineId(AlroRenEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Float> ANIMATION_RATE = SynchedEntityData.defineId(AlroRenEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Ordinal of the current CombatPattern, mapped back by combatPattern; COMBAT_START holds the
     * tick at which setCombatPattern last ran.
     */
    private static final EntityDataAccessor<Integer> PATTERN = SynchedEntityData.defineId(AlroRenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(AlroRenEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Long> COMBAT_START = SynchedEntityData.defineId(AlroRenEntity.class, EntityDataSerializers.LONG);

    private final boolean mother;
    private final CowCombat combat = new CowCombat(this);
    /**
     * Viewers follow entity tracking: players are added in startSeenByPlayer and removed in
     * stopSeenByPlayer.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);

    public AlroRenEntity(EntityType<? extends AlroRenEntity> type, Level level, boolean mother) {
        super(type, level);
        this.mother = mother;
        // Experience dropped on death is 60 for the mother and 20 for the son; persistence keeps
        // either from despawning.
        xpReward = mother ? 60 : 20;
        setPersistenceRequired();
    }

    public boolean isMother() { return mother; }
    public CowCombat combat() { return combat; }
    public boolean isAwakened() { return entityData.get(AWAKENED); }

    public void markAwakened() { entityData.set(AWAKENED, true); }

    public void setCombatPattern(CombatPattern pattern) {
        entityData.set(PATTERN, pattern.ordinal());
        entityData.set(COMBAT_START, level().getGameTime());
    }

    /**
     * Ticks since the pattern was set, plus the render partial tick; for example, a pattern set at
     * tick 1000, read at tick 1012 with partial 0.5, gives 12.5.
     */
    public float combatAge(float partial) { return level().getGameTime() - entityData.get(COMBAT_START) + partial; }

    public CombatPattern combatPattern() { return CombatPattern.values()[entityData.get(PATTERN)]; }

    /**
     * The mother is slower but much tougher (400 health, 18 attack, 0.9 knockback resistance) than
     * the son (120, 8, 0.4); both get a step height of 1 and a follow range of 32.
     */
    public static AttributeSupplier.Builder attributes(boolean mother) {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, mother ? 400.0D : 120.0D)
                .add(Attributes.MOVEMENT_SPEED, mother ? 0.23D : 0.29D)
                .add(Attributes.ATTACK_DAMAGE, mother ? 18.0D : 8.0D)
                .add(Attributes.ARMOR, mother ? 10.0D : 4.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, mother ? 0.9D : 0.4D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Combat sits at priority 1, above wandering and looking around, so it wins over them
        // while it runs.
        goalSelector.addGoal(1, new CowCombatGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Animation starts at -1, so no clip plays on spawn; the 1.2 default rate matches the rate
        // playClip sets.
        builder.define(ANIMATION, -1);
        builder.define(ANIMATION_START, 0L);
        builder.define(ANIMATION_RATE, 1.2F);
        builder.define(PATTERN, 0);
        builder.define(AWAKENED, false);
        builder.define(COMBAT_START, 0L);
    }

    public boolean playClip(int index) {
        // Refused on the client and while combat is active, so command clips never override combat
        // animations; an out-of-range index returns false, which the command counts as unchanged.
        if (level().isClientSide || combat.active() || index < 0 || index >= CLIPS.size()) return false;
        entityData.set(ANIMATION_RATE, 1.2F);
        entityData.set(ANIMATION, index);
        entityData.set(ANIMATION_START, level().getGameTime());
        return true;
    }

    private int clipLength(int index) {
        // Clip lengths in frames, indexed like CLIPS; only walk differs by variant, at 44 for the
        // mother and 32 for the son.
        return (new int[]{80, mother ? 44 : 32, 36, 52, 60, 80})[index];
    }

    public void startCombatAnimation(int index, int duration) {
        // The rate is chosen so the clip spans exactly duration ticks: stomp (52 frames) over 26
        // ticks gives a rate of 2.0, so animationFrame reaches 52 at tick 26.
        entityData.set(ANIMATION_RATE, clipLength(index) / (float)duration); entityData.set(ANIMATION, index); entityData.set(ANIMATION_START, level().getGameTime());
    }

    public void clearAnimation() { entityData.set(ANIMATION, -1); }
    public int animationIndex() { return entityData.get(ANIMATION); }

    public float animationFrame(float partialTick) {
        // Elapsed ticks plus the partial tick, times the rate; for example, start 100, now 110 and
        // rate 1.2 give frame 12.0.
        return (level().getGameTime() - entityData.get(ANIMATION_START) + partialTick) * entityData.get(ANIMATION_RATE);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server; clients just read the synced data.
        if (level().isClientSide) return;
        // Progress is the health fraction clamped to the range 0 to 1, and the name is refreshed
        // every tick so a renamed boss updates its bar.
        combat.tick(); bossBar.setName(getDisplayName()); bossBar.setProgress(Math.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
        int index = animationIndex();
        // A non-combat clip is cleared once its frame passes its length: at rate 1.2, the 80-frame
        // idle clip clears after about 67 ticks. Combat clips are left running here.
        if (!combat.active() && index >= 0 && animationFrame(0) >= clipLength(index)) clearAnimation();
    }

    /**
     * Always reports no hit, so the vanilla melee attack deals nothing from this mob.
     */
    @Override public boolean doHurtTarget(Entity target) { return false; }

    /**
     * Collision is asked of the moving entity, so cows pass through pillars here.
     */
    @Override public boolean canCollideWith(Entity other) { return !(other instanceof EarthPillarEntity) && super.canCollideWith(other); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // During the AWAKEN pattern, damage is cut to a quarter (20 becomes 5) unless the source
        // carries the bypasses-invulnerability tag.
        if (combat != null && combatPattern() == CombatPattern.AWAKEN && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) amount *= 0.25F;
        return super.hurt(source, amount);
    }

    /**
     * Combat is aborted before vanilla death handling runs.
     */
    @Override public void die(DamageSource source) { combat.abort(true); super.die(source); }

    /**
     * Removal for any reason also aborts combat.
     */
    @Override public void remove(RemovalReason reason) { if (combat != null) combat.abort(true); super.remove(reason); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("AlroRenAwakened", isAwakened()); }

    /**
     * Only the awakened flag is restored; pattern and animation data are not saved, so combat is
     * reset rather than resumed.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); entityData.set(AWAKENED, tag.getBoolean("AlroRenAwakened")); combat.resetAfterLoad(); }

    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossBar.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossBar.removePlayer(player); }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.COW_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.COW_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.COW_DEATH; }
    /**
     * A lower pitch for the mother and a higher one for the son, applied to the cow sounds above.
     */
    public float getVoicePitch() { return mother ? 0.65F : 1.15F; }
}
