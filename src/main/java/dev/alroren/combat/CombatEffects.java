/*
 * Draws a zigzag column of electric sparks rising from a point and plays a lightning impact sound
 * there; 14 segments spaced 0.42 apart reach about 5.5 blocks up.
 */
package dev.alroren.combat;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class CombatEffects {
    private CombatEffects() {}

    public static void lightning(ServerLevel level, Vec3 at) {
        for (int segment = 0; segment < 14; segment++) {
            // The sine gives each segment a sideways jitter of up to 0.24, mirrored between x and
            // z.
            double offset = Math.sin(segment * 2.7) * 0.24;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x + offset, at.y + segment * 0.42, at.z - offset, 4, 0.1, 0.04, 0.1, 0.04);
        }
        level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 0.9F, 1.3F);
    }
}
