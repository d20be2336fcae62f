// Stand-in for the host (Minecraft): the particle kinds that the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleOptions ELECTRIC_SPARK = new ParticleOptions("electric_spark");
    public static final ParticleOptions SMOKE = new ParticleOptions("smoke");
    public static final ParticleOptions ENCHANT = new ParticleOptions("enchant");
}
