/*
 * Wraps a Runnable so it can be handed to the Bukkit scheduler under the plugin from
 * Schedulers.get(). The wrapper keeps the resulting BukkitTask, its id and a cycle counter.
 * Callers choose sync() or async() to get a TaskScheduler, then call run, runLater, runTimer or
 * runTimerUntil, each of which stores the task through setupTask. One-shot methods increase the
 * cycle once when scheduling, while timers increase it after each run. runTimerUntil cancels
 * itself when the cycle reaches its limit.
 */
package me.dome22.lambda.api.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Schedulable {

    /**
     * Resolved once when the class first loads, so the Schedulers instance that exists then, or
     * the one get() builds from LambdaAPI, supplies the plugin for every task.
     */
    private static final JavaPlugin plugin = Schedulers.get().plugin();

    private final Runnable runnable;

    private BukkitTask task;
    /**
     * Counts completed timer runs starting from 0; timer bodies read it to know which run they are
     * on.
     */
    private int cycle;
    /**
     * Stays -1 until a schedule call stores a real id, so cancel() before scheduling passes -1 to
     * cancelTask.
     */
    private int taskId;

    public Schedulable(Runnable runnable) {
        this.runnable = runnable;
        this.cycle = 0;
        this.taskId = -1;
    }

    public Schedulable(Consumer<Schedulable> consumer) {
        // The lambda captures this, so the consumer receives this same Schedulable and can read
        // its cycle or cancel it from inside the body.
        this.runnable = () -> consumer.accept(this);
        this.cycle = 0;
        this.taskId = -1;
    }

    /**
     * Scheduling the same Schedulable again overwrites the stored task and id, so cancel() then
     * reaches only the newest task.
     */
    public TaskScheduler sync() {
        return new SynchronousTask(this);
    }

    public TaskScheduler async() {
        return new AsynchronousTask(this);
    }

    public void cancel() {
        Bukkit.getScheduler().cancelTask(taskId);
    }

    private void setupTask(BukkitTask task) {
        this.task = task;
        this.taskId = task.getTaskId();
    }

    private Schedulable nextCycle() {
        this.cycle++;
        return this;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public BukkitTask getTask() {
        return task;
    }

    public int getCycle() {
        return cycle;
    }

    public int getTaskId() {
        return taskId;
    }

    public interface TaskScheduler {

        Schedulable run();

        Schedulable runLater(int delay);

        Schedulable runTimer(int delay, int delta);

        Schedulable runTimerUntil(int delay, int delta, int delta_times);

    }

    public static class SynchronousTask implements TaskScheduler {

        private final Schedulable schedulable;

        private SynchronousTask(Schedulable task) {
            this.schedulable = task;
        }

        @Override
        public Schedulable run() {
            // The cycle rises to 1 right after scheduling, and the sync body runs on a later tick,
            // so it sees 1, not 0.
            schedulable.setupTask(Bukkit.getScheduler().runTask(plugin, schedulable.runnable));

            return schedulable.nextCycle();
        }

        @Override
        public Schedulable runLater(int delay) {
            schedulable.setupTask(Bukkit.getScheduler().runTaskLater(plugin, schedulable.runnable, delay));

            return schedulable.nextCycle();
        }

        @Override
        public Schedulable runTimer(int delay, int delta) {
            // Use setupTask to store the scheduled task instance.
            schedulable.setupTask(Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                // The body runs before the increment, so the first run sees cycle 0, the second 1,
                // and so on.
                schedulable.runnable.run();
                schedulable.nextCycle();
            }, delay, delta));

            return schedulable;
        }

        @Override
        public Schedulable runTimerUntil(int delay, int delta, int delta_times) {
            schedulable.setupTask(Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                // check if runnable has ran the stated amount of times.
                if (schedulable.getCycle() == delta_times) {
                    schedulable.cancel();
                    return;
                }

                // run the runnable and go to the next cycle.
                schedulable.runnable.run();
                schedulable.nextCycle();
            }, delay, delta));

            return schedulable;
        }

    }

    public static class AsynchronousTask implements TaskScheduler {

        private final Schedulable schedulable;

        private AsynchronousTask(Schedulable task) {
            this.schedulable = task;
        }

        @Override
        public Schedulable run() {
            schedulable.setupTask(Bukkit.getScheduler().runTaskAsynchronously(plugin, schedulable.runnable));

            return schedulable.nextCycle();
        }

        @Override
        public Schedulable runLater(int delay) {
            schedulable.setupTask(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, schedulable.runnable, delay));

            return schedulable.nextCycle();
        }

        @Override
        public Schedulable runTimer(int delay, int delta) {
            // Use setupTask to store the scheduled task instance.
            schedulable.setupTask(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
                // Same ordering as the synchronous timer, but the body and the counter update run
                // on scheduler worker threads.
                schedulable.runnable.run();
                schedulable.nextCycle();
            }, delay, delta));

            return schedulable;
        }

        @Override
        public Schedulable runTimerUntil(int delay, int delta, int delta_times) {
            // Mirrors the synchronous runTimerUntil, including the extra firing that only cancels.
            schedulable.setupTask(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
                // check if runnable has ran the stated amount of times.
                if (schedulable.getCycle() == delta_times) {
                    schedulable.cancel();
                    return;
                }

                // run the runnable and go to the next cycle.
                schedulable.runnable.run();
                schedulable.nextCycle();
            }, delay, delta));

            return schedulable;
        }

    }

}
