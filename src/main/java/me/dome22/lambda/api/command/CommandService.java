/*
 * Wraps one CommandManager for a plugin. Each ICommand is recorded and registers itself with the
 * manager, and WildcardBuilder records lowercase wildcard mappings that only take effect when
 * submit is called.
 */
package me.dome22.lambda.api.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dome22.lambda.api.command.xcommand.ICommand;

import org.bukkit.plugin.java.JavaPlugin;

public class CommandService {

    private final CommandManager manager;
    /**
     * Holds each command passed in, even ones the manager drops as duplicate classes.
     */
    private final List<ICommand> registry = new ArrayList<>();

    public CommandService(JavaPlugin plugin) {
        this.manager = new CommandManager(plugin);
    }

    public CommandService register(ICommand cmd) {
        registry.add(cmd);
        cmd.register(manager);
        return this;
    }

    public CommandService register(ICommand... cmd) {
        Arrays.stream(cmd).forEach(this::register);
        return this;
    }

    public WildcardBuilder wildcard(String wildcardPermission) {
        return new WildcardBuilder(wildcardPermission);
    }

    public void permission(String permission, Class<? extends ICommand> clazz) {
        // The class must already be registered, because getCommand returns null for an untracked
        // class.
        manager.getCommand(clazz).data().permission(permission);
    }

    public class WildcardBuilder {
        private final String wildcard;
        private final List<String> targets = new ArrayList<>();

        public WildcardBuilder(String wildcard) {
            this.wildcard = wildcard;

            // Rejected when the builder is created, before any targets are added.
            if (!wildcard.endsWith("*")) {
                throw new IllegalArgumentException("a wildcard permission must end with '*'");
            }
        }

        public WildcardBuilder subordinate(String targetPermission) {
            targets.add(targetPermission.toLowerCase());
            return this;
        }

        public void submit() {
            // Mappings are recorded only here; subordinate alone records nothing in the manager.
            targets.forEach(target -> manager.registerSubordinatedPermission(target, wildcard.toLowerCase()));
        }
    }
}
