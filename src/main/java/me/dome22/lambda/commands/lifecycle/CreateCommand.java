/*
 * Adds a create subcommand that builds a new faction from a name and a color and registers it with
 * FactionManager. The validator rejects senders already in a faction, missing or blocked colors
 * when colors are enabled, missing or over-long names, and names whose id is already taken. Tab
 * completion offers the color codes that are not blocked.
 */
package me.dome22.lambda.commands.lifecycle;

import java.util.List;
import java.util.stream.Stream;

import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.fields.CommandFieldRegistry;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.commands.BaseCommandAccessor;
import me.dome22.lambda.faction.Faction;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

public class CreateCommand implements BaseCommandAccessor, ICommand {
  @Override
  public void register(CommandManager manager) {
    manager.applySub(SubDefinition.of("create", this::executeCreate)
        .playerOnly(Placeholdable.of("player_only").get())
        .permission("lafactions.user.create")
        .fields(f ->
            f.add(CommandFieldRegistry.STRING, "name")
                .add(CommandFieldRegistry.STRING, "color"))
        .validate(ctx -> {
          if (FactionManager.getFaction(ctx.player()) != null) {
            ctx.send(Placeholdable.of("create.in_faction").get());
            return false;
          }

          // Colors are checked only when allow-colors is on; otherwise the color argument is
          // ignored and executeCreate uses &f.
          if (Configuration.of("allow-colors").asBoolean()) {
            List<String> blacklist = Configuration.of("blocked-colors").asStringList();

            String color = ctx.field("color");
            // A blacklist entry "hex" bans every color that starts with &#. With it listed,
            // "&#ff0000" fails, while "&a" passes unless "&a" is listed itself.
            if (color == null || blacklist.contains(color) || (blacklist.contains("hex") && color.startsWith("&#"))) {
              ctx.send(Placeholdable.of("create.invalid_color").get());
              return false;
            }
          }

          // The name is measured against name-length: with a limit of 10, a 12-character name is
          // rejected.
          if (ctx.field("name") == null || ((String) ctx.field("name")).length() > Configuration.of("name-length").asInt()) {
            ctx.send(Placeholdable.of("create.invalid_name").get());
            return false;
          }

          // The taken check looks up the name's id, as JoinCommand does: "RED" is taken by "Red".
          if (FactionManager.getFaction(((String) ctx.field("name")).toLowerCase().replace(" ", "-")) != null) {
            ctx.send(Placeholdable.of("create.name_taken").get());
            return false;
          }

          return true;
        })
        .withTab(ctx -> {
          // Suggestions appear only while the color field is being completed and colors are
          // enabled.
          if ("color".equals(ctx.thisField()) && Configuration.of("allow-colors").asBoolean()) {
            // The fixed code list is filtered against blocked-colors, so listing &k there removes
            // it from the suggestions.
            return Stream.of(
                    "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7", "&8", "&9", "&f", "&d", "&e", "&b", "&a", "&c", "&l", "&k", "&m", "&n", "&o", "&r")
                .filter(s -> !Configuration.of("blocked-colors").asStringList().contains(s))
                .toList();
          }

          return List.of();
        }), get(manager));
  }

  public void executeCreate(final CommandContext ctx) {
    // With colors disabled the faction gets &f whatever color was typed, and the sender's UUID is
    // passed as the third argument.
    Faction faction = new Faction(ctx.field("name"),
        Configuration.of("allow-colors").asBoolean() ? ctx.field("color") : "&f", ctx.player().getUniqueId());
    FactionManager.get().registerNewFaction(faction);

    // %faction% takes the faction's tag and %faction_raw% takes its plain name.
    ctx.send(Placeholdable.of("create.success").at("%faction%", faction.getTag()).at("%faction_raw%", faction.getName()).get());
  }
}
