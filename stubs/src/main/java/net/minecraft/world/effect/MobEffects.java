// Stand-in for the host (Minecraft): the status effects that the mod gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Gives five effects as direct holders of bare ids, unlike Minecraft, where each is a registered
 * holder.
 */
public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("slowness"));
    public static final Holder<MobEffect> DARKNESS = Holder.direct(new MobEffect("darkness"));
    public static final Holder<MobEffect> POISON = Holder.direct(new MobEffect("poison"));
    public static final Holder<MobEffect> ABSORPTION = Holder.direct(new MobEffect("absorption"));
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect("regeneration"));
}
