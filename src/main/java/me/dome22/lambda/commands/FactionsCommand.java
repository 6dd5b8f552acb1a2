/*
 * Registers the root lafactions command, with aliases read from configuration. Using the command
 * bare and using its help subcommand both send the configured help list.
 */
package me.dome22.lambda.commands;

import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

public class FactionsCommand implements ICommand {

  @Override
  public void register(CommandManager manager) {
    manager.register(this, data -> {
      data.root("lafactions");
      data.aliases(Configuration.of("command-aliases").asStringArray());
      data.permission("lafactions.user");

      data.apply(SubDefinition.of("help", this::execute)
          .permission("lafactions.user"));
    }, this::execute);
  }

  /**
   * Serves both the root fallback and the help subcommand. It reads no fields and only sends the
   * help lines.
   */
  public void execute(final CommandContext ctx) {
    ctx.send(Placeholdable.ofList("help").getList());
  }
}
