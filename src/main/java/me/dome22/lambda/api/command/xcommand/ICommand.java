/*
 * A command definition that registers itself with a CommandManager when asked.
 */
package me.dome22.lambda.api.command.xcommand;

import me.dome22.lambda.api.command.CommandManager;

public interface ICommand {
    void register(CommandManager commandManager);
}
