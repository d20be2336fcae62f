// Stand-in for the host (Minecraft): the client singleton, here only its resource manager.
package net.minecraft.client;

import net.minecraft.server.packs.resources.ResourceManager;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final ResourceManager resourceManager =
            new ResourceManager(Minecraft.class.getClassLoader());

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
