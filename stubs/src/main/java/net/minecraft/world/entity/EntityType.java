// Stand-in for the host (Minecraft): a kind of entity, with its factory, size and save/summon settings.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Holds an entity kind's factory, size, eye height and save and summon flags, built from the
 * Builder's defaults; create hands the type and the level to the factory.
 */
public class EntityType<T extends Entity> {
    /** Players are joined by the host, never made by the type. */
    public static final EntityType<Player> PLAYER = Builder.<Player>of((type, level) -> null, MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).noSave().noSummon().build("minecraft:player");

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height, eyeHeight;
    private final boolean serialize, summon;
    private final int trackingRange, updateInterval;
    private final ResourceLocation id;

    private EntityType(Builder<T> builder, String id) {
        this.factory = builder.factory; this.category = builder.category;
        this.width = builder.width; this.height = builder.height;
        this.eyeHeight = builder.eyeHeight < 0 ? builder.height * 0.85F : builder.eyeHeight;
        this.serialize = builder.serialize; this.summon = builder.summon;
        this.trackingRange = builder.trackingRange; this.updateInterval = builder.updateInterval;
        this.id = ResourceLocation.parse(id);
    }

    public T create(Level level) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }
    public boolean canSerialize() { return serialize; }
    public boolean canSummon() { return summon; }
    public int clientTrackingRange() { return trackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getDescriptionId() { return "entity." + id.getNamespace() + "." + id.getPath(); }
    @Override public String toString() { return id.toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F, eyeHeight = -1;
        private boolean serialize = true, summon = true;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }
        public Builder<T> noSave() { serialize = false; return this; }
        public Builder<T> noSummon() { summon = false; return this; }
        public Builder<T> clientTrackingRange(int chunks) { trackingRange = chunks; return this; }
        public Builder<T> updateInterval(int ticks) { updateInterval = ticks; return this; }
        public EntityType<T> build(String id) { return new EntityType<>(this, id); }
    }
}
