// Stand-in for the Paper API (org.bukkit.World): a world of blocks that hold a Material.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.generator.WorldInfo;

public interface World extends WorldInfo {
    Block getBlockAt(int x, int y, int z);
}
