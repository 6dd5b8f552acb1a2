// Stand-in for PlaceholderAPI: fills each %identifier_params% by asking the expansion registered
// under that identifier; what no expansion answers stays as it is.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {}

    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null
                    : expansion.onPlaceholderRequest(player instanceof Player online ? online : null, matcher.group(2));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(out).toString();
    }

    /** Registers the expansion under its identifier, replacing an earlier one. */
    public static boolean register(PlaceholderExpansion expansion) {
        if (!expansion.canRegister()) return false;
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }
}
