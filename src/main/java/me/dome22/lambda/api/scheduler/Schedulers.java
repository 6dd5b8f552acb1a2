/*
 * A record holding the plugin used for scheduling, with shortcuts that wrap a Runnable or Consumer
 * in a new Schedulable and schedule it synchronously. The compact constructor stores the newest
 * instance in a static field for get() to return. If none exists yet, get() builds one from the
 * LambdaAPI plugin, and that one then becomes the stored instance.
 */
package me.dome22.lambda.api.scheduler;

import java.util.function.Consumer;

import me.dome22.lambda.api.LambdaAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public record Schedulers(JavaPlugin plugin) {

    private static Schedulers instance;

    /**
     * Each construction overwrites the shared instance, so the last Schedulers created wins.
     */
    public Schedulers {
        instance = this;
    }

    public static Schedulers get() {
        return instance == null ? new Schedulers(JavaPlugin.getPlugin(LambdaAPI.class)) : instance;
    }

    public Schedulable run(Runnable run) {
        return new Schedulable(run).sync().run();
    }

    public Schedulable runLater(Runnable run, int delay) {
        return new Schedulable(run).sync().runLater(delay);
    }

    public Schedulable runTimer(Runnable run, int delay, int delta) {
        return new Schedulable(run).sync().runTimer(delay, delta);
    }

    public Schedulable runTimer(Consumer<Schedulable> consumer, int delay, int delta) {
        return new Schedulable(consumer).sync().runTimer(delay, delta);
    }

    public Schedulable runTimerUntil(Runnable run, int delay, int delta, int delta_times) {
        return new Schedulable(run).sync().runTimerUntil(delay, delta, delta_times);
    }

    public Schedulable runTimerUntil(Consumer<Schedulable> consumer, int delay, int delta, int delta_times) {
        return new Schedulable(consumer).sync().runTimerUntil(delay, delta, delta_times);
    }

    /**
     * Takes a raw task id such as one from Schedulable.getTaskId().
     */
    public void cancel(int id) {
        Bukkit.getScheduler().cancelTask(id);
    }

    public void cancelAll() {
        // Cancels every task Bukkit has registered under this record's plugin, not just those
        // started here.
        Bukkit.getScheduler().cancelTasks(plugin);
    }

}
