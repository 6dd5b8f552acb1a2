/*
 * Adds a pvp subcommand under the root factions command that flips the sender's stored pvp
 * property. It is refused when faction pvp is disabled in configuration or when the sender has no
 * faction.
 */
package me.dome22.lambda.commands.feature;

import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.LambdaAPI;
import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.commands.BaseCommandAccessor;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

public class PvPCommand implements BaseCommandAccessor, ICommand {

  @Override
  public void register(CommandManager manager) {
    manager.applySub(SubDefinition.of("pvp", this::executePvP)
        .validate(ctx -> {
          // The global switch is checked before faction membership, so with pvp disabled every
          // sender gets the disabled message.
          if (!Configuration.of("allow-faction-pvp").asBoolean()) {
            ctx.send(Placeholdable.of("pvp.disabled").get());
            return false;
          }

          if (FactionManager.getFaction(ctx.player()) == null) {
            ctx.send(Placeholdable.of("faction_required").get());

            return false;
          }

          return true;
        })
        .permission("lafactions.user.pvp")
        .playerOnly(Placeholdable.of("player_only").get()), get(manager));
  }

  public void executePvP(final CommandContext ctx) {
    // The update callback negates the stored boolean. The boolean that update returns picks the
    // reply: true sends pvp.on and false sends pvp.off.
    if (LambdaAPI.getUser(ctx.player().getUniqueId())
        .update(LaFactions.PROPERTY_PVP, b -> !b)) {
      ctx.send(Placeholdable.of("pvp.on").get());
    } else {
      ctx.send(Placeholdable.of("pvp.off").get());
    }
  }
}
