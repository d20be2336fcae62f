// Stand-in for the host (Minecraft): a sound, by id.
package net.minecraft.sounds;

public record SoundEvent(String id) {
    @Override public String toString() { return id; }
}
