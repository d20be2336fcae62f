/*
 * Checks the world-free rules in CombatRules and CombatPattern.parse: the duration and cooldown of
 * each pattern, squared distance from a point to a segment, the facing cone, and how words map to
 * patterns.
 */
package dev.alroren.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CombatRulesTest {
    @Test
    void durationsAndCooldownsPerPattern() {
        // The second argument changes the lengths of CHARGE, STOMP and DREAM; NONE lasts 0, and
        // AWAKEN's cooldown is Integer.MAX_VALUE.
        assertEquals(126, CombatRules.duration(CombatPattern.CHARGE, true));
        assertEquals(50, CombatRules.duration(CombatPattern.CHARGE, false));
        assertEquals(104, CombatRules.duration(CombatPattern.STOMP, true));
        assertEquals(52, CombatRules.duration(CombatPattern.STOMP, false));
        assertEquals(100, CombatRules.duration(CombatPattern.DREAM, true));
        assertEquals(80, CombatRules.duration(CombatPattern.DREAM, false));
        assertEquals(66, CombatRules.duration(CombatPattern.AWAKEN, false));
        assertEquals(0, CombatRules.duration(CombatPattern.NONE, true));
        assertEquals(140, CombatRules.cooldown(CombatPattern.CHARGE));
        assertEquals(160, CombatRules.cooldown(CombatPattern.STOMP));
        assertEquals(280, CombatRules.cooldown(CombatPattern.DREAM));
        assertEquals(Integer.MAX_VALUE, CombatRules.cooldown(CombatPattern.AWAKEN));
    }

    @Test
    void segmentDistanceClampsToTheEndsAndSurvivesAPointSegment() {
        // Point (5,2) projects inside (0,0)-(10,0), giving 2² = 4; (-2,2) clamps to (0,0), giving
        // 4 + 4 = 8; (12,3) clamps to (10,0), giving 4 + 9 = 13; a zero-length segment at the
        // origin gives 3² + 4² = 25.
        assertEquals(4.0, CombatRules.segmentDistanceSquared(5, 2, 0, 0, 10, 0), 1e-9);
        assertEquals(8.0, CombatRules.segmentDistanceSquared(-2, 2, 0, 0, 10, 0), 1e-9);
        assertEquals(13.0, CombatRules.segmentDistanceSquared(12, 3, 0, 0, 10, 0), 1e-9);
        assertEquals(25.0, CombatRules.segmentDistanceSquared(3, 4, 0, 0, 0, 0), 1e-9);
    }

    @Test
    void coneIsSeventyDegreesEachSideAndNearOffsetsCount() {
        // With facing (0,1), an offset 69° to the side counts and one at 71° does not; an offset
        // straight behind is out, but the small offset (0.1, -0.1) is in.
        assertTrue(CombatRules.inCone(0, 5, 0, 1));
        assertTrue(CombatRules.inCone(Math.sin(Math.toRadians(69)), Math.cos(Math.toRadians(69)), 0, 1));
        assertFalse(CombatRules.inCone(Math.sin(Math.toRadians(71)), Math.cos(Math.toRadians(71)), 0, 1));
        assertFalse(CombatRules.inCone(0, -5, 0, 1));
        assertTrue(CombatRules.inCone(0.1, -0.1, 0, 1));
    }

    @Test
    void parseTakesAnyCaseAndGivesNoneForOtherWords() {
        // Mixed case matches, while the word none still gives NONE only through the fallback.
        assertEquals(CombatPattern.STOMP, CombatPattern.parse("StOmP"));
        assertEquals(CombatPattern.NONE, CombatPattern.parse("none"));
        assertEquals(CombatPattern.NONE, CombatPattern.parse("sing"));
    }
}
