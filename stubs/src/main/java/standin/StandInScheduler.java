// Stand-in for the host's scheduler: sync tasks run on the server's main thread as it ticks, 20
// times a second; async tasks run on other threads. A task's exception is logged and the server
// goes on.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private static final Logger LOG = Logger.getLogger("Scheduler");

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "async-task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final long period;
        final boolean isAsync;
        long next;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, long delay, long period, boolean isAsync) {
            this.owner = owner;
            this.runnable = runnable;
            this.next = currentTick + Math.max(1, delay);
            this.period = period;
            this.isAsync = isAsync;
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                LOG.log(Level.WARNING, "Task #" + id + " of " + owner.getName() + " threw an exception", e);
            }
        }

        @Override public int getTaskId() { return id; }
        @Override public void cancel() { cancelTask(id); }
    }

    /** Runs one tick on the calling thread, which counts as the main thread. */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.cancelled || task.next > currentTick) continue;
            if (task.period > 0) task.next += task.period;
            else task.cancelled = true;
            if (task.isAsync) async.execute(task::run);
            else task.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public void shutdown() {
        async.shutdownNow();
    }

    /**
     * No check is made that the plug-in is enabled; Bukkit throws IllegalPluginAccessException
     * when a disabled plug-in schedules a task.
     */
    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean isAsync) {
        Task task = new Task(plugin, runnable, delay, period, isAsync);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1, false); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1, false); }
    /**
     * A period of zero or less becomes one tick here, so a negative period repeats every tick, as
     * in the async timer below; Bukkit turns zero into one but a negative period into a single
     * run.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), false); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1, true); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1, true); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), true); }

    @Override
    public void cancelTask(int taskId) {
        tasks.stream().filter(task -> task.id == taskId).forEach(task -> task.cancelled = true);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(task -> task.cancelled = true);
    }
}
