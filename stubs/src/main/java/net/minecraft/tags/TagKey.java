// Stand-in for the host (Minecraft): a named tag of registry entries.
package net.minecraft.tags;

public record TagKey<T>(String name) {}
