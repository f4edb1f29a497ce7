// Stand-in for the Paper server API: runs plug-in tasks on the next tick.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Deque<BukkitTask> queue = new ArrayDeque<>();
    private final Logger logger;

    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        if (plugin == null || task == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        BukkitTask scheduled = new BukkitTask(plugin, task);
        queue.add(scheduled);
        return scheduled;
    }

    public void runPendingTasks() {
        BukkitTask next;
        // Tasks queued by a running task also run in this same pass, where Paper runs them on the
        // next tick.
        while ((next = queue.poll()) != null) {
            if (next.isCancelled() || !next.getOwner().isEnabled()) continue;
            try {
                next.getTask().run();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, "Task for " + next.getOwner() + " generated an exception", ex);
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        queue.removeIf(task -> {
            if (task.getOwner() != plugin) return false;
            task.cancel();
            return true;
        });
    }
}
