// Stand-in for the host (Minecraft): the value type of a synced entity field.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {}
