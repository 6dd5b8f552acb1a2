/*
 * Parses a command argument into an OfflinePlayer by name through Bukkit.getOfflinePlayer, and
 * tab-completes from every offline player the server knows of. Names that come back null are
 * dropped before the case-insensitive prefix match against the argument being typed.
 */
package me.dome22.lambda.api.command.fields.impl.minecraft;

import java.util.Arrays;
import java.util.Objects;

import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class OfflinePlayerField extends SingleField<OfflinePlayer> {

    public OfflinePlayerField() {
        super(new OfflinePlayerFieldSerializer());
        withTab(((player, context, tabData) -> Arrays.stream(Bukkit.getOfflinePlayers()).map(OfflinePlayer::getName).filter(Objects::nonNull).filter(p -> p.toLowerCase().startsWith(tabData.currentArg().toLowerCase())).toList()));
    }

    private static class OfflinePlayerFieldSerializer extends CommandArgSerializer<OfflinePlayer> {
        @Override
        public OfflinePlayer serialize(Player who, String arg) {
            return Bukkit.getOfflinePlayer(arg);
        }
    }
}
