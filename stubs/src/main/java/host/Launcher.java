// Stand-in for the host (Minecraft with NeoForge): loads the mod, posts its events, runs a flat world with one player, and takes console lines.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import dev.alroren.AlroRenEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    /** What loading made, once per process, as the game loads its mods once. */
    public record Loaded(String modId, CommandDispatcher<CommandSourceStack> dispatcher, Map<ResourceKey<CreativeModeTab>, List<Item>> tabs, ClientRenderers renderers) {}

    private static Loaded loaded;

    public final Loaded mod;
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level, "Steve");
    private final PrintStream out;

    private Launcher(Loaded mod, PrintStream out) {
        this.mod = mod;
        this.out = out;
        player.moveTo(0.5, 0, 0.5, 0, 0);
        level.addFreshEntity(player);
    }

    /** Loads the mod on the first call, then makes a new flat world with one survival player. */
    public static synchronized Launcher start(PrintStream out) {
        boolean first = loaded == null;
        // Loading runs once per process, and every later start reuses the same dispatcher, tabs
        // and renderers; the game instead fires RegisterCommandsEvent again on each server start
        // and data reload.
        if (first) loaded = load();
        Launcher launcher = new Launcher(loaded, out);
        if (first) launcher.printBoot();
        return launcher;
    }

    private static Loaded load() {
        List<Class<?>> classes = modClasses();
        Class<?> modClass = classes.stream().filter(type -> type.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class found"));
        String modId = modClass.getAnnotation(Mod.class).value();
        Language.getInstance().load(modId);
        IEventBus modBus = BusBuilder.builder().build();
        try {
            // Only a public constructor that takes just an IEventBus is looked up, while NeoForge
            // also accepts mod constructors that take a ModContainer or Dist; those fail here with
            // this exception.
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct " + modClass, exception);
        }
        // This launcher plays the client as well as the server, so client subscribers load too.
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT))
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        for (Registry<?> registry : BuiltInRegistries.ALL) modBus.post(new RegisterEvent(registry));
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        Map<ResourceKey<CreativeModeTab>, List<Item>> tabs = new LinkedHashMap<>();
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            tabs.put(tab, event.getEntries());
        }
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        return new Loaded(modId, dispatcher, tabs, new ClientRenderers(renderers));
    }

    /** The classes beside the mod's neoforge.mods.toml, loaded without running their static code. */
    private static List<Class<?>> modClasses() {
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        List<Path> roots = new ArrayList<>();
        try {
            roots.add(Path.of(toml.toURI()).getParent().getParent());
        } catch (URISyntaxException | IllegalArgumentException exception) {
            throw new IllegalStateException("The mod must be a folder on the classpath: " + toml, exception);
        }
        // Compiled classes may sit in another classpath folder than the resources.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            if (Files.isDirectory(Path.of(entry)) && !roots.contains(Path.of(entry).toAbsolutePath())) roots.add(Path.of(entry).toAbsolutePath());
        List<Class<?>> classes = new ArrayList<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    classes.add(Class.forName(name, false, Launcher.class.getClassLoader()));
                }
            } catch (IOException | ClassNotFoundException exception) {
                throw new IllegalStateException("Could not scan " + root, exception);
            }
        }
        return classes;
    }

    private void printBoot() {
        String prefix = mod.modId() + ":";
        out.println("Loaded mod " + mod.modId());
        BuiltInRegistries.ENTITY_TYPE.entries().forEach((id, type) -> {
            if (!id.toString().startsWith(prefix)) return;
            @SuppressWarnings("unchecked")
            var supplier = DefaultAttributes.SUPPLIERS.get((EntityType<? extends LivingEntity>) type);
            out.println("entity type " + id + (supplier == null ? "" : " max health " + fmt(supplier.getValue(Attributes.MAX_HEALTH))));
        });
        BuiltInRegistries.ITEM.entries().forEach((id, item) -> { if (id.toString().startsWith(prefix)) out.println("item " + id); });
        mod.tabs().forEach((tab, items) -> {
            if (!items.isEmpty()) out.println("tab " + tab.location() + ": " + items.stream().map(item -> BuiltInRegistries.ITEM.getKey(item).toString()).collect(Collectors.joining(", ")));
        });
        out.println("renderers built: " + mod.renderers().size());
    }

    /** The console's source: the server itself at the world spawn, with operator permission. */
    public CommandSourceStack source() { return new CommandSourceStack(level, new Vec3(0.5, 0, 0.5), null, 4, out::println); }

    public void run(String input) {
        String line = input.strip();
        if (line.isEmpty()) return;
        try {
            if (line.startsWith("/")) { out.println("-> " + mod.dispatcher().execute(line.substring(1), source())); return; }
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "summon" -> summon(words);
                case "setblock" -> {
                    Block block = Blocks.BY_ID.get(ResourceLocation.parse(words[4]).toString());
                    if (block == null) { out.println("Unknown block " + words[4]); return; }
                    level.setBlock(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), block.defaultBlockState(), 3);
                    out.println("Placed " + block);
                }
                case "damage" -> damage(words);
                case "kill" -> {
                    for (Entity entity : select(words[1])) entity.kill();
                    out.println("Killed " + words[1]);
                }
                case "tick" -> {
                    int ticks = Integer.parseInt(words[1]);
                    for (int i = 0; i < ticks; i++) level.tick();
                    out.println("Ticked " + ticks + ", game time " + level.getGameTime());
                }
                case "reload" -> reload();
                case "list" -> list();
                case "suggest" -> {
                    String partial = input.stripLeading().substring("suggest".length()).stripLeading();
                    if (partial.startsWith("/")) partial = partial.substring(1);
                    List<Suggestion> found = mod.dispatcher().getCompletionSuggestions(mod.dispatcher().parse(partial, source())).join().getList();
                    out.println("suggestions: " + found.stream().map(Suggestion::getText).collect(Collectors.joining(" ")));
                }
                case "render" -> {
                    for (Entity entity : level.getAllEntities()) {
                        if (entity instanceof Player) continue;
                        out.println(describe(entity));
                        for (String drawn : ClientRenderers.lines(mod.renderers().draw(entity, 0.0F))) out.println("  " + drawn);
                    }
                }
                default -> out.println("Unknown command " + words[0] + "; use /<command>, summon, setblock, damage, kill, tick, reload, list, suggest or render");
            }
        } catch (CommandSyntaxException exception) {
            out.println(exception.getMessage());
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
            out.println("Incomplete or wrong arguments: " + line);
        }
    }

    private List<? extends Entity> select(String selector) throws CommandSyntaxException {
        return EntityArgument.entities().parse(new StringReader(selector)).findEntities(source());
    }

    private void summon(String[] words) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(words[1])).orElse(null);
        Entity entity = type == null || !type.canSummon() ? null : type.create(level);
        if (entity == null) { out.println("Unable to summon " + words[1]); return; }
        entity.moveTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0, 0);
        level.addFreshEntity(entity);
        out.println("Summoned " + describe(entity));
    }

    private void damage(String[] words) throws CommandSyntaxException {
        float amount = Float.parseFloat(words[2]);
        Entity attacker = words.length > 3 ? EntityArgument.entity().parse(new StringReader(words[3])).findSingleEntity(source()) : null;
        for (Entity target : select(words[1])) {
            DamageSource source = attacker instanceof Player player ? level.damageSources().playerAttack(player)
                    : attacker instanceof LivingEntity living ? level.damageSources().mobAttack(living) : level.damageSources().generic();
            out.println((target.hurt(source, amount) ? "Damaged " : "Not damaged: ") + describe(target));
        }
    }

    /** Saves and removes every saveable entity, then makes each anew from its tag, as a chunk unloading and loading again. */
    private void reload() {
        List<CompoundTag> saved = new ArrayList<>();
        int dropped = 0;
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Player) continue;
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) saved.add(tag);
            else dropped++;
            entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        for (CompoundTag tag : saved) {
            Entity entity = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(tag.getString("id"))).orElseThrow().create(level);
            entity.load(tag);
            level.addFreshEntity(entity);
        }
        out.println("Reloaded " + saved.size() + " entities, dropped " + dropped + " unsaved");
    }

    private void list() {
        for (Entity entity : level.getAllEntities()) out.println(describe(entity));
        for (ServerPlayer each : level.players())
            for (ServerBossEvent bar : each.bossBars) out.println("boss bar " + bar.getName().getString() + " " + fmt(bar.getProgress() * 100) + "% seen by " + each.getName().getString());
        out.println("particles " + level.particles + " sounds " + level.sounds + " broken blocks " + level.brokenBlocks);
    }

    public static String describe(Entity entity) {
        StringBuilder text = new StringBuilder(entity instanceof Player player ? "player " + player.getName().getString() : BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
        text.append(' ').append(entity.getUUID()).append(" at ").append(entity.position());
        if (entity instanceof LivingEntity living) {
            text.append(" health ").append(fmt(living.getHealth())).append('/').append(fmt(living.getMaxHealth()));
            if (!living.getActiveEffects().isEmpty()) text.append(" effects ").append(living.getActiveEffects());
        }
        if (entity instanceof AlroRenEntity cow) {
            int clip = cow.animationIndex();
            text.append(" pattern ").append(cow.combatPattern().name().toLowerCase(Locale.ROOT))
                    .append(" clip ").append(clip < 0 ? "none" : AlroRenEntity.CLIPS.get(clip))
                    .append(cow.isAwakened() ? " awakened" : "");
        }
        return text.toString();
    }

    private static String fmt(double value) { return String.format(Locale.ROOT, "%.1f", value); }

    public static void main(String[] args) throws IOException {
        Launcher launcher = start(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.strip().equals("stop")) break;
            launcher.run(line);
        }
    }
}
