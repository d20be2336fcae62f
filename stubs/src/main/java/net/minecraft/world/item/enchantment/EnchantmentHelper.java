// Stand-in for the host (Minecraft): enchantment hooks; no enchantments exist here.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** Runs the attacker's post-attack enchantment effects; with no enchantments in this host there are none. */
    public static void doPostAttackEffects(ServerLevel level, Entity victim, DamageSource source) {}
}
