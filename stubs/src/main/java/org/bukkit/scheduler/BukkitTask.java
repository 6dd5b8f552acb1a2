// Stand-in for the Paper API (org.bukkit.scheduler.BukkitTask).
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    void cancel();
}
