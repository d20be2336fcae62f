/*
 * Drives a fresh Sandbox world through console lines the way a player would, then ticks the level
 * and checks what changed: registries and default attributes, boss bars, replies to the animation
 * and attack commands, the player's health and effects, broken blocks, particle and sound tallies,
 * and the echo, pillar and visual entities that attacks spawn. JUnit builds a new instance for
 * each test, so each test gets its own world and no test depends on the order the others run in.
 */
package dev.alroren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alroren.combat.CombatPattern;
import dev.alroren.combat.CowEchoEntity;
import dev.alroren.combat.EarthPillarEntity;
import dev.alroren.combat.SkillVisualEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** One test a job, each run from the launcher's console as a user would. */
class LauncherJobsTest {
    private final Sandbox world = new Sandbox();

    /**
     * Kinds come in world order and repeat when several visuals share a kind, so the tests check
     * that a kind is contained rather than compare exact lists.
     */
    private List<SkillVisualEntity.Kind> visuals() { return world.all(SkillVisualEntity.class).stream().map(SkillVisualEntity::kind).toList(); }

    @Test
    void loadingRegistersTypesItemsAttributesAndTab() {
        // The id is the failure message, so a failure names the first of the five that is missing
        // from the entity registry.
        for (String id : List.of("golden_mother", "niu_lai", "cow_echo", "earth_pillar", "skill_visual"))
            assertTrue(BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.fromNamespaceAndPath("alroren", id)).isPresent(), id);
        // These maxima drive numbers below: 100 damage on 400 leaves the boss bar at 0.75, and 205
        // damage leaves the mother at 195, under half, which starts AWAKEN.
        assertEquals(400.0, DefaultAttributes.getSupplier(AlroRenMod.MOTHER.get()).getValue(Attributes.MAX_HEALTH));
        assertEquals(120.0, DefaultAttributes.getSupplier(AlroRenMod.SON.get()).getValue(Attributes.MAX_HEALTH));
        // The mod's spawn-egg tab entries must be exactly these two, with the mother first.
        assertEquals(List.of(AlroRenMod.MOTHER_EGG.get(), AlroRenMod.SON_EGG.get()), world.host.mod.tabs().get(CreativeModeTabs.SPAWN_EGGS));
        assertEquals(AlroRenMod.MOTHER.get(), AlroRenMod.MOTHER_EGG.get().getType());
    }

    @Test
    void summonedCowsStandOnTheFloorWithABossBarThatFollowsHealth() {
        AlroRenEntity mother = world.summon(AlroRenEntity.class, "golden_mother", 5.5, 5.5);
        // Lifted three blocks, the mother must settle back to y 0 within 20 ticks.
        mother.moveTo(5.5, 3, 5.5, 0, 0);
        world.tick(20);
        assertEquals(0.0, mother.getY(), 1e-9);
        assertEquals(1, world.player.bossBars.size());
        // With 100 of 400 health gone, the bar's progress one tick later is 300 / 400 = 0.75.
        world.run("damage @e[type=alroren:golden_mother] 100");
        world.tick(1);
        assertEquals(0.75F, world.player.bossBars.iterator().next().getProgress(), 1e-6);
        world.run("kill @e[type=alroren:golden_mother]");
        world.tick(25);
        assertTrue(world.player.bossBars.isEmpty());
    }

    @Test
    void animationCommandPlaysClearsRefusesAndSuggests() {
        AlroRenEntity mother = world.mother(5.5, 5.5);
        world.son(-5.5, 5.5);
        // The number after the arrow is read as the count of cows that took the clip: both cows
        // here, then 0 below, where the only cow selected is mid-STOMP.
        assertTrue(world.run("/alroren animation @e walk").contains("-> 2"));
        assertEquals(1, mother.animationIndex());
        // Forty ticks is enough for the walk clip, index 1, to end and the index to return to -1.
        world.tick(40);
        assertEquals(-1, mother.animationIndex());
        mother.combat().begin(CombatPattern.STOMP, world.player);
        assertTrue(world.run("/alroren animation @e[type=alroren:golden_mother] idle").contains("-> 0"));
        assertTrue(world.run("/alroren animation @e dance").contains("Unknown animation clip"));
        // Suggestions come in alphabetical order and include call, although the mother has no call
        // clip.
        assertTrue(world.run("suggest /alroren animation @e ").contains("awaken call charge idle stomp walk"));
    }

    @Test
    void attackCommandStartsOrReportsFailure() {
        world.mother(0.5, 8.5);
        // NONE is never suggested, just as parse never matches it.
        assertTrue(world.run("suggest /alroren attack @e @p ").contains("awaken charge dream stomp"));
        // The starts tried in order are a player as attacker, an unknown word, a target 52 blocks
        // away (60.5 minus 8.5), and finally a valid start in upper case, which parse accepts.
        assertTrue(world.run("/alroren attack @p @p charge").contains("The attack could not start"));
        assertTrue(world.run("/alroren attack @e[type=alroren:golden_mother] @p sing").contains("The attack could not start"));
        world.player.moveTo(0.5, 0, 60.5, 0, 0);
        assertTrue(world.run("/alroren attack @e[type=alroren:golden_mother] @p charge").contains("The attack could not start"));
        world.player.moveTo(0.5, 0, 0.5, 0, 0);
        assertTrue(world.run("/alroren attack @e[type=alroren:golden_mother] @p CHARGE").contains("-> 1"));
    }

    @Test
    void chargeTelegraphsHitsSlowsAndBreaksOnlyPlainBlocks() {
        world.son(0.5, 8.5);
        // The stone at 0 0 4 must be gone after the dash, while the floor block under it stays.
        world.run("setblock 0 0 4 stone", "/alroren attack @e[type=alroren:niu_lai] @p charge");
        world.tick(1);
        assertTrue(visuals().contains(SkillVisualEntity.Kind.CHARGE_PATH));
        world.tick(40);
        // The hit takes 11 of the player's 20 health, and brokenBlocks counts only the one stone.
        assertEquals(9.0F, world.player.getHealth(), 1e-4);
        assertTrue(world.player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(world.level.getBlockState(new BlockPos(0, 0, 4)).isAir());
        assertFalse(world.level.getBlockState(new BlockPos(0, -1, 4)).isAir());
        assertEquals(1, world.level.brokenBlocks);
    }

    @Test
    void motherChargeLeavesVenomAndStrikesLightningAfterTheThirdDash() {
        world.mother(0.5, 39.5);
        world.run("/alroren attack @e[type=alroren:golden_mother] @p charge");
        // At 50 ticks the venom trail exists, but no spark has been counted yet; the map gives
        // null for a particle that was never emitted.
        world.tick(50);
        assertTrue(visuals().contains(SkillVisualEntity.Kind.VENOM));
        assertNull(world.level.particles.get("electric_spark"));
        // By 150 ticks lightning has struck once, with 56 electric sparks counted.
        world.tick(100);
        assertEquals(56, world.level.particles.get("electric_spark"));
        assertEquals(1, world.level.sounds.get("entity.lightning_bolt.impact"));
    }

    @Test
    void dreamEchoesDashThroughTheTargetWithSlownessDarknessAndAWave() {
        world.mother(0.5, 8.5);
        world.run("/alroren attack @e[type=alroren:golden_mother] @p dream");
        // Twenty-four ticks into DREAM, five echoes exist and the player is already slowed and
        // darkened; 36 ticks later the dash has done damage and left an earth wave.
        world.tick(24);
        assertEquals(5, world.all(CowEchoEntity.class).size());
        assertTrue(world.player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && world.player.hasEffect(MobEffects.DARKNESS));
        world.tick(36);
        assertTrue(world.player.getHealth() < 20.0F);
        assertTrue(visuals().contains(SkillVisualEntity.Kind.EARTH_WAVE));
    }

    @Test
    void stompWaveHurtsInRangePillarsBlockBreakAndExpireAndTheMotherOpensARift() {
        AlroRenEntity mother = world.mother(0.5, 4.5);
        world.run("/alroren attack @e[type=alroren:golden_mother] @p stomp");
        // AI goes off after the attack has started, so the mother picks no new pattern while the
        // test times the stomp.
        mother.setNoAi(true);
        // Tick 19 has done no damage; by tick 29 the first wave has taken 16 of the player's 20
        // health, and by tick 33 three pillars stand.
        world.tick(19);
        assertEquals(20.0F, world.player.getHealth());
        world.tick(10);
        assertEquals(4.0F, world.player.getHealth(), 1e-4);
        world.tick(4);
        List<EarthPillarEntity> pillars = world.all(EarthPillarEntity.class);
        assertEquals(3, pillars.size());
        EarthPillarEntity pillar = pillars.get(0);
        // A player walking into a pillar is stopped; the cow that raised it is not.
        Vec3 toPillar = pillar.position().subtract(world.player.position()).multiply(1, 0, 1).normalize();
        world.player.moveTo(pillar.getX() - toPillar.x * 1.5, 0, pillar.getZ() - toPillar.z * 1.5, 0, 0);
        world.player.move(MoverType.SELF, toPillar.scale(2));
        assertTrue(world.player.horizontalCollision);
        assertTrue(world.level.noCollision(mother, pillar.getBoundingBox()));
        // Eight damage in a single hit is enough to remove a pillar.
        world.run("damage " + pillars.get(1).getUUID() + " 8 Steve");
        assertTrue(pillars.get(1).isRemoved());
        // Out of the later, wider waves, the player sees the third stomp open the rift.
        world.player.moveTo(0.5, 0, -8.5, 0, 0);
        world.tick(60);
        assertTrue(visuals().contains(SkillVisualEntity.Kind.FISSURE));
        // Health stays at 4 because the later waves do not reach z -8.5.
        assertEquals(4.0F, world.player.getHealth(), 1e-4);
        // The pillar still stands at tickCount 99 and is gone one tick later, so it lives 100
        // ticks.
        world.tick(99 - pillar.tickCount);
        assertFalse(pillar.isRemoved());
        world.tick(1);
        assertTrue(pillar.isRemoved());
    }

    @Test
    void hurtCowTargetsAlertsClosesInChoosesAndAwakensAtHalfHealth() {
        AlroRenEntity son = world.son(0.5, 14.5);
        AlroRenEntity mother = world.mother(0.5, 30.5);
        // Hurting the son alerts the mother as well, though she stands 16 blocks further off, and
        // the son begins CHARGE at once.
        world.run("damage @e[type=alroren:niu_lai] 10 Steve");
        world.tick(1);
        assertEquals(world.player, son.getTarget());
        assertEquals(world.player, mother.getTarget());
        assertEquals(CombatPattern.CHARGE, son.combatPattern());
        world.tick(20);
        assertEquals(CombatPattern.NONE, mother.combatPattern());
        // After 20 ticks the mother has not attacked, but she has walked in from z 30.5 to under
        // 27.
        assertTrue(mother.getZ() < 27.0);
        AlroRenEntity near = world.son(mother.getX() + 3, mother.getZ());
        // Dropping the mother from 400 to 195, under half, switches her to AWAKEN on the next
        // tick; 30 ticks later she is awakened with absorption, and the son 3 blocks away has
        // regeneration and absorption too.
        world.run("damage @e[type=alroren:golden_mother] 205 Steve");
        world.tick(1);
        assertEquals(CombatPattern.AWAKEN, mother.combatPattern());
        world.tick(30);
        assertTrue(mother.isAwakened());
        assertTrue(mother.hasEffect(MobEffects.ABSORPTION));
        assertTrue(near.hasEffect(MobEffects.REGENERATION) && near.hasEffect(MobEffects.ABSORPTION));
    }

    @Test
    void reloadKeepsAwakeningDropsSpawnsAndDelaysAttacks() {
        AlroRenEntity son = world.son(0.5, 6.5);
        son.markAwakened();
        son.combat().begin(CombatPattern.STOMP, world.player);
        world.tick(2);
        assertFalse(world.all(SkillVisualEntity.class).isEmpty());
        // Reload brings the son back as a new entity: its awakening survives, while the running
        // STOMP and its visuals do not.
        assertTrue(world.run("reload").contains("Reloaded 1 entities"));
        AlroRenEntity loaded = world.newest(AlroRenEntity.class);
        assertTrue(loaded.isAwakened());
        assertFalse(loaded.combat().active());
        assertTrue(world.all(SkillVisualEntity.class).isEmpty());
        loaded.setTarget(world.player);
        // Once given a target, the reloaded son still does not attack at 39 ticks, but it does by
        // 41.
        world.tick(39);
        assertFalse(loaded.combat().active());
        world.tick(2);
        assertTrue(loaded.combat().active());
        // Killing the son must leave no visual or pillar behind.
        world.run("kill @e[type=alroren:niu_lai]");
        assertTrue(world.all(Entity.class).stream().noneMatch(e -> e instanceof SkillVisualEntity || e instanceof EarthPillarEntity));
    }
}
