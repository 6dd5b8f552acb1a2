/*
 * Turns a command argument into a loaded World by name through Bukkit.getWorld, which gives null
 * for an unknown name. Tab completion offers the names of the loaded worlds that start with the
 * typed text, compared case-insensitively.
 */
package me.dome22.lambda.api.command.fields.impl.minecraft;

import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

public class WorldField extends SingleField<World> {

    public WorldField() {
        super(new WorldFieldSerializer());
        withTab((player, context, fieldTabData) -> {
            // The typed text is lowercased once here rather than once for each world inside the
            // filter.
            String currentArg = fieldTabData.currentArg().toLowerCase();
            return Bukkit.getWorlds().stream().map(WorldInfo::getName).filter(w -> w.toLowerCase().startsWith(currentArg)).toList();
        });
    }

    public static class WorldFieldSerializer extends CommandArgSerializer<World> {
        @Override
        public World serialize(Player who, String arg) {
            return Bukkit.getWorld(arg);
        }
    }
}
