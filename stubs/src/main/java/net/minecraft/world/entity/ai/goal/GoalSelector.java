// Stand-in for the host (Minecraft): runs a mob's goals by priority; a goal takes a flag from a running goal of a larger priority number.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    public void tick() {
        for (Entry entry : goals) if (entry.running && !entry.goal.canContinueToUse()) stop(entry);
        for (Entry entry : goals) {
            if (entry.running || !free(entry) || !entry.goal.canUse()) continue;
            for (Goal.Flag flag : entry.goal.getFlags()) {
                Entry holder = locks.get(flag);
                if (holder != null) stop(holder);
                locks.put(flag, entry);
            }
            entry.running = true;
            entry.goal.start();
        }
        // This stub never reads requiresUpdateEveryTick and ticks every running goal on each call,
        // while Minecraft's selector consults it when deciding which running goals to tick.
        for (Entry entry : goals) if (entry.running) entry.goal.tick();
    }

    private boolean free(Entry entry) {
        for (Goal.Flag flag : entry.goal.getFlags()) {
            Entry holder = locks.get(flag);
            if (holder != null && (holder.priority <= entry.priority || !holder.goal.isInterruptable())) return false;
        }
        return true;
    }

    private void stop(Entry entry) {
        entry.running = false;
        entry.goal.stop();
        locks.values().removeIf(holder -> holder == entry);
    }
}
