// Stand-in for the host (Minecraft): what moves an entity.
package net.minecraft.world.entity;

/**
 * Only SELF; Minecraft also has PLAYER, PISTON, SHULKER and SHULKER_BOX.
 */
public enum MoverType { SELF }
