/*
 * Registers a "demote" subcommand that lowers a fellow faction member by one rank step. Rank
 * numbers run from 0 (President) to 3 (Member), so a larger number means a lower rank. The
 * validate callback sends a message and returns false on the first failed check, and only after it
 * returns true does executeDemote change the rank and announce it. Tab completion for the single
 * "target" field offers the names of the sender's faction members.
 */
package me.dome22.lambda.commands.rank;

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

public class DemoteCommand
implements BaseCommandAccessor, ICommand
{

    @Override
    public void register(CommandManager manager)
    {
        manager.applySub(
                SubDefinition.of("demote", this::executeDemote)
                    .playerOnly( Placeholdable.of("player_only").get() )
                    .permission( "lafactions.user.demote" )
                    .fields(f -> f.add(CommandFieldRegistry.OFFLINE_PLAYER, "target"))
                    .validate(ctx ->
                    {
                        // Every later check depends on this lookup, so a sender without a faction
                        // stops here before the target is looked at.
                        final Faction faction = FactionManager.getFaction(ctx.player());

                        if(faction == null)
                        {
                            ctx.send(Placeholdable.of("faction_required").get());
                            return false;
                        }

                        // A null field gets the same invalid_target message as a non-member, and
                        // the cast below needs it non-null.
                        if(ctx.field("target") == null)
                        {
                            ctx.send(Placeholdable.of("demote.invalid_target").get());
                            return false;
                        }

                        UUID uuid = ((OfflinePlayer)ctx.field("target")).getUniqueId();

                        // Target must be in the player's faction
                        if(!faction.isMember(uuid))
                        {
                            ctx.send(Placeholdable.of("demote.invalid_target").get());
                            return false;
                        }

                        // Player must have high enough rank to demote.
                        if(ctx.player().getUniqueId().equals(uuid)
                            || uuid.equals(faction.getOwner())
                            || faction.getRank(ctx.player())
                              > Configuration.of("rank-permissions.promote_demote").asInt()
                            || faction.getRank(ctx.player()) >= faction.getRank(uuid))
                        {
                            // Reached for a self-target, an owner target, a sender whose rank
                            // number is above the configured "rank-permissions.promote_demote"
                            // threshold, or a target of the same or a higher rank than the sender.
                            ctx.send(Placeholdable.of("demote.no_permission").get());
                            return false;
                        }

                        // Reached only when the sender strictly outranks the target. A target
                        // already at 3 cannot go lower, because demote clamps to 3, so the sender
                        // is told to kick instead. A Senior (2) passes, since 2 + 1 = 3 is not
                        // above 3.
                        if(faction.getRank(uuid) + 1 > 3)
                        {
                            ctx.send(Placeholdable.of("demote.need_kick")
                                    .at("%username%", Bukkit.getOfflinePlayer(uuid).getName())
                                    .get());

                            return false;
                        }

                        return true;
                    })
                    .withTab(ctx ->
                    {
                        final Faction faction = FactionManager.getFaction(ctx.player());

                        // Completions are given only for the "target" argument and only to a
                        // faction member. The list holds every member, including the sender and
                        // the owner, though validation later rejects both of them.
                        if("target".equals(ctx.thisField()) && faction != null)
                        {
                            return faction
                                    .getMembers()
                                    .stream()
                                    .map(Bukkit::getOfflinePlayer)
                                    .map(OfflinePlayer::getName)
                                    .toList();
                        }

                        return List.of();
                    })
        , get(manager));
    }

    /**
     * Runs only after validation passed, so the faction and the "target" field are present.
     */
    @SuppressWarnings("DataFlowIssue")
    public void executeDemote(CommandContext ctx)
    {
        // The faction is fetched again rather than carried over from validation, and the cast
        // repeats the one the validator already checked.
        final Faction faction = FactionManager.getFaction(ctx.player());
        final UUID uuid = ((OfflinePlayer)ctx.field("target")).getUniqueId();

        faction.demote(uuid);
        // The rank is read after demote has saved the change, so the message names the new rank.
        // For example, a Senior (2) becomes rank 3 and is announced as "Member" to every online
        // member.
        faction.systemSend(
                Placeholdable.of("demote.success")
                        .at("%username%", ((OfflinePlayer)ctx.field("target")).getName())
                        .at("%rank%", Faction.rankToString(faction.getRank(uuid)))
                        .get()
        );
    }
}
