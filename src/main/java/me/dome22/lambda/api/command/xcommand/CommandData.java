/*
 * Collects the definition of one command or subcommand: its name, aliases, permission and
 * messages, its positional fields and named flags, a validator, a tab completer, and nested
 * subcommand definitions. Setters fill it in while the command is built, and getters return the
 * maps and lists themselves rather than copies. Fields and flags keep the order they were added
 * in, and addField relies on that order to keep an ExtendingField last. A null playerOnly or
 * confirmation message means that check is off.
 */
package me.dome22.lambda.api.command.xcommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import me.dome22.lambda.api.command.fields.ExtendingField;
import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.AbstractField;

import org.jetbrains.annotations.NotNull;

public class CommandData {
    private String root;
    private List<String> aliases = new ArrayList<>();
    private String permission;
    private String permissionMessage = "§cYou do not have permission to run this command!";
    /**
     * A non-null message means the command needs a player sender; isPlayerOnly tests exactly that.
     */
    private String playerOnly = null;
    /**
     * Null means no confirmation step is required.
     */
    private String confirmation = null;
    private final Map<String, AbstractField<?>> fields = new LinkedHashMap<>();
    private final Map<String, SingleField<?>> flags = new LinkedHashMap<>();
    private Function<CommandContext, Boolean> validator;
    private Function<CommandContext, List<String>> tabCompleter;
    private final Map<String, SubDefinition> subDefinitions = new LinkedHashMap<>();

    public void addFlag(SingleField<?> field, String flagName) {
        // Flag names are compared and stored lowercase, so "Force" and "force" collide and the
        // second one throws.
        if (flags.containsKey(flagName.toLowerCase())) {
            throw new IllegalArgumentException("Command flags must be unique.");
        }
        flags.put(flagName.toLowerCase(), field);
    }

    public void addField(AbstractField<?> field, String fieldName) {
        // Field names, unlike flag names, are compared case-sensitively.
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Command field names must be unique.");
        }

        // Checking only the most recently added field is enough while fields are added through
        // this method, because every earlier add ran the same check.
        if (!fields.isEmpty() && fields.values().stream().toList().getLast() instanceof ExtendingField) {
            throw new IllegalStateException("Cannot add field '" + fieldName + "' because an ExtendingField is already present. ExtendingFields must be the last argument.");
        }

        fields.put(fieldName, field);
    }

    public boolean isPlayerOnly() {
        return playerOnly != null;
    }

    public void root(String root) {
        this.root = root;
    }

    public void aliases(String... aliases) {
        // Replaces any earlier aliases with a lowercase, unmodifiable list.
        this.aliases = Arrays.stream(aliases).map(String::toLowerCase).toList();
    }

    public void permission(String permission) {
        this.permission = permission;
    }

    public void notice(String notice) {
        this.permissionMessage = notice;
    }

    public void playerOnly(@Nullable String playerOnly) {
        this.playerOnly = playerOnly;
    }

    public void playerOnly() {
        playerOnly("§x§d§5§0§0§5§4§lOOPS! §cThis command is player only.");
    }

    public void confirmation(@NotNull String message, boolean flag) {
        // When flag is false the message is discarded and confirmation is switched off.
        confirmation(flag ? message : null);
    }

    public void confirmation(@Nullable String message) {
        this.confirmation = message;
    }

    public void confirmation() {
        confirmation("§d§lCOMMANDS! §7Run the command again with §d%code%§7 appended anywhere in your command to confirm execution.");
    }

    public void withTab(Function<CommandContext, List<String>> tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public void apply(SubDefinition sub) {
        // Paths are keyed lowercase, so a path that differs only in case is a duplicate and throws
        // rather than replacing the first definition.
        String path = sub.getPath().toLowerCase();
        if (subDefinitions.containsKey(path)) {
            throw new IllegalArgumentException("Subcommand path '" + path + "' is already defined!");
        }
        subDefinitions.put(path, sub);
    }

    public String getRoot() {
        return root;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getPermission() {
        return permission;
    }

    public String getPermissionMessage() {
        return permissionMessage;
    }

    public String getPlayerOnly() {
        return playerOnly;
    }

    public String getConfirmation() {
        return confirmation;
    }

    /**
     * The live map is returned, so entries added through it are not checked by addField.
     */
    public Map<String, AbstractField<?>> getFields() {
        return fields;
    }

    public Map<String, SingleField<?>> getFlags() {
        return flags;
    }

    public Function<CommandContext, Boolean> getValidator() {
        return validator;
    }

    public Function<CommandContext, List<String>> getTabCompleter() {
        return tabCompleter;
    }

    public Map<String, SubDefinition> getSubDefinitions() {
        return subDefinitions;
    }

    public void setValidator(Function<CommandContext, Boolean> validator) {
        this.validator = validator;
    }
}
