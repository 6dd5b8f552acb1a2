/*
 * Registers the "kick" subcommand, which removes a member from the sender's faction. Validation
 * needs the sender to be in a faction and the target to be a member. The sender must not target
 * themself, their rank must be within the configured kick limit, and the target's rank number must
 * not be lower than the sender's. Tab completion offers the names of the sender's faction members.
 * executeKick removes the target, announces it to the faction and tells the target if online.
 */
package me.dome22.lambda.commands.members;

import java.util.List;
import java.util.UUID;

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

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class KickCommand implements BaseCommandAccessor, ICommand {

    @Override
    public void register(CommandManager manager) {
        manager.applySub(SubDefinition.of("kick", this::executeKick)
                .playerOnly(Placeholdable.of("player_only").get())
                .permission("lafactions.user.kick")
                .fields(f -> f.add(CommandFieldRegistry.OFFLINE_PLAYER, "target"))
                .validate(ctx -> {
                    Faction faction = FactionManager.getFaction(ctx.player());
                    if(faction == null){
                        ctx.send(Placeholdable.of("faction_required").get());
                        return false;
                    }

                    // A target that cannot be resolved and one outside the faction get the same
                    // "kick.invalid_target" message.
                    if(ctx.field("target") == null) {
                        ctx.send(Placeholdable.of("kick.invalid_target").get());
                        return false;
                    }

                    UUID uuid = ((OfflinePlayer) ctx.field("target")).getUniqueId();
                    if(!faction.isMember(uuid)) {
                        ctx.send(Placeholdable.of("kick.invalid_target").get());
                        return false;
                    }

                    // Any one condition refuses: kicking oneself, a rank number above
                    // "rank-permissions.kick", or a rank number above the target's. A sender at
                    // rank 1 may kick ranks 1 and up, but not rank 0.
                    if(ctx.player().getUniqueId().equals(uuid) || faction.getRank(ctx.player()) > Configuration.of("rank-permissions.kick").asInt()
                        || faction.getRank(ctx.player()) > faction.getRank(uuid)) {
                        ctx.send(Placeholdable.of("kick.no_permission").get());
                        return false;
                    }
                    return true;
                }).withTab(ctx -> {
                    // Completes target names from every member of the sender's faction, if any.
                    Faction faction = FactionManager.getFaction(ctx.player());
                    if("target".equals(ctx.thisField()) && faction != null) {
                        // Member UUIDs are resolved through Bukkit's offline player lookup so
                        // absent members are still suggested by name.
                        return faction.getMembers().stream()
                                .map(Bukkit::getOfflinePlayer)
                                .map(OfflinePlayer::getName)
                                .toList();
                    }
                    return List.of();
                }), get(manager));
    }

    /**
     * Fetches faction and target without null checks and depends on the validate block having
     * passed.
     */
    public void executeKick(CommandContext ctx) {
        Faction faction = FactionManager.getFaction(ctx.player());
        OfflinePlayer offline = ctx.field("target");
        faction.kick(offline.getUniqueId());

        faction.systemSend(Placeholdable.of("kick.success").at("%username%", offline.getName()).get());
        // Kicked players who are offline get no direct notice; the faction announcement is the
        // only record sent.
        if(offline.isOnline()) {
            offline.getPlayer().sendMessage(Placeholdable.of("kick.target")
                    .at("%faction%", faction.getTag())
                    .at("%faction_raw%", faction.getName())
                    .get());
        }
    }
}
