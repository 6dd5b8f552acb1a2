// Stand-in for the Paper API (org.bukkit.Server): the members LaFactions and the stand-ins call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    PluginCommand getPluginCommand(String name);
    Player getPlayer(UUID uuid);
    Player getPlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID uuid);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayerIfCached(String name);
    OfflinePlayer[] getOfflinePlayers();
    Collection<? extends Player> getOnlinePlayers();
    List<World> getWorlds();
    World getWorld(String name);
    /**
     * Takes no holder in this stub, unlike Bukkit, whose Server.createInventory takes an
     * InventoryHolder before the size and title.
     */
    Inventory createInventory(int size, String title);
}
