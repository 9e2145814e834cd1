// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.scheduler;

/** A task waiting for its tick; a period of 0 runs it once. */
public final class BukkitTask {
    final Runnable task;
    final long period;
    long next;
    boolean cancelled;

    BukkitTask(Runnable task, long next, long period) {
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
