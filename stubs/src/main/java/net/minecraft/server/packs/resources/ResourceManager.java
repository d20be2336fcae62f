// Stand-in for the host (Minecraft): reads assets/<namespace>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public final class ResourceManager {
    private final ClassLoader loader;

    public ResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    public InputStream open(ResourceLocation location) throws IOException {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        // Only the classpath is read, with no resource pack layering or overrides as in Minecraft.
        InputStream stream = loader.getResourceAsStream(path);
        if (stream == null) throw new FileNotFoundException(location + " (" + path + ")");
        return stream;
    }
}
