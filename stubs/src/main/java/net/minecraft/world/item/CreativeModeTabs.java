// Stand-in for the host (Minecraft): the keys of the creative tabs whose contents are built at boot.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private CreativeModeTabs() {}

    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> COMBAT = ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace("combat"));
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace("spawn_eggs"));
    /**
     * Only two keys, unlike Minecraft's full tab list.
     */
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(COMBAT, SPAWN_EGGS);
}
