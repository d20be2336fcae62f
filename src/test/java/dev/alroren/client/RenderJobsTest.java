/*
 * Draws mod entities through the renderer registry the mod installs at boot and checks the batches
 * that come back, keyed by render type and texture: which keys appear, how many vertices each
 * batch holds, and the bounding box of those vertices. The helpers turn a batch's box into a
 * height or a horizontal width, and the partial argument samples between ticks. Tests start
 * attacks on the combat object directly and tick the sandbox to reach each phase.
 */
package dev.alroren.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alroren.AlroRenEntity;
import dev.alroren.Sandbox;
import dev.alroren.combat.CombatPattern;
import dev.alroren.combat.CowEchoEntity;
import dev.alroren.combat.EarthPillarEntity;
import dev.alroren.combat.SkillVisualEntity;

import host.ClientRenderers.Batch;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** One test a drawing job, each through the renderers that the mod registers at boot. */
class RenderJobsTest {
    /**
     * Each key is written as the render type followed by its texture in brackets, exactly as draw
     * returns it.
     */
    private static final String BODY = "entity_cutout_no_cull[alroren:textures/entity/white.png]";
    private static final String TRANSLUCENT = "entity_translucent[alroren:textures/entity/white.png]";
    private static final String GLOW = "entity_translucent_emissive[alroren:textures/entity/white.png]";
    private static final String STONE = "entity_cutout_no_cull[minecraft:textures/block/stone.png]";

    private final Sandbox world = new Sandbox();

    private Map<String, Batch> draw(Entity entity, float partial) { return world.host.mod.renderers().draw(entity, partial); }
    private Map<String, Batch> draw(Entity entity) { return draw(entity, 0.0F); }
    private static double height(Batch batch) { return batch.max().y - batch.min().y; }
    /**
     * Width takes the larger of the x and z extents, so a sway along either axis counts.
     */
    private static double width(Batch batch) { return Math.max(batch.max().x - batch.min().x, batch.max().z - batch.min().z); }

    @Test
    void cowsDrawIdleWalkingAndTheClipACommandStarted() {
        AlroRenEntity mother = world.mother(0.5, 12.5);
        AlroRenEntity son = world.son(6.5, 12.5);
        Map<String, Batch> idle = draw(mother);
        // At idle the mother draws only the body layer, 3.6 blocks tall.
        assertEquals(Map.of(BODY, idle.get(BODY)), idle);
        assertEquals(3.6, height(idle.get(BODY)), 0.05);
        world.run("/alroren animation @e call");
        world.tick(2);
        // The mother has no call clip, so drawing it at all means roar was drawn; both swell mid-clip.
        assertTrue(height(draw(mother).get(BODY)) > 3.75);
        assertTrue(height(draw(son).get(BODY)) > 1.85);
        world.tick(60);
        son.getNavigation().moveTo(30.5, 0, 12.5, 1.0);
        world.tick(6);
        // Walking sways the body from side to side; standing still does not.
        double idleWidth = width(draw(world.son(6.5, -12.5)).get(BODY)), widest = 0;
        // Partial ticks 0, 0.25, 0.5 and 0.75 sample the walk between ticks; the widest of these
        // must beat a standing son by more than 0.05.
        for (float partial = 0; partial < 1; partial += 0.25F) widest = Math.max(widest, width(draw(son, partial).get(BODY)));
        assertTrue(widest > idleWidth + 0.05);
    }

    @Test
    void chargeDrawsCrescentsAndAfterimagesAndAwakenItsGuardianThenTheShield() {
        AlroRenEntity mother = world.mother(0.5, 12.5);
        mother.combat().begin(CombatPattern.CHARGE, world.player);
        world.tick(5);
        Map<String, Batch> windup = draw(mother);
        // Vertex counts are exact, so any change to a mesh or to how many copies a phase draws
        // changes them: the windup draws 32 translucent vertices and no glow, the dash 64
        // translucent and 96 glow.
        assertEquals(32, windup.get(TRANSLUCENT).vertices());
        assertFalse(windup.containsKey(GLOW));
        world.tick(18);
        Map<String, Batch> dash = draw(mother);
        assertEquals(64, dash.get(TRANSLUCENT).vertices());
        assertEquals(96, dash.get(GLOW).vertices());
        // abort(true) ends the charge so that AWAKEN can begin; 80 ticks in, past AWAKEN's 66,
        // only 24 translucent vertices remain and the glow is gone.
        mother.combat().abort(true);
        mother.combat().begin(CombatPattern.AWAKEN, world.player);
        world.tick(20);
        Map<String, Batch> awaken = draw(mother);
        assertEquals(48, awaken.get(GLOW).vertices());
        assertEquals(32, awaken.get(TRANSLUCENT).vertices());
        world.tick(60);
        Map<String, Batch> awakened = draw(mother);
        assertEquals(24, awakened.get(TRANSLUCENT).vertices());
        assertFalse(awakened.containsKey(GLOW));
    }

    @Test
    void echoFadesInWithItsGateThenDashesWithAGhost() {
        AlroRenEntity mother = world.mother(0.5, 8.5);
        mother.combat().begin(CombatPattern.DREAM, world.player);
        world.tick(25);
        CowEchoEntity echo = world.all(CowEchoEntity.class).get(0);
        Map<String, Batch> windup = draw(echo);
        // At 25 ticks and 16 ticks later, the echo differs only in its glow, 48 vertices then 96,
        // with 8 * 32 translucent vertices both times; five ticks more and only the glow is drawn.
        assertEquals(48, windup.get(GLOW).vertices());
        assertEquals(8 * 32, windup.get(TRANSLUCENT).vertices());
        world.tick(16);
        Map<String, Batch> burst = draw(echo);
        assertEquals(96, burst.get(GLOW).vertices());
        assertEquals(8 * 32, burst.get(TRANSLUCENT).vertices());
        world.tick(5);
        assertEquals(Map.of(GLOW, draw(echo).get(GLOW)), draw(echo));
    }

    @Test
    void pillarRisesFromTheGroundWithCracksThenSinks() {
        AlroRenEntity son = world.son(0.5, 3.5);
        son.setNoAi(true);
        son.combat().begin(CombatPattern.STOMP, world.player);
        world.tick(40);
        EarthPillarEntity pillar = world.all(EarthPillarEntity.class).get(0);
        Map<String, Batch> rising = draw(pillar);
        // While rising, the stone starts more than half a block below the pillar's feet and
        // glowing cracks are drawn; ten ticks later it runs from the pillar's y up 1.7.
        assertTrue(rising.get(STONE).min().y < pillar.getY() - 0.5);
        assertTrue(rising.containsKey(GLOW));
        world.tick(10);
        Map<String, Batch> risen = draw(pillar);
        assertEquals(pillar.getY(), risen.get(STONE).min().y, 0.01);
        assertEquals(1.7, height(risen.get(STONE)), 0.05);
        // At tickCount 99 and partial 0.5, the pillar, which is removed at tick 100, has sunk to
        // 75% of its 1.7 height.
        world.tick(99 - pillar.tickCount);
        assertEquals(1.7 * 0.75, height(draw(pillar, 0.5F).get(STONE)), 0.05);
    }

    @Test
    void everySkillVisualKindDrawsAndFollowsTheGround() {
        AlroRenEntity mother = world.mother(0.5, 12.5);
        mother.setTarget(world.player);
        for (SkillVisualEntity.Kind kind : SkillVisualEntity.Kind.values()) {
            // Each kind is drawn at reach 0, 1, 2 and 5 with delays 0 and 12; DREAM_CIRCLE gets
            // one more reach so it never receives 0, and CHARGE_PATH at reach 0 gets 0 in place of
            // 140.
            for (double reach : new double[] {0, 1, 2, 5}) {
                for (int delay : new int[] {0, 12}) {
                    SkillVisualEntity visual = mother.combat().visual(kind, new Vec3(0.5, 0, 0.5), 3.0, kind == SkillVisualEntity.Kind.DREAM_CIRCLE ? reach + 1 : reach, kind == SkillVisualEntity.Kind.CHARGE_PATH && reach == 0 ? 0 : 140, delay, 20);
                    // Ticking the delay plus 2 lets each visual pass its delay before it is drawn;
                    // discarding it afterwards leaves only one visual from each round.
                    world.tick(delay + 2);
                    Map<String, Batch> drawn = draw(visual);
                    assertTrue(drawn.values().stream().mapToInt(Batch::vertices).sum() > 0, kind + " reach " + reach + " delay " + delay);
                    visual.discard();
                }
            }
        }
        // A stone placed at 1 0 0, within the mark's 1.5 reach, must lift the mark's glow by
        // exactly one block after a tick.
        SkillVisualEntity flat = mother.combat().visual(SkillVisualEntity.Kind.PILLAR_MARK, new Vec3(0.5, 0, 0.5), 1.5, 0, 360, 0, 40);
        double before = draw(flat).get(GLOW).max().y;
        world.level.setBlock(new BlockPos(1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        world.tick(1);
        assertEquals(before + 1, draw(flat).get(GLOW).max().y, 0.01);
    }
}
