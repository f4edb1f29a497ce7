// Stand-in for the Paper server API: a task queued on the scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final Plugin owner;
    private final Runnable task;
    private boolean cancelled;

    public BukkitTask(Plugin owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
    Runnable getTask() { return task; }
}
