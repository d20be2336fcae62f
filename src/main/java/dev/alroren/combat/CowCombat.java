/*
 * Runs the boss combat of one AlroRenEntity on the server: it picks an attack pattern, plays it
 * out tick by tick, and drives the delayed or lasting damage zones and the helper entities each
 * pattern spawns. A pattern starts through tryChoose or begin, and tick then advances elapsed,
 * calls the matching per-pattern step and calls finish once the pattern's duration is reached.
 * After that, tickHazards applies damage from the queued hazards. The hazards list, the children
 * list and the hit-tracking sets are shared across patterns and outlive them, so they are wiped
 * only by abort(true). Nearly every radius, damage and count switches on whether the cow is the
 * mother.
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CowCombat {
  private final AlroRenEntity cow;
  private CombatPattern pattern = CombatPattern.NONE;
  /**
   * elapsed counts ticks since begin and is incremented before the pattern step, so the first step
   * sees 1; selection is the rotating start index into tryChoose's option array.
   */
  private int elapsed, selection;
  /**
   * Game time before which tryChoose refuses any new pattern; finish sets it 20 (mother) or 30
   * ticks after a pattern ends.
   */
  private long nextAttackAt;
  /**
   * Per-pattern cooldown end times; a pattern with no entry counts as ready.
   */
  private final EnumMap<CombatPattern, Long> readyAt = new EnumMap<>(CombatPattern.class);
  /**
   * direction is the horizontal unit facing locked at pattern start, at each charge pass and at
   * each stomp pulse; previous is the cow position at the last dash sweep, so each sweep covers
   * the path moved since then.
   */
  private Vec3 direction = new Vec3(0, 0, 1), previous = Vec3.ZERO;
  private boolean dashBlocked;
  /**
   * Holds victims already damaged in the current charge pass, so each is hit at most once per
   * pass.
   */
  private final Set<UUID> dashHits = new HashSet<>();
  private final List<Hazard> hazards = new ArrayList<>();
  /**
   * UUIDs of every spawned visual, echo and pillar; abort(true) discards them, and visual()
   * refuses to spawn once 80 are tracked.
   */
  private final List<UUID> children = new ArrayList<>();
  /**
   * Next game time at which a trail or rift may hit each victim; it is shared by all persistent
   * hazards, so overlapping trails still hit a victim at most once per 20 ticks.
   */
  private final Map<UUID, Long> nextHazardHit = new HashMap<>();
  private final List<Vec3> pillarSites = new ArrayList<>();
  private Vec3 dreamCenter = Vec3.ZERO;
  /**
   * Bumped by abort(true); damage loops take a snapshot and stop if it changes during a hit,
   * because the lists they walk may have been cleared.
   */
  private int effectsRevision;

  public CowCombat(AlroRenEntity cow) { this.cow = cow; }
  private ServerLevel level() { return (ServerLevel) cow.level(); }
  private boolean mother() { return cow.isMother(); }
  private long now() { return cow.level().getGameTime(); }
  public boolean active() { return pattern != CombatPattern.NONE; }
  public CombatPattern pattern() { return pattern; }
  public int elapsed() { return elapsed; }
  public int hazardCount() { return hazards.size(); }

  /**
   * Other AlroRen entities are excluded, so cows and their sons never damage each other through
   * hits, hazards or sweeps.
   */
  public boolean validTarget(LivingEntity target) { return target != null && target.isAlive()
      && target.level() == cow.level() && target != cow && !(target instanceof AlroRenEntity)
      && !cow.isAlliedTo(target) && !target.isSpectator()
      && (!(target instanceof Player player) || !player.isCreative()); }

  /**
   * Priority: awakening at half health skips the range and sight checks, any target within 4
   * blocks gets STOMP, and otherwise choices rotate. Example: with selection 0 and CHARGE on
   * cooldown, i=1 picks DREAM and sets selection to 2, so the next call tries STOMP first.
   */
  public boolean tryChoose() {
    if (active() || cow.isNoAi() || now() < nextAttackAt || !validTarget(cow.getTarget())) return false;
    if (!cow.isAwakened() && cow.getHealth() <= cow.getMaxHealth() * .5f) return begin(CombatPattern.AWAKEN, cow.getTarget());
    if (cow.distanceToSqr(cow.getTarget()) > 18 * 18 || !cow.hasLineOfSight(cow.getTarget())) return false;
    CombatPattern[] options = new CombatPattern[]{CombatPattern.CHARGE, CombatPattern.DREAM, CombatPattern.STOMP};
    // 16 is a squared distance (4 blocks); this forced stomp leaves selection unchanged.
    if (cow.distanceToSqr(cow.getTarget()) < 16 && available(CombatPattern.STOMP)) return begin(CombatPattern.STOMP, cow.getTarget());
    for (int i = 0; i < options.length; i++) {
      CombatPattern next = options[(selection + i) % options.length];
      if (available(next)) { selection = (selection + i + 1) % options.length; return begin(next, cow.getTarget()); }
    }
    return false;
  }

  private boolean available(CombatPattern pattern) { return now() >= readyAt.getOrDefault(pattern, 0L); }

  /**
   * Fails without touching any state if a guard trips; its 40-block limit is looser than
   * tryChoose's 18, so direct callers can start patterns from further away.
   */
  public boolean begin(CombatPattern requested, LivingEntity target) {
    if (cow.level().isClientSide || !cow.isAlive() || active() || requested == CombatPattern.NONE
        || !validTarget(target) || cow.distanceToSqr(target) > 40 * 40
        || (requested == CombatPattern.AWAKEN && cow.isAwakened())) return false;
    cow.setTarget(target);
    cow.getNavigation().stop();
    pattern = requested; elapsed = 0; dashHits.clear(); dashBlocked = false; pillarSites.clear();
    cow.setCombatPattern(requested);
    // Marked at start, so an aborted awakening still cannot be repeated.
    if (requested == CombatPattern.AWAKEN) cow.markAwakened();
    // Must run before planPillars, which rotates the pillar sites from direction.
    lockDirection();
    switch (requested) {
      case CHARGE -> cow.startCombatAnimation(2, CombatRules.chargeCycle(mother()));
      case STOMP -> { cow.startCombatAnimation(3, CombatRules.stompCycle(mother())); planPillars(); }
      // The dream is anchored where the target stands now; echoes appear there later even if the
      // target moves.
      case DREAM -> { cow.startCombatAnimation(4, CombatRules.duration(requested, mother())); dreamCenter = target.position(); }
      case AWAKEN -> cow.startCombatAnimation(mother() ? 5 : 4, 66);
      default -> {}
    }
    cow.playSound(switch (requested) {
      case STOMP -> SoundEvents.STONE_BREAK; case DREAM -> SoundEvents.AMETHYST_BLOCK_RESONATE;
      case AWAKEN -> SoundEvents.BEACON_ACTIVATE; default -> SoundEvents.RAVAGER_ROAR;
    }, 1.2f, mother() ? .65f : 1.05f);
    return true;
  }

  public void tick() {
    if (cow.level().isClientSide) return;
    if (!cow.isAlive()) { abort(true); return; }
    // Any valid target stays within 48 blocks; losing it while a pattern, hazard or child exists
    // aborts and clears everything.
    if ((active() || !hazards.isEmpty() || !children.isEmpty()) && (!validTarget(cow.getTarget()) || cow.distanceToSqr(cow.getTarget()) > 48 * 48)) {
      abort(true); return;
    }
    if (active()) {
      elapsed++; cow.getNavigation().stop();
      // Charge sets its own horizontal velocity; every other pattern keeps the cow in place.
      if (pattern != CombatPattern.CHARGE) stopHorizontal();
      switch (pattern) { case CHARGE -> tickCharge(); case STOMP -> tickStomp();
        case DREAM -> tickDream(); case AWAKEN -> tickAwaken(); default -> {} }
      // If the cow died during the step, hazards are skipped this tick.
      if (!cow.isAlive()) return;
      // The step may have aborted the pattern, so active() is checked again before the duration
      // test.
      if (active() && elapsed >= CombatRules.duration(pattern, mother())) finish();
    }
    // Hazards run after the pattern step, so a wave created this tick with start equal to now is
    // applied at age 0 on the same tick.
    tickHazards();
    // Once a second it drops expired hit cooldowns and children that no longer exist, freeing room
    // under the 80-child cap.
    if (now() % 20 == 0) {
      nextHazardHit.entrySet().removeIf(entry -> entry.getValue() < now());
      children.removeIf(id -> level().getEntity(id) == null);
    }
  }

  private void lockDirection() {
    LivingEntity target = cow.getTarget();
    // Yaw follows atan2(-x, z): direction (0,0,1) gives 0°, and (-1,0,0) gives atan2(1,0) = 90°.
    Vec3 delta = target == null ? cow.getLookAngle() : target.position().subtract(cow.position());
    direction = new Vec3(delta.x, 0, delta.z).normalize();
    // A target directly above or on the cow leaves no horizontal component, so the facing falls
    // back to +Z.
    if (direction.lengthSqr() < .01) direction = new Vec3(0, 0, 1);
    float yaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
    cow.setYRot(yaw); cow.setYBodyRot(yaw); cow.setYHeadRot(yaw); previous = cow.position();
  }
  private void stopHorizontal() { cow.setDeltaMovement(0, cow.getDeltaMovement().y, 0); }

  /**
   * Each pass lasts cycle ticks. local 0 relocks the direction and resets hits, then the cow
   * stands through windup, dashes for DASH_TICKS, runs one end tick with a final sweep and
   * finishers, and stands still for the rest of the pass. With cycle c, elapsed 1 and c+1 both
   * give local 0, for pass 0 and pass 1.
   */
  private void tickCharge() {
    int cycle = CombatRules.chargeCycle(mother()), local = (elapsed - 1) % cycle, pass = (elapsed - 1) / cycle;
    int windup = CombatRules.chargeWindup(mother());
    if (local == 0) {
      lockDirection(); dashHits.clear(); dashBlocked = false;
      visual(SkillVisualEntity.Kind.CHARGE_PATH, cow.position(), cow.getBbWidth() * .5 + .15,
          mother() ? 11.5 : 9.5, 360, 0, windup);
      // begin already started the first pass's animation; later passes restart it.
      if (pass > 0) cow.startCombatAnimation(2, cycle);
    }
    if (local < windup) { stopHorizontal(); return; }
    if (local < windup + CombatRules.DASH_TICKS) {
      if (local == windup) { previous = cow.position(); cow.playSound(SoundEvents.RAVAGER_ATTACK, 1f, .7f); }
      // The sweep runs before the new velocity, covering the segment moved during the previous
      // tick.
      sweepCharge(previous, cow.position());
      // A hit can kill the cow or end the pattern, and the dash stops if it does.
      if (!cow.isAlive() || pattern != CombatPattern.CHARGE) return;
      previous = cow.position();
      Vec3 step = direction.scale(mother() ? 1.15 : .95);
      if (!dashBlocked) {
        ChargeBlockBreaker.clear(cow, cow, step);
        // The same stop check is repeated after the block-clearing call.
        if (!cow.isAlive() || pattern != CombatPattern.CHARGE) return;
        // The dash is blocked when the next step has no collider from 0.6 above to 2 below it, or
        // would collide; it stays blocked for the rest of the pass.
        if (!safeGround(cow.position().add(step)) || !level().noCollision(
            cow, cow.getBoundingBox().expandTowards(step))) dashBlocked = true;
      }
      if (dashBlocked) stopHorizontal(); else cow.setDeltaMovement(step.x, cow.getDeltaMovement().y, step.z);
      // A moving mother drops a venom trail every third dash tick: radius 0.85, 60 ticks, 2
      // damage, active at once.
      if (mother() && !dashBlocked && local % 3 == 0) addHazard(new Hazard(
          Kind.TRAIL, cow.position(), .85, now(), 60, 2f));
      level().sendParticles(ParticleTypes.SMOKE, cow.getX(), cow.getY() + .1, cow.getZ(),
          3, .25, .05, .25, .025);
      return;
    }
    if (local == windup + CombatRules.DASH_TICKS) {
      sweepCharge(previous, cow.position());
      if (!cow.isAlive() || pattern != CombatPattern.CHARGE) return;
      // Only the mother's third pass ends with a wave and a lightning strike 2 blocks ahead;
      // otherwise an awakened cow gets a weaker strike 1.5 blocks ahead, 20 ticks later.
      if (mother() && pass == 2) {
        wave(cow.position(), 3.2, 10f, false);
        strike(cow.position().add(direction.scale(2.0)), 18, 7f);
      } else if (cow.isAwakened()) strike(cow.position().add(direction.scale(1.5)), 20, 4f);
    }
    stopHorizontal();
  }

  private boolean safeGround(Vec3 position) {
    return level().clip(new ClipContext(position.add(0, .6, 0),
        position.add(0, -2, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cow))
        .getType() != HitResult.Type.MISS;
  }
  /**
   * A broad box around the segment finds candidates, and the exact test is horizontal distance to
   * the segment. Example: two 0.9-wide bodies give touch = 0.45+0.45+0.15 = 1.05 blocks, with a
   * vertical gap of at most 1.5.
   */
  private void sweepCharge(Vec3 from, Vec3 to) {
    int revision = effectsRevision;
    AABB area = new AABB(from, to).inflate(cow.getBbWidth() * .6 + .9, 1.5,
        cow.getBbWidth() * .6 + .9);
    for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, area, this::validTarget)) {
      double touch = cow.getBbWidth() * .5 + victim.getBbWidth() * .5 + .15;
      if (dashHits.contains(victim.getUUID()) || Math.abs(victim.getY() - cow.getY()) > 1.5
          || CombatRules.segmentDistanceSquared(victim.getX(), victim.getZ(), from.x, from.z,
              to.x, to.z) > touch * touch) continue;
      boolean damaged = hit(victim, mother() ? 18f : 11f, .9, cow.position(), false, true);
      if (revision != effectsRevision || !cow.isAlive()) return;
      if (damaged) {
        dashHits.add(victim.getUUID());
        // Only victims who actually took damage are recorded, so a blocked hit can still land
        // later in the same pass; the mother also lifts them by 0.24.
        if (mother()) victim.setDeltaMovement(victim.getDeltaMovement().add(0, .24, 0));
      }
    }
  }

  /**
   * Timeline: tick 1 shows the circle for 24 ticks, and tick 24 spawns echoes and slows targets in
   * clear sight; the mother adds a warning at 40 and a wave at 60.
   */
  private void tickDream() {
    if (elapsed == 1) visual(SkillVisualEntity.Kind.DREAM_CIRCLE, dreamCenter, 5.0, mother() ? 5.0 : 3.0,
        360.0, 0, 24, new Vec3(0, 0, 1));
    if (elapsed == 24) {
      int count = mother() ? 5 : 3; Vec3 center = dreamCenter;
      for (int i = 0; i < count; i++) {
        // Echoes sit evenly on a 5-block ring; a mother's 5 are 72° apart.
        double angle = i * Math.PI * 2 / count;
        Vec3 position = ground(center.add(Math.cos(angle) * 5.0, 0, Math.sin(angle) * 5.0));
        if (position == null) continue;
        CowEchoEntity echo = AlroRenMod.ECHO.get().create(level());
        if (echo == null) continue; echo.moveTo(position.x, position.y, position.z, 0, 0);
        // An echo that would overlap blocks is never added to the level.
        if (!level().noCollision(echo)) continue;
        echo.configure(cow, cow.getTarget(), i * 3, mother() ? 5f : 4f);
        level().addFreshEntity(echo); children.add(echo.getUUID());
      }
      for (LivingEntity target : near(center, mother() ? 12.0 : 7.0)) {
        if (!clearLine(center, target)) continue;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
            40, 0), cow);
        if (mother()) target.addEffect(new MobEffectInstance(MobEffects.DARKNESS,
            60, 0), cow);
      }
      level().sendParticles(ParticleTypes.ENCHANT, center.x, center.y + 1, center.z, 35, 4, 1.2, 4, .1);
    }
    if (mother() && elapsed == 40) {
      visual(SkillVisualEntity.Kind.STOMP_WARNING, cow.position(), 5.5, 2.0, 360, 0, 20);
    }
    if (mother() && elapsed == 60) {
      wave(cow.position(), 5.5, 12f, false);
      // tick aborted earlier if the target were invalid, so getTarget() is non-null here.
      if (cow.isAwakened()) strike(cow.getTarget().position(), 20, 6f);
    }
  }

  /**
   * Each pulse has its own cycle. After stompCount pulses nothing happens until the duration ends,
   * and a mother's radius grows by one per pulse (7, 8, 9), while a son's pulses are 140° cones of
   * radius 5.
   */
  private void tickStomp() {
    int cycle = CombatRules.stompCycle(mother());
    int pulse = (elapsed - 1) / cycle;
    if (pulse >= CombatRules.stompCount(mother())) return;
    int local = (elapsed - 1) % cycle, impact = CombatRules.stompImpact(mother());
    double radius = mother() ? 7 + pulse : 5.0;
    if (local == 0) {
      lockDirection(); if (pulse > 0) cow.startCombatAnimation(3, cycle);
      visual(SkillVisualEntity.Kind.STOMP_WARNING, cow.position(), radius, 0.0,
          mother() ? 360.0 : 140.0, 0, impact);
      // Pillar marks appear only on the first pulse and last until the pillars spawn 12 ticks
      // after its impact.
      if (pulse == 0) for (Vec3 site : pillarSites)
        visual(SkillVisualEntity.Kind.PILLAR_MARK, site, .6, 0.0, 360.0, 0, impact + 12);
    }
    if (local == impact) {
      wave(cow.position(), radius, mother() ? 16f : 10f, !mother());
      cow.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1f, .55f);
      if (mother() && cow.isAwakened()) strike(cow.getTarget().position(), 20, 7f);
      // The rift waits 12 ticks, then lasts 80 ticks with radius 3.5.
      if (mother() && pulse == 2) addHazard(new Hazard(Kind.RIFT, cow.position(), 3.5, now() + 12, 80, 3f));
    }
    if (pulse == 0 && local == impact + 12) spawnPillars();
  }

  /**
   * Rotates direction in the x/z plane by each angle: the mother gets 60°, 180° and 300° at 5.5
   * blocks, and a son gets one site at 85° and 3.5 blocks. Sites with no ground are dropped.
   */
  private void planPillars() {
    int count = mother() ? 3 : 1;
    for (int i = 0; i < count; i++) {
      double angle = mother() ? Math.toRadians(60 + i * 120) : Math.toRadians(85);
      Vec3 d = new Vec3(direction.x * Math.cos(angle) - direction.z * Math.sin(angle), 0,
          direction.x * Math.sin(angle) + direction.z * Math.cos(angle));
      Vec3 site = ground(cow.position().add(d.scale(mother() ? 5.5 : 3.5)));
      if (site != null) pillarSites.add(site);
    }
  }

  /**
   * A pillar is placed only if its box is free of blocks and no living entity is within 0.2 of it;
   * the sites are then cleared either way.
   */
  private void spawnPillars() {
    for (Vec3 site : pillarSites) {
      EarthPillarEntity pillar = AlroRenMod.PILLAR.get().create(level());
      if (pillar == null) continue;
      pillar.moveTo(site.x, site.y, site.z, 0, 0); pillar.configure(cow);
      if (level().noCollision(pillar) && level().getEntitiesOfClass(LivingEntity.class,
          pillar.getBoundingBox().inflate(.2)).isEmpty()) {
        level().addFreshEntity(pillar); children.add(pillar.getUUID());
      }
    }
    pillarSites.clear();
  }

  /**
   * Traces from 3 above to 3 below and lifts the hit 0.03; it returns null over a drop deeper than
   * that.
   */
  private Vec3 ground(Vec3 at) {
    BlockHitResult trace = level().clip(new ClipContext(at.add(0, 3, 0), at.add(0, -3, 0),
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cow));
    return trace.getType() == HitResult.Type.MISS ? null : trace.getLocation().add(0, .03, 0);
  }

  /**
   * At tick 28 the wave fires and the cow gains absorption (mother amplifier 2 for 240 ticks, son
   * 1 for 160). The mother also buffs non-mother cows within 16 blocks of her box.
   */
  private void tickAwaken() {
    if (elapsed == 1) visual(SkillVisualEntity.Kind.AWAKEN_RING, cow.position(),
        mother() ? 7.0 : 4.0, mother() ? 1.0 : 0.0, 360.0, 0, 65);
    if (elapsed == 28) {
      wave(cow.position(), mother() ? 7 : 4, mother() ? 12f : 7f, false);
      cow.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,
          mother() ? 240 : 160, mother() ? 2 : 1), cow);
      if (mother()) for (AlroRenEntity son : level().getEntitiesOfClass(AlroRenEntity.class,
          cow.getBoundingBox().inflate(16), entity -> entity != cow && !entity.isMother() && entity.isAlive())) {
        son.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
            100, 0), cow);
        son.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,
            200, 1), cow);
      }
    }
  }

  /**
   * The box spans radius horizontally and 2 vertically, so callers apply their own circular
   * distance test.
   */
  private List<LivingEntity> near(Vec3 at, double radius) {
    return level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at)
        .inflate(radius, 2, radius), this::validTarget);
  }
  /**
   * Traces from 0.7 above the point to the target's mid-height; true means no block collider lies
   * between them.
   */
  private boolean clearLine(Vec3 from, LivingEntity target) {
    return level().clip(new ClipContext(from.add(0, .7, 0),
        target.position().add(0, target.getBbHeight() * .5, 0), ClipContext.Block.COLLIDER,
        ClipContext.Fluid.NONE, cow)).getType() == HitResult.Type.MISS;
  }

  /**
   * Returns true only if damage landed. Awakened damage is scaled outside AWAKEN, so 10 becomes
   * 11.5 for the mother and 12.5 for a son. Knockback pushes the victim away from the point from.
   */
  public boolean hit(LivingEntity victim, float damage, double knockback, Vec3 from, boolean poison, boolean slow) {
    if (cow.level().isClientSide || !cow.isAlive() || !validTarget(victim) || !clearLine(from, victim)) return false;
    if (cow.isAwakened() && pattern != CombatPattern.AWAKEN) damage *= mother() ? 1.15f : 1.25f;
    DamageSource source = cow.damageSources().mobAttack(cow);
    // When hurt refuses the damage, no knockback or effects follow.
    if (!victim.hurt(source, damage)) return false;
    EnchantmentHelper.doPostAttackEffects(level(), victim, source);
    if (!cow.isAlive()) return true;
    victim.knockback(knockback, from.x - victim.getX(), from.z - victim.getZ());
    if (poison) victim.addEffect(new MobEffectInstance(MobEffects.POISON,
        40, 0), cow);
    if (slow) victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
        30, 0), cow);
    return true;
  }

  private enum Kind { TRAIL, RIFT, WAVE, LIGHTNING }
  /**
   * start may lie in the future to delay a hazard; cone and forward matter only for waves, and hit
   * limits non-persistent hazards to one hit per victim.
   */
  private final class Hazard {
    final Kind kind; final Vec3 center; final double radius; final long start;
    final int duration; final float damage; final Set<UUID> hit = new HashSet<>();
    boolean cone; Vec3 forward = Vec3.ZERO;
    Hazard(Kind kind, Vec3 center, double radius, long start, int duration, float damage) {
      this.kind = kind; this.center = center; this.radius = radius; this.start = start;
      this.duration = duration; this.damage = damage;
    }
  }
  private void addHazard(Hazard hazard) {
    // Beyond 48 live hazards new ones are dropped, visual included.
    if (hazards.size() >= 48) return;
    hazards.add(hazard);
    SkillVisualEntity.Kind visual = switch (hazard.kind) {
      case TRAIL -> SkillVisualEntity.Kind.VENOM;
      case RIFT -> SkillVisualEntity.Kind.FISSURE;
      case WAVE -> SkillVisualEntity.Kind.EARTH_WAVE;
      case LIGHTNING -> SkillVisualEntity.Kind.LIGHTNING;
    };
    // Lightning shows for 8 ticks and waves linger 12 past their expansion; the delay is start
    // minus now, so visuals wait for delayed strikes and rifts.
    int visualLife = hazard.kind == Kind.LIGHTNING ? 8
        : hazard.kind == Kind.WAVE ? hazard.duration + 12 : hazard.duration;
    visual(visual, hazard.center, hazard.radius, pattern == CombatPattern.AWAKEN
        ? 1.0 : pattern == CombatPattern.DREAM ? 2.0 : 0.0,
        hazard.cone ? 140.0 : 360.0, (int) (hazard.start - now()), visualLife);
  }
  public SkillVisualEntity visual(SkillVisualEntity.Kind kind, Vec3 center, double radius, double reach,
      double arc, int delay, int life) { return visual(kind, center, radius, reach, arc, delay, life, direction); }
  public SkillVisualEntity visual(SkillVisualEntity.Kind kind, Vec3 center, double radius, double reach,
      double arc, int delay, int life, Vec3 facing) {
    // Visuals share the 80-child cap with echoes and pillars and return null at the cap.
    if (cow.level().isClientSide || children.size() >= 80) return null;
    SkillVisualEntity effect = AlroRenMod.SKILL_VISUAL.get().create(level());
    if (effect == null) return null;
    effect.moveTo(center.x, center.y, center.z, (float) Math.toDegrees(Math.atan2(-facing.x, facing.z)), 0);
    effect.configure(cow, kind, (float) radius, (float) reach, (float) arc, delay, life);
    level().addFreshEntity(effect); children.add(effect.getUUID()); return effect;
  }
  private void wave(Vec3 center, double radius, float damage, boolean cone) {
    Hazard hazard = new Hazard(Kind.WAVE, center, radius, now(), CombatRules.WAVE_TICKS, damage);
    hazard.cone = cone; hazard.forward = direction; addHazard(hazard);
  }
  private void strike(Vec3 center, int delay, float damage) {
    addHazard(new Hazard(Kind.LIGHTNING, center, 2, now() + delay, 1, damage));
  }
  /**
   * age is measured from start: negative means waiting, and age >= duration removes the hazard. A
   * wave is a growing ring. Example: radius 5.5, duration 10, age 4 gives outer 5.5*5/10 = 2.75
   * and inner 5.5*4/10-0.8 = 1.4. Trails and rifts check only every fifth age tick.
   */
  private void tickHazards() {
    int revision = effectsRevision;
    Iterator<Hazard> iterator = hazards.iterator();
    while (iterator.hasNext()) {
      Hazard hazard = iterator.next(); long age = now() - hazard.start;
      if (age >= hazard.duration) { iterator.remove(); continue; }
      if (age < 0) continue;
      // Lightning lasts one tick, so its effect plays once.
      if (hazard.kind == Kind.LIGHTNING) CombatEffects.lightning(level(), hazard.center);
      double radius = hazard.kind == Kind.WAVE ? hazard.radius * (age + 1) / hazard.duration : hazard.radius;
      double inner = hazard.kind == Kind.WAVE ? Math.max(0, hazard.radius * age / hazard.duration - .8) : 0;
      boolean persistent = hazard.kind == Kind.TRAIL || hazard.kind == Kind.RIFT;
      if (persistent && age % 5 != 0) continue;
      for (LivingEntity victim : near(hazard.center, radius + .6)) {
        double dx = victim.getX() - hazard.center.x, dz = victim.getZ() - hazard.center.z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance > radius + victim.getBbWidth() * .5 || distance < inner
            || Math.abs(victim.getY() - hazard.center.y) > 1.05
            || (hazard.cone && !CombatRules.inCone(dx, dz, hazard.forward.x, hazard.forward.z))) continue;
        if (persistent ? nextHazardHit.getOrDefault(victim.getUUID(), 0L) > now() : hazard.hit.contains(victim.getUUID())) continue;
        // Persistent hazards barely push (0.10) against 0.65 for the others, and only trails
        // poison.
        boolean damaged = hit(victim, hazard.damage, persistent ? .10 : .65,
            hazard.center, hazard.kind == Kind.TRAIL, false);
        if (revision != effectsRevision || !cow.isAlive()) return;
        if (damaged) {
          hazard.hit.add(victim.getUUID());
          if (persistent) nextHazardHit.put(victim.getUUID(), now() + 20);
        }
      }
    }
  }

  /**
   * The cooldown counts from the end of the pattern; hazards and children keep running until they
   * expire.
   */
  private void finish() {
    readyAt.put(pattern, now() + CombatRules.cooldown(pattern));
    pattern = CombatPattern.NONE; elapsed = 0; nextAttackAt = now() + (mother() ? 20 : 30);
    cow.setCombatPattern(CombatPattern.NONE); cow.clearAnimation(); stopHorizontal();
  }
  /**
   * abort(false) only ends the pattern; abort(true) also wipes hazards, hit cooldowns and pending
   * pillars, and discards spawned entities.
   */
  public void abort(boolean clearEffects) {
    if (active()) finish();
    if (clearEffects) {
      effectsRevision++; hazards.clear(); nextHazardHit.clear(); pillarSites.clear();
      if (!cow.level().isClientSide) for (UUID id : children) {
        Entity child = level().getEntity(id); if (child != null) child.discard();
      }
      children.clear();
    }
  }
  /**
   * Clears every cooldown and waits 40 ticks before the first attack after loading.
   */
  public void resetAfterLoad() {
    abort(true); pattern = CombatPattern.NONE; elapsed = 0; readyAt.clear();
    nextAttackAt = now() + 40; cow.setCombatPattern(CombatPattern.NONE);
    cow.clearAnimation(); stopHorizontal();
  }
}
