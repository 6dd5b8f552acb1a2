/*
 * Registers faction placeholders with PlaceholderAPI under the lafactions identifier, so text such
 * as %lafactions_tag% resolves for the requesting player. Each request looks up the player's
 * faction and answers from it according to the parameter name.
 */
package me.dome22.lambda.placeholder;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.dome22.lambda.faction.FactionManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HookPlaceholderAPI extends PlaceholderExpansion {

    @Override
    public @NotNull String getIdentifier() {
        return "lafactions";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // Players without a faction have no faction placeholders
        if (FactionManager.getFaction(player) == null) return null;
        // Unknown parameters return null, which PlaceholderAPI treats as an unhandled placeholder.
        return switch (params) {
            case "tag" -> FactionManager.getFaction(player).getTag();
            case "tag_raw" -> FactionManager.getFaction(player).getName();
            // Online and offline split the member list between them: for 5 members with 2 online,
            // online is 2, offline is 3 and member_count is 5.
            case "online" -> String.valueOf(
                    FactionManager.getFaction(player)
                            .getMembers()
                            .stream()
                            .map(Bukkit::getOfflinePlayer)
                            .filter(OfflinePlayer::isOnline)
                            .count()
            );
            case "offline" -> String.valueOf(
                    FactionManager.getFaction(player)
                            .getMembers()
                            .stream()
                            .map(Bukkit::getOfflinePlayer)
                            .filter(p -> !p.isOnline())
                            .count()
                    );
            case "member_count" -> String.valueOf(FactionManager.getFaction(player).getMembers().size());
            default -> null;
        };
    }
}
