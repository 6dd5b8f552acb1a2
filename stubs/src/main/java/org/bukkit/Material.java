// Stand-in for the Paper API (org.bukkit.Material): a few materials, with their stack size and durability.
package org.bukkit;

public enum Material {
    AIR(0, 0), CAVE_AIR(0, 0), STONE(64, 0), DIRT(64, 0), GLASS(64, 0),
    GRAY_STAINED_GLASS_PANE(64, 0), BLACK_STAINED_GLASS_PANE(64, 0),
    PLAYER_HEAD(64, 0), ENDER_PEARL(16, 0), IRON_SWORD(1, 250);

    private final int maxStack;
    private final short maxDurability;

    Material(int maxStack, int maxDurability) {
        this.maxStack = maxStack;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isAir() { return maxStack == 0; }
    public int getMaxStackSize() { return maxStack; }
    public short getMaxDurability() { return maxDurability; }
}
