// Stand-in for the Paper API (org.bukkit.inventory.meta.SkullMeta).
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    PlayerProfile getPlayerProfile();
    void setPlayerProfile(PlayerProfile profile);
}
