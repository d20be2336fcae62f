// Stand-in for the host (Minecraft): the sounds that the mod and the stand-in entities play.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent COW_AMBIENT = new SoundEvent("entity.cow.ambient");
    public static final SoundEvent COW_HURT = new SoundEvent("entity.cow.hurt");
    public static final SoundEvent COW_DEATH = new SoundEvent("entity.cow.death");
    public static final SoundEvent GENERIC_HURT = new SoundEvent("entity.generic.hurt");
    public static final SoundEvent GENERIC_DEATH = new SoundEvent("entity.generic.death");
    public static final SoundEvent PLAYER_HURT = new SoundEvent("entity.player.hurt");
    public static final SoundEvent STONE_BREAK = new SoundEvent("block.stone.break");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = new SoundEvent("block.amethyst_block.resonate");
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent("block.beacon.activate");
    public static final SoundEvent RAVAGER_ROAR = new SoundEvent("entity.ravager.roar");
    public static final SoundEvent RAVAGER_ATTACK = new SoundEvent("entity.ravager.attack");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = new SoundEvent("entity.lightning_bolt.impact");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(new SoundEvent("entity.generic.explode"));
}
