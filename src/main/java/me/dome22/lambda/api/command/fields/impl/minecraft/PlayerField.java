/*
 * Parses a command argument into an online Player through Bukkit.getPlayer, which gives null when
 * no online player matches. Tab completion suggests online player names whose lowercase form
 * starts with the lowercase text being typed.
 */
package me.dome22.lambda.api.command.fields.impl.minecraft;

import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class PlayerField extends SingleField<Player> {

    public PlayerField() {
        super(new PlayerFieldSerializer());
        withTab(((player, context, tabData) -> Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).filter(p -> p.toLowerCase().startsWith(tabData.currentArg().toLowerCase())).toList()));
    }

    private static class PlayerFieldSerializer extends CommandArgSerializer<Player> {

        @Override
        public Player serialize(Player who, String arg) {
            return Bukkit.getPlayer(arg);
        }
    }
}
