// Stand-in for the host (Minecraft): one instance of damage, with its type and the entity behind it.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity causing;

    public DamageSource(DamageType type, Entity causing) {
        this.type = type;
        this.causing = causing;
    }

    public DamageType type() { return type; }
    public Entity getEntity() { return causing; }
    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }
    @Override public String toString() { return type.msgId() + (causing == null ? "" : " by " + causing.getName().getString()); }
}
