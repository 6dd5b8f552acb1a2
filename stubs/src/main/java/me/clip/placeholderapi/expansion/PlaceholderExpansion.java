// Stand-in for PlaceholderAPI's PlaceholderExpansion: an expansion answers the placeholders under
// its identifier once registered.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean canRegister() { return true; }
    public boolean persist() { return false; }

    public String onPlaceholderRequest(Player player, String params) { return null; }

    public boolean register() {
        return PlaceholderAPI.register(this);
    }
}
