/*
 * Works a cow's CowCombat object directly in a Sandbox. It covers choosing patterns by distance,
 * sight, cooldown and health; refusing bad starts; ending a fight together with its spawns; the
 * stomp's reach; how damage treats the cow, echoes and pillars; and which blocks the charge
 * breaks. The helpers place blocks, test a spot for non-air, let time pass with AI off so the cow
 * picks nothing on its own, and try a choice then abort it, so each choice starts with no pattern
 * active.
 */
package dev.alroren.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alroren.AlroRenEntity;
import dev.alroren.Sandbox;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CowCombatTest {
    private final Sandbox world = new Sandbox();

    private void place(Block block, int x, int y, int z) { world.level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3); }
    private boolean standing(int x, int y, int z) { return !world.level.getBlockState(new BlockPos(x, y, z)).isAir(); }

    /** Lets time pass with the cow's AI off, so only the test chooses its patterns. */
    private void idle(AlroRenEntity cow, int ticks) {
        cow.setNoAi(true);
        world.tick(ticks);
        cow.setNoAi(false);
    }

    private CombatPattern choose(AlroRenEntity cow) {
        // abort(false) ends the pattern that was just picked, but later choices in the test still
        // reflect that pick.
        boolean started = cow.combat().tryChoose();
        CombatPattern chosen = started ? cow.combat().pattern() : CombatPattern.NONE;
        cow.combat().abort(false);
        return chosen;
    }

    @Test
    void choiceStompsUpCloseThenRotatesThroughPatternsOffCooldown() {
        AlroRenEntity son = world.son(0.5, 3.0);
        son.setTarget(world.player);
        // Up close STOMP comes first, and nothing can start on the very next try.
        assertEquals(CombatPattern.STOMP, choose(son));
        assertEquals(CombatPattern.NONE, choose(son));
        idle(son, 30);
        // The timing lines up with the cooldowns in CombatRules: STOMP at 0, CHARGE at 30 and
        // DREAM at 60 are all still cooling at 90, and at 170 STOMP, picked 160 ticks earlier, is
        // free again.
        assertEquals(CombatPattern.CHARGE, choose(son));
        idle(son, 30);
        assertEquals(CombatPattern.DREAM, choose(son));
        idle(son, 30);
        assertEquals(CombatPattern.NONE, choose(son));
        idle(son, 80);
        assertEquals(CombatPattern.STOMP, choose(son));
        idle(son, 30);
        son.moveTo(0.5, 0, 20.5, 0, 0);
        // Far off nothing starts; at 60 of the son's 120 health AWAKEN is picked, and at 10
        // health, still far off, nothing starts.
        assertEquals(CombatPattern.NONE, choose(son));
        son.setHealth(60);
        assertEquals(CombatPattern.AWAKEN, choose(son));
        son.setHealth(10);
        idle(son, 30);
        assertEquals(CombatPattern.NONE, choose(son));
    }

    @Test
    void choiceNeedsLineOfSight() {
        AlroRenEntity son = world.son(0.5, 8.5);
        son.setTarget(world.player);
        // A bedrock wall 7 wide and 4 high at z 4 stands between the son and the player.
        for (int x = -3; x <= 3; x++) for (int y = 0; y < 4; y++) place(Blocks.BEDROCK, x, y, 4);
        assertEquals(CombatPattern.NONE, choose(son));
    }

    @Test
    void beginRefusesBadRequestsAndInvalidTargets() {
        AlroRenEntity mother = world.mother(0.5, 8.5);
        CowCombat combat = mother.combat();
        // Refused in turn are NONE, a creative player, a spectator and another cow as target;
        // AWAKEN then starts, blocks a CHARGE while it runs, and cannot start a second time even
        // after abort(true).
        assertFalse(combat.begin(CombatPattern.NONE, world.player));
        world.player.setGameMode(GameType.CREATIVE);
        assertFalse(combat.begin(CombatPattern.CHARGE, world.player));
        world.player.setGameMode(GameType.SPECTATOR);
        assertFalse(combat.begin(CombatPattern.CHARGE, world.player));
        world.player.setGameMode(GameType.SURVIVAL);
        assertFalse(combat.begin(CombatPattern.CHARGE, world.son(0.5, 2.5)));
        assertTrue(combat.begin(CombatPattern.AWAKEN, world.player));
        assertFalse(combat.begin(CombatPattern.CHARGE, world.player));
        combat.abort(true);
        assertFalse(combat.begin(CombatPattern.AWAKEN, world.player));
    }

    @Test
    void combatEndsWithItsSpawnsWhenTheTargetLeavesOrTheCowDies() {
        AlroRenEntity mother = world.mother(0.5, 8.5);
        mother.combat().begin(CombatPattern.DREAM, world.player);
        world.tick(25);
        assertFalse(world.all(CowEchoEntity.class).isEmpty());
        // Moving the player to z 70.5 ends the DREAM on the next tick and removes the echoes and
        // visuals with it; killing the cow mid-STOMP does the same with no tick in between.
        world.player.moveTo(0.5, 0, 70.5, 0, 0);
        world.tick(1);
        assertFalse(mother.combat().active());
        assertTrue(world.all(CowEchoEntity.class).isEmpty() && world.all(SkillVisualEntity.class).isEmpty());
        world.player.moveTo(0.5, 0, 0.5, 0, 0);
        mother.combat().begin(CombatPattern.STOMP, world.player);
        world.tick(2);
        world.run("kill @e[type=alroren:golden_mother]");
        assertFalse(mother.combat().active());
        assertTrue(world.all(SkillVisualEntity.class).isEmpty());
    }

    @Test
    void sonStompHitsOnlyInsideItsConeOnTheGroundInSightAndHarderOnceAwakened() {
        // Each of the three bystanders must keep full health: one behind the son, one on a
        // two-block stone column, and one behind a bedrock wall.
        ServerPlayer behind = new ServerPlayer(world.level, "Alex");
        behind.moveTo(0.5, 0, 7.5, 0, 0);
        world.level.addFreshEntity(behind);
        ServerPlayer raised = new ServerPlayer(world.level, "Sam");
        place(Blocks.STONE, 3, 0, 3);
        place(Blocks.STONE, 3, 1, 3);
        raised.moveTo(3.5, 2, 3.5, 0, 0);
        world.level.addFreshEntity(raised);
        ServerPlayer walled = new ServerPlayer(world.level, "Kim");
        walled.moveTo(-2.5, 0, 1.5, 0, 0);
        world.level.addFreshEntity(walled);
        for (int z = 0; z <= 3; z++) for (int y = 0; y < 3; y++) place(Blocks.BEDROCK, -2, y, z);
        AlroRenEntity son = world.son(0.5, 4.5);
        son.markAwakened();
        son.combat().begin(CombatPattern.STOMP, world.player);
        world.tick(40);
        // The awakened son's stomp takes 12.5 of the player's 20 health.
        assertEquals(7.5F, world.player.getHealth(), 1e-4);
        assertEquals(20.0F, behind.getHealth());
        assertEquals(20.0F, raised.getHealth());
        assertEquals(20.0F, walled.getHealth());
    }

    @Test
    void awakenCutsDamageToAQuarterUnlessItBypassesInvulnerability() {
        AlroRenEntity mother = world.mother(0.5, 8.5);
        mother.combat().begin(CombatPattern.AWAKEN, world.player);
        // During AWAKEN a player's 40 damage costs only 10 (400 to 390), while genericKill costs
        // the full 40 (390 to 350).
        mother.hurt(world.level.damageSources().playerAttack(world.player), 40);
        assertEquals(390.0F, mother.getHealth(), 1e-4);
        mother.hurt(world.level.damageSources().genericKill(), 40);
        assertEquals(350.0F, mother.getHealth(), 1e-4);
    }

    @Test
    void echoesBreakOnAnyPositiveHitExceptACows() {
        AlroRenEntity mother = world.mother(0.5, 8.5);
        mother.combat().begin(CombatPattern.DREAM, world.player);
        world.tick(24);
        CowEchoEntity echo = world.all(CowEchoEntity.class).get(0);
        int visuals = world.all(SkillVisualEntity.class).size();
        DamageSource byPlayer = world.level.damageSources().playerAttack(world.player);
        // A hit from a cow, or a hit of 0, returns false; any positive hit from elsewhere breaks
        // the echo, and one SkillVisualEntity goes with it.
        assertFalse(echo.hurt(world.level.damageSources().mobAttack(mother), 5));
        assertFalse(echo.hurt(byPlayer, 0));
        assertTrue(echo.hurt(byPlayer, 1));
        assertTrue(echo.isRemoved());
        assertEquals(visuals - 1, world.all(SkillVisualEntity.class).size());
    }

    @Test
    void pillarsTakeEightDamageFromAnythingButACow() {
        AlroRenEntity mother = world.mother(0.5, 4.5);
        mother.combat().begin(CombatPattern.STOMP, world.player);
        world.tick(34);
        EarthPillarEntity pillar = world.all(EarthPillarEntity.class).get(0);
        DamageSource byPlayer = world.level.damageSources().playerAttack(world.player);
        // Damage from a cow is ignored; a player's 5 leaves the pillar standing, and 3 more, 8 in
        // all, removes it.
        assertFalse(pillar.hurt(world.level.damageSources().mobAttack(mother), 20));
        assertTrue(pillar.hurt(byPlayer, 5));
        assertFalse(pillar.isRemoved());
        assertTrue(pillar.hurt(byPlayer, 3));
        assertTrue(pillar.isRemoved());
    }

    @Test
    void chargeBreaksPlainAndOpenBlocksWithinItsSwathButNotBedrockLiquidOrFloor() {
        AlroRenEntity son = world.son(0.5, 0.5);
        place(Blocks.STONE, 0, 0, 2);
        place(Blocks.BEDROCK, 1, 0, 2);
        place(Blocks.WATER, -1, 0, 2);
        place(Blocks.SHORT_GRASS, 0, 1, 1);
        place(Blocks.STONE, 2, 0, 1);
        // Clearing toward +Z from 0.5 0.5, the son breaks the stone ahead and the grass above,
        // spares bedrock, water and the floor, and leaves the side stone at x 2; the mother's
        // swath reaches that stone too, for 3 broken blocks in all.
        ChargeBlockBreaker.clear(son, son, new Vec3(0, 0, 1));
        assertFalse(standing(0, 0, 2));
        assertFalse(standing(0, 1, 1));
        assertTrue(standing(1, 0, 2) && standing(-1, 0, 2) && standing(0, -1, 1));
        assertTrue(standing(2, 0, 1));
        AlroRenEntity mother = world.mother(0.5, 0.5);
        ChargeBlockBreaker.clear(mother, mother, new Vec3(0, 0, 1));
        assertFalse(standing(2, 0, 1));
        assertEquals(3, world.level.brokenBlocks);
    }
}
