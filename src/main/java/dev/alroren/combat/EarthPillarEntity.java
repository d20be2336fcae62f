/*
 * Blocking pillar that cows walk through and other entities collide with. It is tied to its owner
 * by id and removed after 100 ticks, on the owner's death, or when its health runs out. No state
 * is saved, so a reloaded pillar has no owner and is discarded on its first server tick.
 */
package dev.alroren.combat;

import dev.alroren.AlroRenEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Temporary blocking pillar that lasts at most 100 ticks while its owner lives. */
public final class EarthPillarEntity extends Entity {
    private UUID ownerId;
    /**
     * Health lives only on the server and is neither synced nor saved.
     */
    private float health = 8;

    public EarthPillarEntity(EntityType<? extends EarthPillarEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override public boolean canBeCollidedWith() { return !isRemoved(); }
    /**
     * Cows pass through their own pillars, while other entities are blocked; collision is asked of the
     * mover, so AlroRenEntity keeps this rule when a cow moves.
     */
    @Override public boolean canCollideWith(Entity other) { return !(other instanceof AlroRenEntity) && super.canCollideWith(other); }
    @Override public boolean isPickable() { return true; }
    @Override public boolean isPushable() { return false; }

    public void configure(AlroRenEntity owner) { ownerId = owner.getUUID(); }

    @Override
    public void tick() {
        super.tick();
        // The discard checks run on the server only; clients wait for the server to remove the
        // pillar.
        if (level() instanceof ServerLevel level && (tickCount >= 100 || ownerId == null
                || !(level.getEntity(ownerId) instanceof AlroRenEntity owner) || !owner.isAlive())) discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hits from any AlroRenEntity are refused, so cows cannot break pillars.
        if (level().isClientSide || isInvulnerableTo(source) || amount <= 0 || source.getEntity() instanceof AlroRenEntity) return false;
        health -= amount;
        // Damage adds up across hits: two hits of 5 take health from 8 to 3 and then to -2, which
        // removes the pillar.
        if (health <= 0) discard();
        return true;
    }
}
