/*
 * Wraps a launcher-built flat world, with the mod loaded as the host loads it, and a player, and
 * drives it by console lines whose printed output is captured into one buffer. run returns only
 * what its own lines printed; summon uses run and then newest to hand back the entity it created;
 * tick advances the level; all and newest query entities by class.
 */
package dev.alroren;

import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A fresh flat world from the launcher, which loads the mod the way the host does, driven by console lines. */
public final class Sandbox {
    /**
     * This must be declared before host, because the host's initializer reads it. The PrintStream
     * autoflushes, so output is already in the buffer when run reads it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final Launcher host = Launcher.start(new PrintStream(printed, true, StandardCharsets.UTF_8));
    public final ServerLevel level = host.level;
    public final ServerPlayer player = host.player;

    /** Runs the console lines and returns what they printed. */
    public String run(String... lines) {
        // Resetting first means the result holds only the output of these lines.
        printed.reset();
        for (String line : lines) host.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    public <T extends Entity> T summon(Class<T> type, String id, double x, double z) {
        run("summon alroren:" + id + " " + x + " 0 " + z);
        return newest(type);
    }

    public AlroRenEntity mother(double x, double z) { return summon(AlroRenEntity.class, "golden_mother", x, z); }
    public AlroRenEntity son(double x, double z) { return summon(AlroRenEntity.class, "niu_lai", x, z); }

    /**
     * Each call ticks the whole level once; a count of zero does nothing.
     */
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) level.tick(); }

    public <T extends Entity> List<T> all(Class<T> type) { return level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList(); }

    /**
     * This relies on getAllEntities keeping spawn order, so the last match is the one just
     * summoned; with no match, get(-1) throws.
     */
    public <T extends Entity> T newest(Class<T> type) { List<T> found = all(type); return found.get(found.size() - 1); }
}
