/*
 * Adds an info subcommand that shows a faction's tag, name, owner and members, with online players
 * in green and offline players in red. The argument may be a faction name or a cached player's
 * name, and without one the sender's own faction is shown. Validation rejects unknown names, and
 * with no argument it also rejects console senders and players without a faction. Tab completion
 * lists faction names.
 */
package me.dome22.lambda.commands.lifecycle;

import java.util.List;

import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.fields.CommandFieldRegistry;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.commands.BaseCommandAccessor;
import me.dome22.lambda.faction.Faction;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Placeholdable;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class InfoCommand implements BaseCommandAccessor, ICommand {

  @Override
  public void register(CommandManager manager) {
    manager.applySub(SubDefinition.of("info", this::executeInfo).permission("lafactions.user.info")
        .fields(f ->
            f.add(CommandFieldRegistry.EXTENDED_STRING, "faction"))
        .validate(ctx -> {
          String faction = ctx.field("faction");
          if (faction != null && !faction.isEmpty()) {
            // A name passes if it is a known faction name or a player the server has cached.
            if (!FactionManager.getNames().contains(faction) && Bukkit.getOfflinePlayerIfCached(faction) == null) {
              ctx.send(Placeholdable.of("info.invalid_faction").get());

              return false;
            }
          } else {
            // Console has no faction of its own, so it must name one.
            if (ctx.player() == null) {
              ctx.send(Placeholdable.of("info.invalid_faction").get());

              return false;
            }

            if (FactionManager.getFaction(ctx.player()) == null) {
              ctx.send(Placeholdable.of("info.not_found").get());
              return false;
            }
          }

          return true;
        }).withTab(ctx -> "faction".equals(ctx.thisField()) ? FactionManager.getNames() : List.of()), get(manager));
  }

  public void executeInfo(final CommandContext ctx) {
    String input = ctx.field("faction");
    // a missing argument falls back to the sender's own faction
    String factionId = input == null ? "" : input.toLowerCase().replace(" ", "-");
    // A given name is first tried as a faction id and then as a player name. For example, "Red
    // Team" becomes "red-team", and if no faction has that id, the offline player "red-team" is
    // looked up instead.
    Faction faction = !factionId.isEmpty() ? FactionManager.getFaction(factionId) == null ?
        FactionManager.getFaction(Bukkit.getOfflinePlayer(factionId)) : FactionManager.getFaction(factionId) : FactionManager.getFaction(ctx.player());
    // A cached player who belongs to no faction passes validation but has no faction to show.
    if (faction == null) {
      ctx.send(Placeholdable.of("info.invalid_faction").get());
      return;
    }

    // The owner is resolved as an OfflinePlayer, so an owner who is offline is still shown, in
    // red.
    OfflinePlayer owner = Bukkit.getOfflinePlayer(faction.getOwner());

    List<String> format = Placeholdable.ofList("info.format")
        .at("%faction%", faction.getTag())
        .at("%faction_raw%", faction.getName())
        .at("%owner%", (owner.isOnline() ? "&a" : "&c") + owner.getName())
        .at("%members%", String.join("&7, ", faction.getMembers()
            .stream()
            .filter(u -> !faction.getOwner().equals(u))
            .<OfflinePlayer>map(Bukkit::getOfflinePlayer)
            .map(p -> "&8(&6" + Faction.rankToString(faction.getRank(p.getUniqueId())) + "&8) " + (p.isOnline() ? "&a" : "&c") + p.getName())
            .toList()))
        .getList();

    ctx.send(format);
  }
}
