// Stand-in for the Paper API (org.bukkit.block.Block).
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
    void setType(Material type);
    int getX();
    int getY();
    int getZ();
}
