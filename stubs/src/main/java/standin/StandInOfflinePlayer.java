// Stand-in for a host offline player: a UUID and the name last seen with it.
package standin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public record StandInOfflinePlayer(UUID uuid, String name) implements OfflinePlayer {
    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return getPlayer() != null; }
    @Override public Player getPlayer() { return Bukkit.getPlayer(uuid); }
}
