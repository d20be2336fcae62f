// Stand-in for the host (Minecraft): a creative inventory tab, known by its key.
package net.minecraft.world.item;

/**
 * Holds no items or title here.
 */
public final class CreativeModeTab {
    private CreativeModeTab() {}
}
