// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's ticks, on the main thread; a task scheduled from any thread waits at least one tick. */
public final class BukkitScheduler {
    private final Server server;
    private final Queue<BukkitTask> scheduled = new ConcurrentLinkedQueue<>();
    private final List<BukkitTask> waiting = new ArrayList<>();
    private volatile long tick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduledTask = new BukkitTask(task, tick + Math.max(1, delay), period);
        scheduled.add(scheduledTask);
        return scheduledTask;
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        new Thread(task, plugin.getName() + " async task").start();
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        tick++;
        for (BukkitTask task; (task = scheduled.poll()) != null; ) {
            waiting.add(task);
        }
        for (BukkitTask task : new ArrayList<>(waiting)) {
            if (task.cancelled || task.next > tick) continue;
            try {
                task.task.run();
            } catch (RuntimeException e) {
                server.print("Task threw " + e);
            }
            task.next = tick + task.period;
        }
        waiting.removeIf(task -> task.cancelled || task.period == 0 && task.next <= tick);
    }
}
