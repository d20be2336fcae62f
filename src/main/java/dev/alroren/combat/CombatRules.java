/*
 * Holds tick counts for each combat pattern, with mothers getting more repeats on shorter cycles.
 * It also provides the geometry tests that echo dashes and other attacks use for hits.
 */
package dev.alroren.combat;

/** Timing and targeting formulas for the cow's combat patterns. */
public final class CombatRules {
    public static final int WAVE_TICKS = 10;
    public static final int DASH_TICKS = 10;

    private CombatRules() {}

    public static int chargeCount(boolean mother) { return mother ? 3 : 1; }
    public static int chargeCycle(boolean mother) { return mother ? 42 : 50; }
    public static int chargeWindup(boolean mother) { return mother ? 18 : 22; }
    public static int stompCount(boolean mother) { return mother ? 3 : 1; }
    public static int stompCycle(boolean mother) { return mother ? 32 : 44; }
    public static int stompImpact(boolean mother) { return mother ? 19 : 26; }

    public static int duration(CombatPattern pattern, boolean mother) {
        return switch (pattern) {
            case CHARGE -> chargeCount(mother) * chargeCycle(mother);
            // Mother charge is 3*42=126 ticks and other charge is 50; mother stomp is 3*32+8=104
            // and other stomp is 1*44+8=52.
            case STOMP -> stompCount(mother) * stompCycle(mother) + 8;
            case DREAM -> mother ? 100 : 80;
            case AWAKEN -> 66;
            default -> 0;
        };
    }

    /** Cooldown in ticks after a pattern; AWAKEN uses Integer.MAX_VALUE. */
    public static int cooldown(CombatPattern pattern) {
        return switch (pattern) {
            case CHARGE -> 140;
            case STOMP -> 160;
            case DREAM -> 280;
            case AWAKEN -> Integer.MAX_VALUE;
            default -> 0;
        };
    }

    /**
     * Gives the squared horizontal distance from point P to the segment A–B, so callers compare it
     * against a squared radius without a square root.
     */
    public static double segmentDistanceSquared(double px, double pz, double ax, double az, double bx, double bz) {
        double dx = bx - ax, dz = bz - az;
        double length = dx * dx + dz * dz;
        // t is P's projection onto the segment, clamped to its endpoints; a segment shorter than
        // 1e-5 is treated as the single point A.
        double t = length < 1.0e-10 ? 0 : Math.clamp(((px - ax) * dx + (pz - az) * dz) / length, 0, 1);
        double x = px - (ax + t * dx), z = pz - (az + t * dz);
        return x * x + z * z;
    }

    public static boolean inCone(double dx, double dz, double fx, double fz) {
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 0.25) return true;
        // The dot product equals the cosine only when (fx, fz) has unit length; the cone's
        // half-angle is 70°, with cosine about 0.342. Points within 0.25 always count as inside.
        return (dx * fx + dz * fz) / length >= Math.cos(Math.toRadians(70));
    }
}
