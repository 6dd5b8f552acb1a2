/*
 * Pairs a player with two corner locations. isValid accepts the pair only when both corners hold
 * the very same World reference, and equality compares the player and both corners.
 */
package me.dome22.lambda.api.selection;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public record Selection(Player player, Location corner1, Location corner2) {

    public boolean isValid() {
        return corner1.getWorld() == corner2.getWorld();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        Selection selection = (Selection) o;
        return Objects.equals(player, selection.player)
                && Objects.equals(corner1, selection.corner1)
                && Objects.equals(corner2, selection.corner2);
    }

}
