/*
 * Builds a subcommand fluently. The of method creates it with a path, an executor and an empty
 * CommandData, and each chained method writes into that one CommandData and returns the same
 * instance. The data method applies an edit right away, and the shorthand setters are thin
 * wrappers around it. The fields and flags methods hand callers a collector bound to the same
 * CommandData, so the duplicate-name and ExtendingField checks run as each entry is added. A
 * finished definition is attached to a parent through CommandData.apply, which keys it by its
 * lowercase path.
 */
package me.dome22.lambda.api.command.xcommand;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.AbstractField;

import org.jetbrains.annotations.NotNull;

public class SubDefinition {
    private final String path;
    private final CommandData data;
    private CommandManager.CommandExecutorFunction executor;

    public static SubDefinition of(String path, CommandManager.CommandExecutorFunction executor) {
        return new SubDefinition(path, new CommandData(), executor);
    }

    public SubDefinition data(Consumer<CommandData> consumer) {
        consumer.accept(data);
        return this;
    }

    public SubDefinition permission(String permission) {
        return data(data -> data.permission(permission));
    }

    public SubDefinition playerOnly(@Nullable String message) {
        return data(data -> data.playerOnly(message));
    }

    public SubDefinition playerOnly() {
        return data(CommandData::playerOnly);
    }

    public SubDefinition confirmation(@NotNull String message, boolean flag) {
        return data(data -> data.confirmation(message, flag));
    }

    public SubDefinition confirmation(@Nullable String message) {
        return data(data -> data.confirmation(message));
    }

    public SubDefinition confirmation() {
        return data(CommandData::confirmation);
    }

    /**
     * Each call makes a new collector, yet fields build up across calls because all collectors
     * write into the same CommandData.
     */
    public SubDefinition fields(Consumer<FieldCollector> collector) {
        collector.accept(new FieldCollector(this.data));
        return this;
    }

    public SubDefinition flags(Consumer<FlagCollector> collector) {
        collector.accept(new FlagCollector(this.data));
        return this;
    }

    public SubDefinition validate(Function<CommandContext, Boolean> function) {
        return data(data -> data.setValidator(function));
    }

    public SubDefinition withTab(Function<CommandContext, List<String>> function) {
        return data(data -> data.withTab(function));
    }

    /**
     * Private, so instances come only from of.
     */
    private SubDefinition(String path, CommandData data, CommandManager.CommandExecutorFunction executor) {
        this.path = path;
        this.data = data;
        this.executor = executor;
    }

    public String getPath() {
        return path;
    }

    public CommandData getData() {
        return data;
    }

    public CommandManager.CommandExecutorFunction getExecutor() {
        return executor;
    }

    public static class FieldCollector {
        private final CommandData data;
        public FieldCollector(CommandData data) {
            this.data = data;
        }

        public FieldCollector add(AbstractField<?> field, String name) {
            data.addField(field, name);
            return this;
        }
    }

    public static class FlagCollector {
        private final CommandData data;

        public FlagCollector(CommandData data) {
            this.data = data;
        }

        public FlagCollector add(SingleField<?> field, String name) {
            data.addFlag(field, name);
            return this;
        }

        /**
         * Registers a bare switch with a null field; CommandContext.parseFlags then never takes a
         * value for it and records it as present with a null value.
         */
        public FlagCollector add(String name) {
            data.addFlag(null, name);
            return this;
        }
    }


}
