/*
 * Turns text such as "1d2h" into a length of time in milliseconds and suggests unit suffixes while
 * the player types.
 */
package me.dome22.lambda.api.command.fields.impl;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.bukkit.entity.Player;

public class DurationField extends SingleField<Long> {
    public DurationField() {
        super(new DurationFieldSerializer());
        withTab((player, context, tabData) -> {
            final String input = tabData.currentArg();
            if (input.isEmpty()) {
                // Sample durations are offered only while nothing is typed. Otherwise each unit is
                // appended to the typed text, so "5" suggests 5s, 5m, 5h and 5d.
                return List.of("1d", "12h", "30m", "60s");
            }
            return List.of(
                    input + "s",
                    input + "m",
                    input + "h",
                    input + "d"
            );
        });
    }

    private static class DurationFieldSerializer extends CommandArgSerializer<Long> {
        @Override
        public Long serialize(Player who, String arg) {
            if (arg == null || arg.isEmpty()) return null;

            long totalMillis = 0;
            // A match is a run of digits followed by one unit letter. Text between matches is
            // skipped, so "1h x 30m" still counts both parts, and lowercasing first lets "2H"
            // count as hours.
            Pattern pattern = Pattern.compile("(\\d+)([dhms])");
            Matcher matcher = pattern.matcher(arg.toLowerCase());

            boolean found = false;
            while (matcher.find()) {
                found = true;
                long amount = Long.parseLong(matcher.group(1));
                String unit = matcher.group(2);
                switch (unit) {
                    // Matches are summed, e.g. "1d2h" gives 86400000 + 7200000 = 93600000.
                    case "d" -> totalMillis += amount * 24 * 60 * 60 * 1000L;
                    case "h" -> totalMillis += amount * 60 * 60 * 1000L;
                    case "m" -> totalMillis += amount * 60 * 1000L;
                    case "s" -> totalMillis += amount * 1000L;
                }
            }

            // Null, empty text, or text with no digit-unit pair yields null rather than zero,
            // while "0s" yields 0.
            return found ? totalMillis : null;
        }
    }
}
