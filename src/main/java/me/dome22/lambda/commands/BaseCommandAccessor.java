/*
 * Lets a command find the registered FactionsCommand so it can attach subcommands under it.
 */
package me.dome22.lambda.commands;

import me.dome22.lambda.api.command.CommandManager;

public interface BaseCommandAccessor {

  default CommandManager.RegisteredCommand get(CommandManager manager) {
    return manager.getCommand(FactionsCommand.class);
  }
}
