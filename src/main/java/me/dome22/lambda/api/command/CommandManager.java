/*
 * Routes plugin commands through one executor and tab completer that walk a tree of
 * RegisteredCommand nodes. register builds the tree from a root and its dotted sub paths, then
 * makes sure the root and each alias exist in the server command map with this class as the
 * handler. onCommand descends the tree through the leading arguments and checks permission and
 * player-only rules on every node of the path. It parses the remaining arguments into named fields
 * and runs the validator. It then either executes the node or runs a two-step confirmation using a
 * per-sender code cache. Every permission check goes through hasPermission, which also accepts
 * wildcard permissions recorded through registerSubordinatedPermission.
 */
package me.dome22.lambda.api.command;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import me.dome22.lambda.api.LambdaAPI;
import me.dome22.lambda.api.command.fields.ExtendingField;
import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.AbstractField;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.CommandData;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.api.util.Config;
import me.dome22.lambda.api.util.ConfirmationCodeGenerator;
import me.dome22.lambda.api.util.LogUtil;
import me.dome22.lambda.api.util.unit.Pair;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class CommandManager implements CommandExecutor, TabCompleter, Listener {

    private final Plugin plugin;
    /**
     * Read once when the manager is built, so it must be created after LambdaAPI.onEnable has set
     * the config, otherwise this is null.
     */
    private final Config lambdaConfig = LambdaAPI.getLambdaConfig();

    /**
     * Keys are lowercased roots plus the aliases as given, and an alias maps to the same root
     * node.
     */
    private final Map<String, RegisteredCommand> commands = new HashMap<>();
    /**
     * Allows one registration per owner class.
     */
    private final Set<Class<?>> trackedCommands = new HashSet<>();
    private boolean noSilentFail = false;

    private final Map<String, List<String>> permissionMappings = new HashMap<>();
    /**
     * Maps a sender to its code and to the node and context from the first attempt. Entries expire
     * 15 seconds after being written, and at most 10,000 are held.
     */
    private final Cache<CommandSender, Pair<String, Pair<RegisteredCommand, CommandContext>>> confirmationCache =
            CacheBuilder.newBuilder()
                    .expireAfterWrite(15, TimeUnit.SECONDS)
                    .maximumSize(10_000)
                    .build();

    CommandManager(Plugin plugin) {
        this.plugin = plugin;

        plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @SuppressWarnings("unchecked")
    public <T> void register(T owner, Consumer<CommandData> configurer, CommandExecutorFunction executor) {

        // Set.add returns false for a class already seen, so a second instance of the same class
        // is dropped without notice.
        if(!trackedCommands.add(owner.getClass()))
            return;

        CommandData data = new CommandData();
        configurer.accept(data);

        // The root node has a null literal; child nodes carry their own path part.
        RegisteredCommand rc = new RegisteredCommand(owner, null,  data, executor);
        commands.put(data.getRoot().toLowerCase(), rc);

        for(SubDefinition sub : data.getSubDefinitions().values()) {
            buildTree(owner, rc, sub);
        }

        ensureRootRegistered(data.getRoot().toLowerCase());

        if (data.getAliases() != null) {
            for(String alias : data.getAliases()) {
                // putIfAbsent keeps any command already mapped under that alias.
                commands.putIfAbsent(alias, rc);
                ensureRootRegistered(alias);
            }
        }
    }

    /**
     * Merges the sub definition into the command's data and then adds its branch to the tree.
     */
    public void applySub(SubDefinition sub, RegisteredCommand command) {
        command.data.apply(sub);
        buildTree(command.owner, command, sub);
    }

    /**
     * Matches without regard to case. getFirst throws NoSuchElementException when nothing matches.
     */
    public RegisteredCommand getCommand(String literal) {
        return commands.entrySet()
                .stream()
                .filter(entry -> entry.getKey().equalsIgnoreCase(literal))
                .toList().getFirst().getValue();
    }

    public RegisteredCommand getCommand(Class<? extends ICommand> clazz) {
        // Returns null for an untracked class. A tracked class with no matching node makes
        // getFirst throw.
        if (!trackedCommands.contains(clazz))
            return null;

        return commands.values()
                .stream()
                .filter(cmd -> cmd.owner.getClass().equals(clazz))
                .toList().getFirst();
    }

    @EventHandler
    public void onCommandSend(PlayerCommandSendEvent event) {
        // Removes from the client's command list each registered name whose permission the player
        // lacks. Names this manager does not know are kept.
        event.getCommands().removeIf(name -> {
            RegisteredCommand rc = commands.get(name.toLowerCase());

            return rc != null
                    && rc.data().getPermission() != null
                    && !hasPermission(event.getPlayer(), rc.data().getPermission());
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onCommand(@NotNull CommandSender sender, Command cmd, @NotNull String label, @NotNull String[] args) {

        // cmd.getName() is the root or alias the PluginCommand was created for.
        RegisteredCommand rc =  commands.get(cmd.getName().toLowerCase());
        if(rc == null) {
            sender.sendMessage("\u00a7cUnknown command.");
            return true;
        }

        List<RegisteredCommand> hierarchy = new ArrayList<>();
        hierarchy.add(rc);

        int labelOffset;
        // Consumes leading arguments while they name child nodes. For /f invite Bob with an invite
        // child, the loop stops at "Bob" with labelOffset 1 and hierarchy [root, invite].
        for(labelOffset = 0; labelOffset < args.length; labelOffset++) {
            RegisteredCommand next = rc.children.get(args[labelOffset].toLowerCase());
            if(next == null) break;

            rc = next;
            hierarchy.add(rc);
        }

        String activeNotice = null;

        // Every node on the path is checked, so a parent's permission or player-only rule also
        // gates all its children.
        for(RegisteredCommand node : hierarchy) {
            CommandData data = node.data();

            // Keeps the latest custom message found along the path. If a parent sets one and a
            // deeper node fails with the default text, the parent's message is sent.
            if(data.getPermissionMessage() != null && !data.getPermissionMessage().equals("&cYou do not have permission to run this command!"))
                activeNotice = data.getPermissionMessage();

            if(data.getPermission() != null) {
                if(!hasPermission(sender, data.getPermission())) {
                    sender.sendMessage(activeNotice != null ? activeNotice : data.getPermissionMessage());
                    return true;
                }
            }

            if(data.isPlayerOnly() && !(sender instanceof Player)) {
                sender.sendMessage(data.getPlayerOnly());
                return true;
            }
        }

        // The context gets the full argument array, so field positions are shifted by labelOffset.
        CommandContext context = new CommandContext(sender, args);
        CommandData finalData = rc.data();

        context.parseFlags(finalData.getFlags());

        String[] fieldNames = finalData.getFields().keySet().toArray(String[]::new);
        context.setFieldNames(fieldNames);

        int fieldIdx = 0;
        // Fields are filled in the map's iteration order from argument labelOffset + fieldIdx. An
        // ExtendingField takes all remaining parsable arguments and ends the loop. A missing
        // argument leaves later fields unset, and a non-player sender gets null values.
        for(Map.Entry<String, AbstractField<?>> entry : finalData.getFields().entrySet()) {
            if (entry.getValue() instanceof ExtendingField) {
                Object parsed = sender instanceof Player player
                        ? entry.getValue().parse(player, context.getParsableArgs(fieldIdx + labelOffset))
                        : null;

                context.setField(fieldIdx, parsed);
                context.setField(entry.getKey(), parsed);
                break;
            }

            String rawArg = context.rawArg(labelOffset + fieldIdx);
            if(rawArg == null) break;

            Object parsed = sender instanceof Player player
                    ? entry.getValue().parse(player, rawArg)
                    : null;

            context.setField(fieldIdx, parsed);
            context.setField(entry.getKey(), parsed);
            fieldIdx++;
        }

        // A failing validator ends the command quietly. Returning true keeps Bukkit from printing
        // usage.
        if(finalData.getValidator() != null && !finalData.getValidator().apply(context))
            return true;

        try {
            // Intermediate nodes created by buildTree have no executor.
            if(rc.executor() == null) {
                if(noSilentFail) {
                    sender.sendMessage("\u00a7c[Debug] No executor defined for node: " + rc.literal);
                }
                return true;
            }

            // The first run stores a code and sends the prompt. A run within 15 seconds executes
            // the stored context from the first run, and only if the node is the same and exactly
            // one argument equals the code. The cache is cleared either way, so a wrong code
            // starts over. Example: code "-ab12cd3", then /f disband -ab12cd3.
            if(finalData.getConfirmation() != null) {
                if(confirmationCache.getIfPresent(sender) != null) {
                    Pair<String, Pair<RegisteredCommand, CommandContext>> data = confirmationCache.getIfPresent(sender);

                    Pair<RegisteredCommand, CommandContext> cData = data.second();

                    if(rc == cData.first() && Arrays.stream(args).filter(data.first()::equals).count() == 1)
                        cData.first()
                            .executor()
                            .execute(cData.second());

                    confirmationCache.invalidate(sender);
                }
                else {

                    // The length defaults to 7 characters, and the leading '-' makes an
                    // 8-character code.
                    String code = "-" + ConfirmationCodeGenerator.generateCode(
                            lambdaConfig.getInt("code_generation.length", 7),
                            lambdaConfig.getBoolean("code_generation.use_uppercase"),
                            lambdaConfig.getBoolean("code_generation.use_digits"),
                            lambdaConfig.getBoolean("code_generation.use_special_chars"));

                    confirmationCache.put(sender, Pair.of(code, Pair.of(rc, context)));
                    context.send(finalData.getConfirmation().replace("%code%", code));
                }
            }
            else
                rc.executor().execute(context);
        } catch (Exception e) {
            // Any exception from parsing results or executors ends here, so the sender gets a
            // generic error and the details go to the log.
            sender.sendMessage("\u00a7cAn internal error occurred while executing this command.");
            LogUtil.error(this, "Command execution failed. Error: {}", e);
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String alias, @NotNull String[] args) {
        RegisteredCommand rc = commands.get(cmd.getName().toLowerCase());
        if (rc == null) return List.of();

        int labelOffset;
        // Stops before the last argument, which is still being typed. For ["invite", "Bo"], only
        // "invite" can select a child.
        for(labelOffset = 0; labelOffset < args.length - 1; labelOffset++) {
            RegisteredCommand next = rc.children.get(args[labelOffset].toLowerCase());
            if(next == null) break;

            rc = next;
        }

        CommandData data = rc.data();
        String currentTyping = args[args.length - 1].toLowerCase();
        List<String> suggestions = new ArrayList<>();

        List<String> fieldNames = new ArrayList<>(data.getFields().keySet());

        CommandContext context = new CommandContext(sender, args);
        context.parseFlags(data.getFlags());

        context.setFieldNames(fieldNames.toArray(String[]::new));
        context.setLabelOffset(labelOffset);

        // Suggests child literals that start with the typed prefix and whose permission the sender
        // has or which have none.
        rc.children
                .forEach((name, child) -> {
                    String perm = child.data().getPermission();
                    if((perm == null || hasPermission(sender, perm)) && name.toLowerCase().startsWith(currentTyping))
                        suggestions.add(name);
                });

        // This is the index of the field under the cursor, counted without flags. Args ["invite",
        // "Bo"] with labelOffset 1 give index 0.
        int currentFieldIndex = context.currentArgIndex() - labelOffset;

        if(currentFieldIndex >= 0 && currentFieldIndex < data.getFields().size()) {
            String currentFieldName = fieldNames.get(currentFieldIndex);
            AbstractField<?> field = data.getFields().get(currentFieldName);

            // Only SingleField supplies suggestions, and only to players; the field returns them
            // before the prefix filter.
            if(sender instanceof Player player && field instanceof SingleField<?>) {
                List<String> fieldSuggestions = ((SingleField<?>) field).getTab(player, context, new SingleField.FieldTabData(currentFieldName, args[args.length - 1]));
                for(String s : fieldSuggestions) {
                    if(s.toLowerCase().startsWith(currentTyping))
                        suggestions.add(s);
                }
            }
        }

        // A non-empty result from a custom completer replaces every suggestion gathered above,
        // children included.
        if(data.getTabCompleter() != null) {
            List<String> custom = data.getTabCompleter().apply(context);
            if(custom != null && !custom.isEmpty())
                return custom;
        }

        return suggestions;
    }

    private void ensureRootRegistered(String root) {
        // Null when the name is not declared in plugin.yml or registered elsewhere.
        PluginCommand pc = plugin.getServer().getPluginCommand(root);

        if(pc == null) {
            try {
                // PluginCommand's constructor is not public, so it is called by reflection. The
                // command map is fetched reflectively from the server implementation and given the
                // plugin name as fallback prefix.
                Constructor<PluginCommand> ctor =
                        PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);

                ctor.setAccessible(true);
                pc = ctor.newInstance(root, plugin);

                // register into server's command map
                Object map = plugin.getServer().getClass().getMethod("getCommandMap")
                        .invoke(plugin.getServer());
                if(map instanceof CommandMap cm)
                    cm.register(plugin.getName(), pc);

            } catch(Exception e) {
                // A failure is only logged. If the command was built before the failure, it still
                // gets this handler below.
                LogUtil.error(this, "Command registration failed. Error: {}", e);
            }
        }

        if(pc != null) {
            // Runs for declared and newly created commands alike, so both route into this manager.
            pc.setExecutor(this);
            pc.setTabCompleter(this);
        }
    }

    /**
     * Splits the dotted path and skips a leading part equal to the root. For "f.invite.accept"
     * under root "f", it makes or reuses an invite node with empty data and no executor, then an
     * accept node carrying the sub's data and executor. computeIfAbsent leaves an existing node's
     * data and executor in place.
     */
    private void buildTree(Object owner, RegisteredCommand parent, SubDefinition sub) {
        String[] parts = sub.getPath().split("\\.");
        int start = parts[0].equalsIgnoreCase(parent.data().getRoot()) ? 1 : 0;

        RegisteredCommand current = parent;
        for(int i = start; i < parts.length; i++) {
            String part = parts[i].toLowerCase();
            boolean isLast = i == parts.length - 1;

            current = current.children.computeIfAbsent(part, k -> new RegisteredCommand(
                    owner,
                    k,
                    isLast ? sub.getData() : new CommandData(),
                    isLast ? sub.getExecutor() : null)
            );
        }
    }

    public void registerSubordinatedPermission(String targetPermission, String wildcardPermission) {
        // Both sides are lowercased to match the lowercased lookup in hasPermission.
        permissionMappings.computeIfAbsent(targetPermission.toLowerCase(), k -> new ArrayList<>()).add(wildcardPermission.toLowerCase());
    }

    /**
     * A null or empty requirement always passes. Otherwise the direct permission is tried first,
     * then each wildcard mapped to the lowercased requirement.
     */
    public boolean hasPermission(CommandSender sender, String requiredPermission) {
        if(requiredPermission == null || requiredPermission.isEmpty()) return true;

        if(sender.hasPermission(requiredPermission)) return true;

        String lowerReq = requiredPermission.toLowerCase();

        if(permissionMappings.containsKey(lowerReq)) {
            for(String wildcard : permissionMappings.get(lowerReq)) {
                if(sender.hasPermission(wildcard))
                    return true;
            }
        }
        return false;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Config getLambdaConfig() {
        return lambdaConfig;
    }

    public Map<String, RegisteredCommand> getCommands() {
        return commands;
    }

    public Set<Class<?>> getTrackedCommands() {
        return trackedCommands;
    }

    public boolean isNoSilentFail() {
        return noSilentFail;
    }

    public Map<String, List<String>> getPermissionMappings() {
        return permissionMappings;
    }

    public Cache<CommandSender, Pair<String, Pair<RegisteredCommand, CommandContext>>> getConfirmationCache() {
        return confirmationCache;
    }

    public void setNoSilentFail(boolean noSilentFail) {
        this.noSilentFail = noSilentFail;
    }

    /**
     * Tree node: the root has a null literal, and children are keyed by lowercase path part.
     */
    public static final class RegisteredCommand {
        final Object owner;
        final String literal;

        final CommandData data;
        final CommandExecutorFunction executor;

        final Map<String, RegisteredCommand> children = new HashMap<>();

        RegisteredCommand(Object owner, String literal, CommandData data, CommandExecutorFunction executor) {
            this.owner = owner;
            this.literal = literal;
            this.data = data;
            this.executor = executor;
        }

        public CommandData data() {
            return data;
        }
        public CommandExecutorFunction executor() {
            return executor;
        }
    }

    @FunctionalInterface
    public interface CommandExecutorFunction {
        void execute(CommandContext ctx);
    }
}
