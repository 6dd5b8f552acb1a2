/*
 * Holds the state of one command invocation: the sender, its raw arguments, the positional
 * arguments left once flags are removed, and the values parsed for fields and flags. parseFlags
 * must run before any positional read, because rawArg, argsLength, getParsableArgs and currentArg
 * all read the flag-stripped list, which starts empty. Field values are kept in two separate maps,
 * by index and by name, and each is filled only through its own setField overload. labelOffset
 * shifts field indexes past leading tokens, so fieldRaw and thisField address fields rather than
 * raw positions.
 */
package me.dome22.lambda.api.command.xcommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dome22.lambda.api.command.fields.SingleField;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandContext {
    private final CommandSender sender;
    private final String[] rawArgs;
    private final List<String> flagStrippedArgs = new ArrayList<>();
    private final Map<Integer, Object> parsedFieldsId = new HashMap<>();
    private final Map<String, Object> parsedFieldsName = new HashMap<>();
    /**
     * Keys are lowercase flag names. A flag given without a value maps to null, so isMarked, not
     * getFlag, tells whether it was given.
     */
    private final Map<String, Object> parsedFlagsName = new HashMap<>();
    private int currentIndex;

    private String[] fieldNames;
    private int labelOffset = 0;

    public CommandContext(CommandSender sender, String[] rawArgs) {
        this.sender = sender;
        this.rawArgs = rawArgs;
        // This is the index of the last argument: of the raw ones until parseFlags moves it to the
        // last flag-stripped one. It is -1 when there are no arguments.
        this.currentIndex = rawArgs.length - 1;
    }

    public CommandSender sender() {
        return sender;
    }

    public Player player() {
        return sender instanceof Player p ? p : null;
    }

    public void send(String message) {
        sender.sendMessage(message);
    }

    public void send(List<String> message) {
        message.forEach(this::send);
    }

    /**
     * Returns null instead of throwing for an index outside the flag-stripped list, which includes
     * every index before parseFlags has run.
     */
    public String rawArg(int index) {
        return (index >= 0 && index < flagStrippedArgs.size()) ? flagStrippedArgs.get(index) : null;
    }

    /**
     * Example: with labelOffset 1, field 0 reads flag-stripped argument 1.
     */
    public String fieldRaw(int fieldIndex) {
        return rawArg(labelOffset + fieldIndex);
    }

    public <T> void setField(int index, T value) {
        this.parsedFieldsId.put(index, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T fieldAt(int index) {
        return (T) parsedFieldsId.get(index);
    }

    public <T> void setField(String key, T value) {
        parsedFieldsName.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T field(String name) {
        return (T) parsedFieldsName.get(name);
    }

    public int argsLength() {
        return flagStrippedArgs.size();
    }

    public int currentArgIndex() {
        return currentIndex;
    }

    /**
     * Copies the tail of the flag-stripped list from the given index; for args [a, b, c] and index
     * 1 it yields [b, c], and an out-of-range index yields an empty array.
     */
    public String[] getParsableArgs(int startPhysicalIndex) {
        if (startPhysicalIndex < flagStrippedArgs.size() && startPhysicalIndex >= 0) {
            return flagStrippedArgs.subList(startPhysicalIndex, flagStrippedArgs.size()).toArray(String[]::new);
        }
        return new String[0];
    }

    public String currentArg() {
        return rawArg(this.currentIndex);
    }

    public String thisField() {
        // Maps the position of the last argument to a field name; currentIndex 2 with labelOffset
        // 1 gives fieldNames[1], while unset names or a position outside the array give null.
        int fieldIndex = this.currentIndex - labelOffset;
        if (fieldNames != null && fieldIndex < fieldNames.length && fieldIndex >= 0) {
            return fieldNames[fieldIndex];
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getFlag(String name) {
        // Flag names are stored lowercase, so the query is lowercased too; a null name throws.
        return (T) parsedFlagsName.get(name.toLowerCase());
    }

    public boolean isMarked(String name) {
        return parsedFlagsName.containsKey(name.toLowerCase());
    }

    public void parseFlags(Map<String, SingleField<?>> flags) {
        flagStrippedArgs.clear();

        for (int i = 0; i < rawArgs.length; i++) {
            String arg = rawArgs[i];
            String flagName = null;
            boolean valued = false;

            // A token starting with "--" names a flag that takes the next token as its value, and
            // one starting with a single "-" names a switch without a value.
            if (arg.startsWith("--")) {
                flagName = arg.substring(2).toLowerCase();
                valued = true;
            } else if (arg.startsWith("-")) {
                flagName = arg.substring(1).toLowerCase();
            }

            if (flags != null) {
                // A flag registered with a null field is a bare switch, so it never consumes a
                // value even when written with "--".
                if (flags.get(flagName) == null)
                    valued = false;

                // Tokens naming unregistered flags, and all tokens without a dash, stay
                // positional. Example: raw [--target, Bob, x, -v] with target (which has a field)
                // and v registered leaves [x], with target parsed from Bob and v set to null.
                if (flagName != null && flags.containsKey(flagName)) {
                    if (valued && i + 1 < rawArgs.length) {
                        // The value token is skipped via ++i for every sender. It is parsed only
                        // for player senders and is null otherwise.
                        String value = rawArgs[++i];
                        Object parsed = player() != null ? flags.get(flagName).parse(player(), value) : null;
                        parsedFlagsName.put(flagName, parsed);
                    } else {
                        // Also reached when a "--" flag is the last token and so has no value to
                        // take.
                        parsedFlagsName.put(flagName, null);
                    }
                } else {
                    flagStrippedArgs.add(arg);
                }
            } else {
                // Without a flag map every token is positional.
                flagStrippedArgs.add(arg);
            }
        }
        // Points at the last positional argument, or at -1 if none remain, so currentArg and
        // thisField now refer to the stripped list.
        currentIndex = flagStrippedArgs.size() - 1;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public void setLabelOffset(int labelOffset) {
        this.labelOffset = labelOffset;
    }
}
