/*
 * Provides faction chat in two ways: a chat subcommand under the root factions command and a
 * standalone fc command. Both share one validator and one executor. Validation requires the sender
 * to belong to a faction and to give a message. Execution sends the message to the sender's
 * faction and starts a per-player cooldown.
 */
package me.dome22.lambda.commands.feature;

import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.fields.CommandFieldRegistry;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.api.util.StringUtils;
import me.dome22.lambda.commands.FactionsCommand;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

public class ChatCommands implements ICommand {

  @Override
  public void register(CommandManager manager) {
    manager.applySub(SubDefinition.of("chat", this::executeChat)
        .playerOnly(Placeholdable.of("player_only").get())
        .fields(f ->
            f.add(CommandFieldRegistry.EXTENDED_STRING, "message"))
        .permission("lafactions.user.chat")
        .validate(this::validateChat), manager.getCommand(FactionsCommand.class));

    // A new FCOwner, not this, is passed as the first argument, so fc gets a registration of its
    // own apart from the chat subcommand.
    manager.register(new FCOwner(), data -> {
      data.root("fc");
      data.permission("lafactions.user.chat");
      data.playerOnly(Placeholdable.of("player_only").get());
      data.addField(CommandFieldRegistry.EXTENDED_STRING, "message");
      data.setValidator(this::validateChat);
    }, this::executeChat);
  }

  public void executeChat(final CommandContext ctx) {
    // While a cooldown is active the message is dropped silently, and nothing is sent back to the
    // player.
    if (!FactionManager.FACTION_CHAT_COOLDOWN.hasCooldown(ctx.player().getUniqueId())) {
      FactionManager.getFaction(ctx.player())
          .send(ctx.player().getName(), ctx.field("message"));

      // The chat-cooldown setting is multiplied by 1000, so a setting of 3 adds a cooldown of
      // 3000.
      FactionManager.FACTION_CHAT_COOLDOWN.addCooldown(ctx.player().getUniqueId(),
          Configuration.of("chat-cooldown").asInt() * 1000L);
    }
  }

  private boolean validateChat(final CommandContext ctx) {
    if (FactionManager.getFaction(ctx.player()) == null) {
      ctx.send(Placeholdable.of("faction_required").get());
      return false;
    }

    if (ctx.field("message") == null) {
      ctx.send(StringUtils.format("&cInvalid message."));
      return false;
    }

    return true;
  }

  /**
   * Has no members and is used only as the registering object for fc.
   */
  public static class FCOwner {
  }
}
