/*
 * Registers the lafactionsadmin root command. Using it bare sends the admin help list, and its
 * reload subcommand reloads the plugin and reports how long that took.
 */
package me.dome22.lambda.commands;

import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

public class ReloadCommand implements ICommand {

  @Override
  public void register(CommandManager manager) {
    manager.register(this, data -> {
      data.root("lafactionsadmin");
      // Each user alias gets "admin" appended, so a configured alias "f" becomes "fadmin" for this
      // command.
      data.aliases(Configuration.of("command-aliases").asStringList()
          .stream()
          .map(s -> s + "admin")
          .toArray(String[]::new));
      data.permission("lafactions.admin");

      data.apply(SubDefinition.of("reload", this::execute)
          .permission("lafactions.admin.reload"));
    }, ctx -> ctx.send(Placeholdable.ofList("admin_help").getList()));
  }

  public void execute(final CommandContext ctx) {
    // The value returned by reloadTimed fills %ms% in the reload message.
    long ms = LaFactions.inst().reloadTimed();
    ctx.send(Placeholdable.of("reload").at("%ms%", ms).get());
  }
}
