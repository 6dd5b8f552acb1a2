/*
 * Adds a disband subcommand, behind a confirmation step when disband-confirmation is on, that only
 * a faction member of rank 0 may run. Execution announces the disband to the faction, removes
 * every stored invite that points at the faction, and then disbands it through FactionManager.
 */
package me.dome22.lambda.commands.lifecycle;

import java.util.List;
import java.util.Objects;

import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.LambdaAPI;
import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.commands.BaseCommandAccessor;
import me.dome22.lambda.faction.Faction;
import me.dome22.lambda.faction.FactionInvite;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

import org.bukkit.Bukkit;

public class DisbandCommand implements ICommand, BaseCommandAccessor {

  @Override
  public void register(CommandManager manager) {
    manager.applySub(SubDefinition.of("disband", this::executeDisband)
        .playerOnly(Placeholdable.of("player_only").get())
        .permission("lafactions.user.disband")
        .confirmation(Placeholdable.of("confirmation").get(), Configuration.of("disband-confirmation").asBoolean())
        .validate(ctx -> {
          Faction faction = FactionManager.getFaction(ctx.player());

          if (faction == null) {
            ctx.send(Placeholdable.of("faction_required").get());

            return false;
          }

          // Only rank 0 passes, and any other rank gets the no-permission message.
          if (faction.getRank(ctx.player()) != 0) {
            ctx.send(Placeholdable.of("disband.no_permission").get());
            return false;
          }

          return true;
        }), get(manager));
  }

  public void executeDisband(final CommandContext ctx) {
    Faction faction = FactionManager.getFaction(ctx.player());

    // The owner's name for %owner% is taken from the online player looked up by the owner's UUID.
    faction.systemSend(Placeholdable.of("disband.success")
        .at("%owner%", Objects.requireNonNull(Bukkit.getPlayer(faction.getOwner())).getName()).get());

    // Invites are stored as strings. Each one is deserialized and removed when its faction id
    // equals the disbanded faction's id.
    LambdaAPI.<List<String>>updateProperty(LaFactions.PROPERTY_INVITES, invites -> {
      invites.removeIf(str -> faction.getId().equals(FactionInvite.deserialize(str).getFaction().getId()));
      return invites;
    });

    FactionManager.get().disband(faction);
  }
}
