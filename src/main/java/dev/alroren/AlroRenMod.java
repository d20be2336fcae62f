/*
 * Mod entry point that registers the two boss variants, three helper entity types and two spawn
 * eggs through deferred registers. It then hooks attribute creation, the spawn-egg creative tab
 * and an /alroren command. The constructor attaches the registers and listeners to the mod bus,
 * except commands, which go on the global NeoForge bus. The command lets players with permission
 * level 2 force an animation clip on selected bosses, or start a named combat pattern against a
 * living target.
 */
package dev.alroren;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.alroren.combat.CombatPattern;
import dev.alroren.combat.CowEchoEntity;
import dev.alroren.combat.EarthPillarEntity;
import dev.alroren.combat.SkillVisualEntity;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(AlroRenMod.ID)
public final class AlroRenMod {
    public static final String ID = "alroren";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);

    /**
     * Both variants share AlroRenEntity and differ only in the mother flag passed to its
     * constructor; hitbox and eye height are set per type here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AlroRenEntity>> MOTHER = ENTITIES.register("golden_mother", () -> EntityType.Builder
            .of((EntityType<AlroRenEntity> type, Level level) -> new AlroRenEntity(type, level, true), MobCategory.CREATURE)
            .sized(1.35F, 3.60F).eyeHeight(3.25F).clientTrackingRange(10).updateInterval(2).build(ID + ":golden_mother"));

    public static final DeferredHolder<EntityType<?>, EntityType<AlroRenEntity>> SON = ENTITIES.register("niu_lai", () -> EntityType.Builder
            .of((EntityType<AlroRenEntity> type, Level level) -> new AlroRenEntity(type, level, false), MobCategory.CREATURE)
            .sized(0.72F, 1.78F).eyeHeight(1.57F).clientTrackingRange(10).updateInterval(2).build(ID + ":niu_lai"));

    /**
     * The egg takes the deferred holder, so the entity type is resolved only after registration;
     * the two ints are the egg's base and spot colours.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> MOTHER_EGG = ITEMS.register("golden_mother_spawn_egg",
            () -> new DeferredSpawnEggItem(MOTHER, 0xFFD236, 0x795444, new Item.Properties()));

    public static final DeferredHolder<Item, DeferredSpawnEggItem> SON_EGG = ITEMS.register("niu_lai_spawn_egg",
            () -> new DeferredSpawnEggItem(SON, 0xF47B20, 0xE8BB8B, new Item.Properties()));

    /**
     * The helper entities are MISC and noSave, so none of them is written to disk; the skill
     * visual also cannot be summoned and updates only every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CowEchoEntity>> ECHO = ENTITIES.register("cow_echo", () -> EntityType.Builder
            .<CowEchoEntity>of(CowEchoEntity::new, MobCategory.MISC).sized(0.70F, 1.78F).noSave().clientTrackingRange(10).updateInterval(1).build(ID + ":cow_echo"));
    public static final DeferredHolder<EntityType<?>, EntityType<EarthPillarEntity>> PILLAR = ENTITIES.register("earth_pillar", () -> EntityType.Builder
            .<EarthPillarEntity>of(EarthPillarEntity::new, MobCategory.MISC).sized(0.85F, 1.70F).noSave().clientTrackingRange(10).updateInterval(10).build(ID + ":earth_pillar"));
    public static final DeferredHolder<EntityType<?>, EntityType<SkillVisualEntity>> SKILL_VISUAL = ENTITIES.register("skill_visual", () -> EntityType.Builder
            .<SkillVisualEntity>of(SkillVisualEntity::new, MobCategory.MISC).sized(0.1F, 0.1F).noSave().noSummon().clientTrackingRange(6).updateInterval(20).build(ID + ":skill_visual"));

    public AlroRenMod(IEventBus bus) {
        // The registers must be attached to the mod bus here, before the registry events fire, or
        // the holders above never get filled.
        ENTITIES.register(bus);
        ITEMS.register(bus);
        bus.addListener(this::attributes);
        bus.addListener(this::creativeItems);
        // Command registration is a game event, so it listens on NeoForge.EVENT_BUS rather than
        // the mod bus.
        NeoForge.EVENT_BUS.addListener(this::commands);
    }

    private void attributes(EntityAttributeCreationEvent event) {
        // Each boss type needs an attribute set registered here before it can spawn as a living
        // entity.
        event.put(MOTHER.get(), AlroRenEntity.attributes(true).build());
        event.put(SON.get(), AlroRenEntity.attributes(false).build());
    }

    private void creativeItems(BuildCreativeModeTabContentsEvent event) {
        // Both eggs are added only to the spawn-eggs tab; every other tab event is ignored.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(MOTHER_EGG.get());
            event.accept(SON_EGG.get());
        }
    }

    private void commands(RegisterCommandsEvent event) {
        // Two branches, /alroren animation <targets> <clip> and /alroren attack <boss> <target>
        // <pattern>, both gated at permission level 2.
        event.getDispatcher().register(Commands.literal("alroren").requires(source -> source.hasPermission(2))
                .then(Commands.literal("animation").then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("clip", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(AlroRenEntity.CLIPS, builder))
                                .executes(context -> {
                                    String clip = StringArgumentType.getString(context, "clip");
                                    // Clip names must exactly match an entry in CLIPS; an unknown
                                    // name fails before any entity is touched.
                                    int index = AlroRenEntity.CLIPS.indexOf(clip);
                                    if (index < 0) {
                                        context.getSource().sendFailure(Component.translatable("commands.alroren.invalid_clip"));
                                        return 0;
                                    }
                                    int changed = 0;
                                    for (final Entity target : EntityArgument.getEntities(context, "targets")) {
                                        // Non-boss entities are skipped silently, and the result
                                        // counts only bosses whose clip started: three selected
                                        // bosses with one in combat returns 2.
                                        if (target instanceof AlroRenEntity cow && cow.playClip(index)) changed++;
                                    }
                                    return changed;
                                }))))
                .then(Commands.literal("attack").then(Commands.argument("boss", EntityArgument.entity()).then(Commands.argument("target", EntityArgument.entity())
                        .then(Commands.argument("pattern", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(List.of("charge", "dream", "stomp", "awaken"), builder))
                                .executes(context -> {
                                        Entity entity = EntityArgument.getEntity(context, "boss");
                                        Entity target = EntityArgument.getEntity(context, "target");
                                        // The suggestions are only hints, so any single word
                                        // reaches CombatPattern.parse.
                                        CombatPattern pattern = CombatPattern.parse(StringArgumentType.getString(context, "pattern"));
                                        // Returns 1 only when the boss is an AlroRenEntity, the
                                        // target is living and begin accepts; every other case
                                        // gets the same failure message.
                                        if (entity instanceof AlroRenEntity cow && target instanceof LivingEntity living && cow.combat().begin(pattern, living)) return 1;
                                        context.getSource().sendFailure(Component.translatable("commands.alroren.attack_failed"));
                                        return 0;
                                })))))
        );
    }
}
