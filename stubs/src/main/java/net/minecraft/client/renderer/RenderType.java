// Stand-in for the host (Minecraft): a render type, named by its kind and texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;

    private RenderType(String kind, ResourceLocation texture) {
        this.name = kind + "[" + texture + "]";
    }

    /** Lit by its own colour alone; outline also draws it into the glowing-outline pass. */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        return new RenderType(outline ? "entity_translucent_emissive_outline"
                : "entity_translucent_emissive", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && type.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
