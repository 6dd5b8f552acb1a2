/*
 * Builds a player-facing message from the messages config: of or ofList picks a single string or a
 * string list by key, at adds literal replacements, and get or getList formats the result.
 * Formatting applies the replacements and, when PlaceholderAPI is present, its placeholders in an
 * order set by priority. It then puts the prefix in place of %p and runs StringUtils.format.
 */
package me.dome22.lambda.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Setter;

import me.clip.placeholderapi.PlaceholderAPI;
import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.util.Config;
import me.dome22.lambda.api.util.StringUtils;

import org.bukkit.entity.Player;

public class Placeholdable {

    @Setter
    private static Config messages = LaFactions.getMessages();
    /**
     * Shared by all instances and reloaded from the messages config each time one is constructed.
     */
    private static String prefix;

    private final String key;
    private final boolean list;
    private boolean priority = false;
    private Player player = null;
    /**
     * HashMap, so replacements run in no fixed order; if one value contains another entry's search
     * text, the result can vary.
     */
    private final Map<String, String> insertions = new HashMap<>();

    private Placeholdable(String key, boolean list) {
        this.key = key;
        this.list = list;

        prefix = messages.getString("prefix");
    }

    public static Placeholdable ofList(String key) {
        return new Placeholdable(key, true);
    }

    public static Placeholdable of(String key) {
        return new Placeholdable(key, false);
    }

    public Placeholdable priority() {
        this.priority = true;
        return this;
    }

    public Placeholdable player(Player player) {
        this.player = player;
        return this;
    }

    public Placeholdable at(String search, String value) {
        insertions.put(search, value);
        return this;
    }

    public Placeholdable at(String search, Object value) {
        insertions.put(search, value.toString());
        return this;
    }

    public Placeholdable clear() {
        this.insertions.clear();
        return this;
    }

    public String get() {
        // Single-string builders answer get and list builders answer getList; the other call gives
        // null.
        if (list) return null;
        return format(messages.getString(key));
    }

    public List<String> getList() {
        if (!list) return null;
        return messages.getStringList(key)
                .stream()
                .map(this::format)
                .toList();
    }

    /**
     * Needs an ofList builder, since getList returns null otherwise and toArray would then throw.
     */
    public String[] getArray() {
        return getList().toArray(new String[0]);
    }

    public boolean isEmpty() {
        return list ? messages.getStringList(key).isEmpty() : messages.getString(key).isEmpty();
    }

    /**
     * Search keys and values are replaced literally, so '$' and '\' in them stay as typed. player
     * stays null unless set.
     */
    private String format(String res) {
        if (!LaFactions.isPlaceholderAPI()) { // Placeholder API not found, only do direct replacements
            for (Map.Entry<String, String> entry : insertions.entrySet()) {
                res = res.replace(entry.getKey(), entry.getValue());
            }
        }
        else {
            // With priority, inserted values may hold PlaceholderAPI placeholders: at("%x%",
            // "%player_name%") gets expanded, while the default order expands first and leaves
            // such values as typed.
            if (priority) { // If priority, do direct replacements first then Placeholder API replacements
                for (Map.Entry<String, String> entry : insertions.entrySet()) {
                    res = res.replace(entry.getKey(), entry.getValue());
                }
                res = PlaceholderAPI.setPlaceholders(player, res);
            }
            else { // Otherwise, do Placeholder API first then direct replacements
                res = PlaceholderAPI.setPlaceholders(player, res);
                for (Map.Entry<String, String> entry : insertions.entrySet()) {
                    res = res.replace(entry.getKey(), entry.getValue());
                }
            }
        }
        // Prefix placeholder: %p
        res = res.replace("%p", prefix);
        return StringUtils.format(res);
    }
}
