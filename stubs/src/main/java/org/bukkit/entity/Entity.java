// Stand-in for the Paper API (org.bukkit.entity.Entity): as in Bukkit, an entity is a CommandSender.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
}
