/*
 * Runs one entity's special attacks on the server. tryChoose picks a pattern and begin starts it.
 * tick then advances elapsed, dispatches to a per-pattern tick method, and calls finish once
 * CombatRules.duration is reached, which records a cooldown. Patterns queue Hazard records through
 * wave, strike and addHazard, which tickHazards applies every tick, even after the pattern ends.
 * They also spawn visual, echo and pillar entities whose UUIDs are kept in children so abort can
 * discard them. The locked direction vector is shared by the dash, the wave cones, pillar
 * placement and visual facing.
 */
package dev.alroren.combat;

import dev.alroren.AlroRenEntity;
import dev.alroren.AlroRenMod;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side combat driver for one AlroRenEntity: runs at most one pattern at a time, owns the
 * hazards it schedules and the entities it spawns (tracked by UUID in children), and discards them
 * on abort.
 */
public final class CowCombat {
    private final AlroRenEntity cow;
    private CombatPattern pattern = CombatPattern.NONE;
    /**
     * Ticks since begin; tick increments it before dispatching, so each per-pattern method first
     * sees 1.
     */
    private int elapsed;
    /**
     * Rotation index into tryChoose's options array; it points at the pattern to try first next
     * time.
     */
    private int selection;
    /**
     * Game time before which tryChoose refuses to start anything; finish sets it 20 or 30 ticks
     * ahead.
     */
    private long nextAttackAt;
    /**
     * Per-pattern cooldown end times; a pattern with no entry counts as ready.
     */
    private final EnumMap<CombatPattern, Long> readyAt = new EnumMap<>(CombatPattern.class);

    /**
     * Horizontal unit vector fixed by lockDirection; dash steps, wave cones, pillar sites and
     * visual yaw all read it.
     */
    private Vec3 direction = new Vec3(0, 0, 1);
    /**
     * Position at the previous dash tick, so sweepCharge tests the whole segment travelled rather
     * than a single point.
     */
    private Vec3 previous = Vec3.ZERO;
    /**
     * Once set, the dash stops moving for the rest of the cycle; it is reset only at the start of
     * each cycle.
     */
    private boolean dashBlocked;
    /**
     * Victims already damaged by the current dash cycle, so each is hit at most once per dash.
     */
    private final Set<UUID> dashHits = new HashSet<>();

    /**
     * Active hazards, capped at 48 by addHazard.
     */
    private final List<Hazard> hazards = new ArrayList<>();
    /**
     * UUIDs of spawned entities owned by this driver; visual refuses to spawn more once 80 are
     * tracked.
     */
    private final List<UUID> children = new ArrayList<>();
    /**
     * Per-victim earliest next hit time, shared by all TRAIL and RIFT hazards, so overlapping
     * trails do not stack damage.
     */
    private final Map<UUID, Long> nextHazardHit = new HashMap<>();
    /**
     * Filled by planPillars when STOMP begins and emptied by spawnPillars, so sites are used once.
     */
    private final List<Vec3> pillarSites = new ArrayList<>();
    /**
     * Target position captured when DREAM begins; the circle, echoes and slow all use it even if
     * the target moves.
     */
    private Vec3 dreamCenter = Vec3.ZERO;

    public CowCombat(AlroRenEntity cow) { this.cow = cow; }

    private ServerLevel level() { return (ServerLevel) cow.level(); }
    private boolean mother() { return cow.isMother(); }
    private long now() { return cow.level().getGameTime(); }
    public boolean active() { return pattern != CombatPattern.NONE; }
    public CombatPattern pattern() { return pattern; }
    public int elapsed() { return elapsed; }
    public int hazardCount() { return hazards.size(); }

    /**
     * Excludes other AlroRenEntity instances, allies, spectators and creative players, so no
     * attack damages kin.
     */
    public boolean validTarget(LivingEntity target) {
        return target != null && target.isAlive() && target.level() == cow.level()
                && target != cow && !(target instanceof AlroRenEntity) && !cow.isAlliedTo(target)
                && !target.isSpectator()
                && !(target instanceof Player player && player.isCreative());
    }

    /**
     * Checks run in order: global delay, the forced AWAKEN below half health (before any range or
     * sight test), then an 18-block range and line of sight. After that comes STOMP within 4
     * blocks, then the rotation.
     */
    public boolean tryChoose() {
        if (active() || cow.isNoAi() || now() < nextAttackAt || !validTarget(cow.getTarget())) return false;
        if (!cow.isAwakened() && cow.getHealth() <= cow.getMaxHealth() * 0.5F)
            return begin(CombatPattern.AWAKEN, cow.getTarget());
        if (cow.distanceToSqr(cow.getTarget()) > 324.0 || !cow.hasLineOfSight(cow.getTarget())) return false;
        CombatPattern[] options = {CombatPattern.CHARGE, CombatPattern.DREAM, CombatPattern.STOMP};
        if (cow.distanceToSqr(cow.getTarget()) < 16.0 && available(CombatPattern.STOMP))
            return begin(CombatPattern.STOMP, cow.getTarget());
        // rotate through the patterns, starting after the last one used
        for (int i = 0; i < options.length; i++) {
            // Example: selection is 1 and DREAM is on cooldown, so i=1 picks STOMP and selection
            // becomes (1+1+1)%3=0, making CHARGE the first choice next time.
            CombatPattern next = options[(selection + i) % options.length];
            if (available(next)) {
                selection = (selection + i + 1) % options.length;
                return begin(next, cow.getTarget());
            }
        }
        return false;
    }

    private boolean available(CombatPattern next) {
        return now() >= readyAt.getOrDefault(next, 0L);
    }

    /**
     * Rejects targets beyond 40 blocks, although tick only aborts beyond 48, which leaves room for
     * the target to move during a pattern.
     */
    public boolean begin(CombatPattern next, LivingEntity target) {
        if (cow.level().isClientSide || !cow.isAlive() || active() || next == CombatPattern.NONE
                || !validTarget(target) || cow.distanceToSqr(target) > 40.0 * 40.0) return false;
        if (next == CombatPattern.AWAKEN && cow.isAwakened()) return false;
        // The target is set before lockDirection, which reads cow.getTarget() to aim.
        cow.setTarget(target); cow.getNavigation().stop();
        // Resets per-pattern state left over from any earlier run before the new pattern's first
        // tick.
        pattern = next; elapsed = 0; dashHits.clear(); dashBlocked = false; pillarSites.clear();
        cow.setCombatPattern(next);
        if (next == CombatPattern.AWAKEN) cow.markAwakened();
        lockDirection();
        switch (next) {
            case CHARGE -> cow.startCombatAnimation(2, CombatRules.chargeCycle(mother()));
            // planPillars runs after lockDirection because the sites are rotated from the freshly
            // locked direction.
            case STOMP -> { cow.startCombatAnimation(3, CombatRules.stompCycle(mother())); planPillars(); }
            case DREAM -> { cow.startCombatAnimation(4, CombatRules.duration(next, mother())); dreamCenter = target.position(); }
            case AWAKEN -> cow.startCombatAnimation(mother() ? 5 : 4, 66);
            default -> {}
        }
        // The mother plays at a lower pitch (0.65 instead of 1.05).
        cow.playSound(switch(next){case STOMP->SoundEvents.STONE_BREAK;case DREAM->SoundEvents.AMETHYST_BLOCK_RESONATE;case AWAKEN->SoundEvents.BEACON_ACTIVATE;default->SoundEvents.RAVAGER_ROAR;},1.2F,mother()?0.65F:1.05F);
        return true;
    }

    /**
     * Hazards are ticked whether or not a pattern is active, so waves, trails and lightning still
     * land after finish.
     */
    public void tick() {
        if (cow.level().isClientSide) return;
        // Death discards every owned hazard and entity.
        if (!cow.isAlive()) { abort(true); return; }
        // anything still running is cancelled once the target is lost or too far away
        if ((active() || !hazards.isEmpty() || !children.isEmpty()) && (!validTarget(cow.getTarget()) || cow.distanceToSqr(cow.getTarget()) > 48.0*48.0)) { abort(true); return; }
        if (active()) {
            // Navigation is stopped every tick so pathfinding cannot move the cow during a
            // pattern. Only CHARGE keeps horizontal velocity.
            elapsed++; cow.getNavigation().stop();
            if (pattern != CombatPattern.CHARGE) stopHorizontal();
            switch (pattern) {
                case CHARGE -> tickCharge();
                case STOMP -> tickStomp();
                case DREAM -> tickDream();
                case AWAKEN -> tickAwaken();
                default -> {}
            }
            // The check follows the pattern tick, so the last tick's events still fire before
            // finish resets the state.
            if (elapsed >= CombatRules.duration(pattern, mother())) finish();
        }
        tickHazards();
        // Once a second, expired hit cooldowns are pruned and children that no longer resolve to a
        // loaded entity are dropped.
        if (now() % 20L == 0L) {
            nextHazardHit.entrySet().removeIf(e -> e.getValue() < now());
            children.removeIf(id -> level().getEntity(id) == null);
        }
    }

    /**
     * Aims at the target's horizontal offset, or the look angle without a target. A zero offset
     * falls back to facing +Z.
     */
    private void lockDirection() {
        LivingEntity target = cow.getTarget();
        Vec3 delta = target == null ? cow.getLookAngle() : target.position().subtract(cow.position());
        direction = new Vec3(delta.x, 0, delta.z).normalize();
        if (direction.lengthSqr() < 0.01) direction = new Vec3(0, 0, 1);
        // The yaw uses the game's convention: (0,0,1) gives 0 degrees and (1,0,0) gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
        cow.setYRot(yaw); cow.setYBodyRot(yaw); cow.setYHeadRot(yaw); previous = cow.position();
    }

    private void stopHorizontal() { cow.setDeltaMovement(0, cow.getDeltaMovement().y, 0); }

    /**
     * Each cycle holds still for windup ticks, dashes for 10 ticks, then stands until the cycle
     * ends; round counts completed cycles.
     */
    private void tickCharge() {
        int cycle = CombatRules.chargeCycle(mother());
        int local = (elapsed - 1) % cycle;
        int round = (elapsed - 1) / cycle;
        int windup = CombatRules.chargeWindup(mother());
        if (local == 0) {
            // Every cycle re-aims at the target and forgets the previous dash's victims and block.
            lockDirection(); dashHits.clear(); dashBlocked = false;
            visual(SkillVisualEntity.Kind.CHARGE_PATH, cow.position(),
                    cow.getBbWidth() * 0.5 + 0.15, mother() ? 11.5 : 9.5, 360, 0, windup);
            // Round 0's animation was started by begin; later rounds restart it.
            if (round > 0) cow.startCombatAnimation(2, cycle);
        }
        if (local < windup) { stopHorizontal(); return; }
        if (local < windup + 10) {
            // The first dash tick resets previous so the windup position is not swept.
            if (local == windup) { previous = cow.position(); cow.playSound(SoundEvents.RAVAGER_ATTACK, 1f, 0.7f); }
            sweepCharge(previous, cow.position()); previous = cow.position();
            Vec3 step = direction.scale(mother() ? 1.15 : 0.95);
            if (!dashBlocked) {
                // Blocks in the step's path are cleared first, and the dash is stopped only if the
                // move is still obstructed or there is no ground ahead.
                ChargeBlockBreaker.clear(cow, cow, step);
                if (!safeGround(cow.position().add(step)) || !level().noCollision(cow, cow.getBoundingBox().expandTowards(step))) dashBlocked = true;
            }
            if (dashBlocked) stopHorizontal();
            else { Vec3 v = cow.getDeltaMovement(); cow.setDeltaMovement(step.x, v.y, step.z); }
            // Only the mother leaves a poisoning trail, every third dash tick; each piece lasts 60
            // ticks.
            if (mother() && !dashBlocked && local % 3 == 0) addHazard(new Hazard(Kind.TRAIL, cow.position(), 0.85, now(), 60, 2f));
            level().sendParticles(ParticleTypes.SMOKE, cow.getX(), cow.getY()+0.1, cow.getZ(), 3, 0.25,0.05,0.25,0.025);
        } else {
            // On the first tick after the dash, the last segment is swept. On the mother's third
            // round (round 2) a wave and a lightning strike follow; an awakened cow instead gets a
            // lightning strike only.
            if (local == windup + 10) {
                sweepCharge(previous, cow.position());
                if (mother() && round == 2) { wave(cow.position(), 3.2, 10, false); strike(cow.position().add(direction.scale(2)), 18, 7); }
                else if (cow.isAwakened()) strike(cow.position().add(direction.scale(1.5)), 20, 4);
            }
            stopHorizontal();
        }
    }

    /**
     * Casts from 0.6 above the point to 2 below it; a miss means a drop of about two blocks or
     * more, which blocks the dash.
     */
    private boolean safeGround(Vec3 point) {
        return level().clip(new ClipContext(point.add(0,0.6,0), point.add(0,-2,0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cow)).getType() != HitResult.Type.MISS;
    }

    /**
     * The inflated box only gathers candidates. The exact test is a vertical gap of at most 1.5
     * and a horizontal distance to the segment within the summed half-widths plus 0.15.
     */
    private void sweepCharge(Vec3 from, Vec3 to) {
        AABB box = new AABB(from, to).inflate(cow.getBbWidth()*0.6+0.9, 1.5, cow.getBbWidth()*0.6+0.9);
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, box, this::validTarget)) {
            double reach = cow.getBbWidth()*0.5 + entity.getBbWidth()*0.5 + 0.15;
            if (!dashHits.contains(entity.getUUID()) && !(Math.abs(entity.getY()-cow.getY()) > 1.5)
                    && !(CombatRules.segmentDistanceSquared(entity.getX(), entity.getZ(), from.x, from.z, to.x, to.z) > reach*reach)
                    && hit(entity, mother()?18:11, 0.9, cow.position(), false, true)) {
                // A victim is recorded only when hit succeeds, so one shielded by a block can
                // still be struck on a later dash tick.
                dashHits.add(entity.getUUID());
                if (mother()) entity.setDeltaMovement(entity.getDeltaMovement().add(0,0.24,0));
            }
        }
    }

    private void tickDream() {
        // The circle warning lasts 24 ticks, ending exactly when the echoes appear.
        if (elapsed == 1) visual(SkillVisualEntity.Kind.DREAM_CIRCLE, dreamCenter, 5.0, mother()?5:3, 360, 0, 24);
        if (elapsed == 24) {
            int count = mother()?5:3; Vec3 center = dreamCenter;
            for (int i=0;i<count;i++) {
                // Echoes are spaced evenly on a radius-5 ring; for the mother's 5 they sit at 0,
                // 72, 144, 216 and 288 degrees. Positions with no ground within 3 blocks are
                // skipped.
                double angle = Math.PI*2*i/count; Vec3 pos = ground(center.add(Math.cos(angle)*5,0,Math.sin(angle)*5));
                if (pos == null) continue; CowEchoEntity echo = AlroRenMod.ECHO.get().create(level());
                if (echo == null) continue; echo.moveTo(pos.x,pos.y,pos.z,0,0);
                // Each echo gets a stagger of i*3 ticks; echoes that would spawn inside blocks are
                // dropped rather than moved.
                if (level().noCollision(echo)) { echo.configure(cow, cow.getTarget(), i*3, mother()?5:4); level().addFreshEntity(echo); children.add(echo.getUUID()); }
            }
            // near uses a square box, so the slow reaches corners beyond the nominal 12 or 7
            // radius, provided the line from the center is clear.
            for (LivingEntity target : near(center, mother()?12:7)) {
                if (!clearLine(center, target)) continue;
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,40,0), cow);
                if (mother()) target.addEffect(new MobEffectInstance(MobEffects.DARKNESS,60,0), cow);
            }
            level().sendParticles(ParticleTypes.ENCHANT,center.x,center.y+1,center.z,35,4,1.2,4,0.1);
        }
        // The mother adds a second stage: a warning at tick 40, then a wave around herself at tick
        // 60.
        if (mother() && elapsed == 40) visual(SkillVisualEntity.Kind.STOMP_WARNING, cow.position(), 5.5, 2, 360, 0, 20);
        if (mother() && elapsed == 60) { wave(cow.position(), 5.5, 12, false); if (cow.isAwakened()) strike(cow.getTarget().position(), 20, 6); }
    }

    /**
     * Each wave takes one cycle. After stompCount waves nothing more fires, but the pattern lasts
     * until its full duration.
     */
    private void tickStomp() {
        int cycle = CombatRules.stompCycle(mother());
        int wave = (elapsed-1)/cycle;
        if (wave >= CombatRules.stompCount(mother())) return;
        int local = (elapsed-1)%cycle; int impact = CombatRules.stompImpact(mother());
        // The mother's radius grows with each wave (7, 8, 9...); the other cow stays at 5.
        double radius = mother() ? 7+wave : 5.0;
        if (local == 0) { lockDirection(); if (wave>0) cow.startCombatAnimation(3, cycle);
            // The non-mother warning is a 140-degree arc, matching the cone flag its wave gets
            // below.
            visual(SkillVisualEntity.Kind.STOMP_WARNING, cow.position(), radius, 0, mother()?360:140, 0, impact);
            // Pillar marks last impact+12 ticks, ending when spawnPillars runs.
            if (wave == 0) for (Vec3 site : pillarSites) visual(SkillVisualEntity.Kind.PILLAR_MARK, site, 0.6, 0, 360, 0, impact+12);
        }
        if (local == impact) { wave(cow.position(), radius, mother()?16:10, !mother());
            cow.playSound(SoundEvents.GENERIC_EXPLODE.value(),1f,0.55f);
            if (mother() && cow.isAwakened()) strike(cow.getTarget().position(), 20, 7);
            // On the mother's third wave a rift opens 12 ticks later and persists for 80 ticks.
            if (mother() && wave == 2) addHazard(new Hazard(Kind.RIFT, cow.position(), 3.5, now()+12, 80, 3f));
        }
        if (wave == 0 && local == impact+12) spawnPillars();
    }

    /**
     * Rotates direction in the horizontal plane: the mother gets three sites at 60, 180 and 300
     * degrees, 5.5 blocks out, the other one site at 85 degrees, 3.5 blocks out. Sites without
     * ground are dropped.
     */
    private void planPillars() {
        int count = mother()?3:1;
        for (int i=0;i<count;i++) {
            double angle = mother()?Math.toRadians(60+i*120):Math.toRadians(85);
            Vec3 d = new Vec3(direction.x*Math.cos(angle)-direction.z*Math.sin(angle),0,
                    direction.x*Math.sin(angle)+direction.z*Math.cos(angle));
            Vec3 site = ground(cow.position().add(d.scale(mother()?5.5:3.5)));
            if (site != null) pillarSites.add(site);
        }
    }

    private void spawnPillars() {
        for (Vec3 site : pillarSites) {
            EarthPillarEntity pillar = AlroRenMod.PILLAR.get().create(level());
            if (pillar == null) continue; pillar.moveTo(site.x,site.y,site.z,0,0); pillar.configure(cow);
            // A pillar is skipped if its box collides with blocks or any living entity, the cow
            // included, is within 0.2 of it.
            if (level().noCollision(pillar) && level().getEntitiesOfClass(LivingEntity.class, pillar.getBoundingBox().inflate(0.2)).isEmpty()) {
                level().addFreshEntity(pillar); children.add(pillar.getUUID());
            }
        }
        pillarSites.clear();
    }

    /**
     * Vertical ray from 3 above to 3 below; returns the surface lifted 0.03, or null if nothing
     * solid is in that range.
     */
    private Vec3 ground(Vec3 at) {
        BlockHitResult hit = level().clip(new ClipContext(at.add(0,3,0), at.add(0,-3,0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cow));
        return hit.getType() == HitResult.Type.MISS ? null : hit.getLocation().add(0,0.03,0);
    }

    /**
     * The ring warns from tick 1 and the wave lands at tick 28. The mother gets stronger, longer
     * absorption and also buffs every other living non-mother AlroRenEntity within a 16-block box.
     */
    private void tickAwaken() {
        if (elapsed == 1) visual(SkillVisualEntity.Kind.AWAKEN_RING, cow.position(), mother()?7:4, mother()?1:0, 360,0,65);
        if (elapsed == 28) {
            wave(cow.position(), mother()?7:4, mother()?12:7, false);
            cow.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,mother()?240:160,mother()?2:1), cow);
            if (mother()) {
                for (AlroRenEntity son : level().getEntitiesOfClass(AlroRenEntity.class, cow.getBoundingBox().inflate(16),e->e!=cow&&!e.isMother()&&e.isAlive())) {
                    son.addEffect(new MobEffectInstance(MobEffects.REGENERATION,100,0), cow);
                    son.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,200,1), cow);
                }
            }
        }
    }

    /**
     * Box query of the given half-width horizontally and 2 vertically; callers apply their own
     * exact distance tests.
     */
    private List<LivingEntity> near(Vec3 at, double radius) {
        return level().getEntitiesOfClass(LivingEntity.class, new AABB(at,at).inflate(radius,2,radius), this::validTarget);
    }

    /**
     * Runs from 0.7 above the source to the victim's mid-height; only block colliders obstruct it,
     * not fluids.
     */
    private boolean clearLine(Vec3 from, LivingEntity target) {
        return level().clip(new ClipContext(from.add(0,0.7,0), target.position().add(0,target.getBbHeight()*0.5,0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cow)).getType() == HitResult.Type.MISS;
    }

    /**
     * Returns false when the victim is invalid, shielded by blocks or the damage is refused, so
     * callers do not mark it as hit. The awakened bonus is skipped during AWAKEN itself; for
     * example, 10 damage becomes 12.5 for an awakened non-mother.
     */
    public boolean hit(LivingEntity victim, float damage, double push, Vec3 from, boolean poison, boolean slow) {
        if (!validTarget(victim) || !clearLine(from, victim)) return false;
        if (cow.isAwakened() && pattern != CombatPattern.AWAKEN) damage *= mother()?1.15F:1.25F;
        if (!victim.hurt(cow.damageSources().mobAttack(cow), damage)) return false;
        // The offset points from the victim toward the source, which knockback turns into a push
        // away from the source.
        victim.knockback(push, from.x-victim.getX(), from.z-victim.getZ());
        if (poison) victim.addEffect(new MobEffectInstance(MobEffects.POISON,40,0), cow);
        if (slow) victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,30,0), cow);
        return true;
    }

    private enum Kind { TRAIL, RIFT, WAVE, LIGHTNING }
    /**
     * start is the game time the hazard becomes active and duration its active ticks. The hit set
     * serves the one-shot kinds; cone and forward are used only by waves.
     */
    private final class Hazard {
        final Kind kind; final Vec3 center; final double radius; final long start; final int duration; final float damage;
        final Set<UUID> hit = new HashSet<>(); boolean cone; Vec3 forward = Vec3.ZERO;
        Hazard(Kind kind, Vec3 center, double radius, long start, int duration, float damage) {
            this.kind = kind; this.center = center; this.radius = radius; this.start = start; this.duration=duration; this.damage=damage;
        }
    }

    /**
     * When 48 hazards exist the new one is dropped silently, along with its visual.
     */
    private void addHazard(Hazard hazard) {
        if (hazards.size() >= 48) return; hazards.add(hazard);
        SkillVisualEntity.Kind visual = switch(hazard.kind){case TRAIL-> SkillVisualEntity.Kind.VENOM;case RIFT-> SkillVisualEntity.Kind.FISSURE;case WAVE-> SkillVisualEntity.Kind.EARTH_WAVE;case LIGHTNING-> SkillVisualEntity.Kind.LIGHTNING;};
        // Lightning shows for 8 ticks regardless; a wave's visual lingers 12 ticks past its damage
        // window.
        int life = hazard.kind == Kind.LIGHTNING ? 8 : hazard.kind == Kind.WAVE ? hazard.duration+12 : hazard.duration;
        // The visual delay equals the hazard's start offset, so a delayed strike appears when it
        // activates. Thickness is picked from the pattern running at creation.
        visual(visual, hazard.center, hazard.radius, pattern==CombatPattern.AWAKEN?1:pattern==CombatPattern.DREAM?2:0, hazard.cone?140:360, (int)(hazard.start-now()), life);
    }

    public SkillVisualEntity visual(SkillVisualEntity.Kind kind, Vec3 center, double radius, double thick, double arc, int delay, int life) {
        return visual(kind, center, radius, thick, arc, delay, life, direction);
    }
    public SkillVisualEntity visual(SkillVisualEntity.Kind kind, Vec3 center, double radius, double thick, double arc, int delay, int life, Vec3 facing) {
        // Returns null on the client, once 80 children are tracked, or if creation fails; callers
        // ignore the result.
        if (cow.level().isClientSide || children.size() >= 80) return null;
        SkillVisualEntity visual = AlroRenMod.SKILL_VISUAL.get().create(level()); if (visual == null) return null;
        visual.moveTo(center.x,center.y,center.z,(float)Math.toDegrees(Math.atan2(-facing.x,facing.z)),0);
        visual.configure(cow,kind,(float)radius,(float)thick,(float)arc,delay,life); level().addFreshEntity(visual); children.add(visual.getUUID()); return visual;
    }
    /**
     * cone and forward are set before addHazard because addHazard reads cone to pick the visual
     * arc.
     */
    private void wave(Vec3 center, double radius, float damage, boolean cone) { Hazard h=new Hazard(Kind.WAVE,center,radius,now(),10,damage); h.cone=cone; h.forward=direction; addHazard(h); }
    /**
     * A one-tick lightning hazard of radius 2 that activates delay ticks from now.
     */
    private void strike(Vec3 center, int delay, float damage) { addHazard(new Hazard(Kind.LIGHTNING,center,2.0,now()+delay,1,damage)); }

    private void tickHazards() {
        Iterator<Hazard> it = hazards.iterator();
        while (it.hasNext()) {
            Hazard h = it.next(); long age = now()-h.start;
            // Expiry is checked before the not-yet-started skip; a LIGHTNING hazard with duration
            // 1 acts only at age 0.
            if (age >= h.duration) { it.remove(); continue; }
            if (age < 0) continue;
            if (h.kind == Kind.LIGHTNING) CombatEffects.lightning(level(), h.center);
            // waves expand outward as a ring; other hazards keep a fixed radius
            double effective = h.kind==Kind.WAVE ? h.radius*(age+1)/h.duration : h.radius;
            double inner = h.kind==Kind.WAVE ? Math.max(0,h.radius*age/h.duration-0.8) : 0;
            boolean continuous = h.kind==Kind.TRAIL || h.kind==Kind.RIFT;
            // Trails and rifts are checked every fifth tick of their age; waves and lightning are
            // checked every tick.
            if (continuous && age % 5 != 0) continue;
            for (LivingEntity victim : near(h.center, effective + 0.6)) {
                double dx=victim.getX()-h.center.x, dz=victim.getZ()-h.center.z, d=Math.sqrt(dx*dx+dz*dz);
                if (d > effective + victim.getBbWidth()*0.5 || d < inner || Math.abs(victim.getY()-h.center.y) > 1.05
                        || h.cone && !CombatRules.inCone(dx,dz,h.forward.x,h.forward.z)) continue;
                // Continuous hazards use the shared per-victim 20-tick cooldown; one-shot hazards
                // hit each victim once per hazard.
                if (continuous ? nextHazardHit.getOrDefault(victim.getUUID(),0L) > now() : h.hit.contains(victim.getUUID())) continue;
                if (hit(victim, h.damage, continuous?0.1:0.65, h.center, h.kind==Kind.TRAIL, false)) { h.hit.add(victim.getUUID()); if (continuous) nextHazardHit.put(victim.getUUID(), now()+20); }
            }
        }
    }

    private void finish() {
        // The cooldown is stored under the finishing pattern before it is reset to NONE.
        readyAt.put(pattern, now()+CombatRules.cooldown(pattern));
        pattern = CombatPattern.NONE; elapsed = 0;
        nextAttackAt = now()+(mother()?20:30); cow.setCombatPattern(CombatPattern.NONE);
        cow.clearAnimation(); stopHorizontal();
    }

    /**
     * finish runs first so an aborted pattern still gets its cooldown. With false, hazards and
     * spawned entities stay alive.
     */
    public void abort(boolean clearChildren) {
        if (active()) finish();
        if (clearChildren) {
            hazards.clear(); nextHazardHit.clear(); pillarSites.clear();
            if (!cow.level().isClientSide) for (UUID id : children) { var e=level().getEntity(id); if(e!=null)e.discard(); }
            children.clear();
        }
    }

    /**
     * Unlike abort, this also clears all cooldowns and delays the first attack by 40 ticks.
     */
    public void resetAfterLoad() {
        abort(true); pattern = CombatPattern.NONE; elapsed = 0; readyAt.clear();
        nextAttackAt = now()+40; cow.setCombatPattern(CombatPattern.NONE); cow.clearAnimation();
    }
}
