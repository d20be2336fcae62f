// Stand-in for the host (Minecraft): makes the damage sources that the mod and the launcher deal.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DamageSources {
    private static final DamageType GENERIC = new DamageType("generic", Set.of());
    private static final DamageType MOB = new DamageType("mob", Set.of());
    private static final DamageType PLAYER = new DamageType("player", Set.of());
    private static final DamageType GENERIC_KILL = new DamageType("genericKill", Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY));

    public DamageSource generic() { return new DamageSource(GENERIC, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER, player); }

    /** The kill command's damage, which passes through invulnerability. */
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL, null); }
}
