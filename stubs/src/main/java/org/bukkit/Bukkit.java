// Stand-in for the Paper API (org.bukkit.Bukkit): static access to the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /**
     * setServer replaces any earlier server here; Bukkit's throws once one is set.
     */
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /** Each stand-in server sets itself here when it starts. */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return server.getOfflinePlayer(uuid); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static OfflinePlayer getOfflinePlayerIfCached(String name) { return server.getOfflinePlayerIfCached(name); }
    public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Inventory createInventory(int size, String title) { return server.createInventory(size, title); }
    /**
     * Builds the profile itself, so it works with no server set; Paper's asks the server.
     */
    public static PlayerProfile createProfile(UUID id, String name) { return new PlayerProfile(id, name); }
}
