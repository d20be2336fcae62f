// Stand-in for the host (Minecraft): an entity type's spawn category.
package net.minecraft.world.entity;

/**
 * Only two of Minecraft's categories exist here.
 */
public enum MobCategory { CREATURE, MISC }
