// Stand-in for the Paper API (org.bukkit.entity.Player): as in Bukkit, a player is an OfflinePlayer
// and a HumanEntity.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
}
