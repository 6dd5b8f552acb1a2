// Stand-in for the Paper API (org.bukkit.Location): a world and a position in it.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    public World getWorld() { return world; }
}
