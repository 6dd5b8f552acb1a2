package me.dome22.lambda.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.dome22.lambda.api.util.unit.Pair;

public final class StringUtils {
    private StringUtils() {

    }

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    /**
     * Turns &#rrggbb into §x§r§r§g§g§b§b, then &c style codes into §c.
     */
    public static String format(String text) {
        text = HEX.matcher(text).replaceAll(m -> "§x" + m.group(1).replaceAll("(.)", "§$1"));
        return CODE.matcher(text).replaceAll("§$1");
    }

    /**
     * Gives the time as "1h 2m 3s", leaving out hours and then minutes while they are zero, e.g.
     * "4m 59s" or "0s". Negative input counts as zero.
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;

        if (hours > 0) return hours + "h " + minutes + "m " + seconds % 60 + "s";
        if (minutes > 0) return minutes + "m " + seconds % 60 + "s";
        return seconds + "s";
    }

    /**
     * Returns a new list with every pair's first replaced by its second in each line, in the
     * order the pairs are given.
     */
    @SafeVarargs
    public static List<String> replaceList(List<String> lines, Pair<String, String>... replacements) {
        List<String> result = new ArrayList<>(lines.size());
        for (String line : lines) {
            for (Pair<String, String> pair : replacements) {
                line = line.replace(pair.first(), pair.second());
            }
            result.add(line);
        }
        return result;
    }
}
