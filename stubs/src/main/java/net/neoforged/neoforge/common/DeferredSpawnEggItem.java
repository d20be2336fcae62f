// Stand-in for the host (NeoForge): a spawn egg that keeps its entity type and its two colours.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;

public class DeferredSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> type;
    private final int background, highlight;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int background, int highlight, Item.Properties properties) {
        super(properties);
        this.type = type; this.background = background; this.highlight = highlight;
    }

    public EntityType<? extends Mob> getType() { return type.get(); }

    /** Layer 0 is the background colour, layer 1 the spots. */
    public int getColor(int layer) { return layer == 0 ? background : highlight; }
}
