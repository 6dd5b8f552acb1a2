/*
 * Registers a "promote" subcommand that raises a faction member one rank step toward 0
 * (President), mirroring demote. Validation sends a message and returns false on the first failed
 * check. After that, executePromote lowers the target's rank number, has the faction save it and
 * announces the new rank.
 */
package me.dome22.lambda.commands.rank;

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

public class PromoteCommand implements BaseCommandAccessor, ICommand
{


    @Override
    public void register(CommandManager manager)
    {
        manager.applySub(
                SubDefinition.of("promote", this::executePromote)
                    .playerOnly( Placeholdable.of("player_only").get() )
                    .permission( "lafactions.user.promote" )
                    .fields(f -> f.add(CommandFieldRegistry.OFFLINE_PLAYER, "target"))
                    .validate(ctx ->
                    {
                        final Faction faction = FactionManager.getFaction(ctx.player());

                        if(faction == null)
                        {
                            ctx.send(Placeholdable.of("faction_required").get());
                            return false;
                        }

                        if(ctx.field("target") == null)
                        {
                            ctx.send(Placeholdable.of("promote.invalid_target").get());
                            return false;
                        }

                        UUID uuid = ((OfflinePlayer)ctx.field("target")).getUniqueId();

                        // Target must be in the player's faction
                        if(!faction.isMember(uuid))
                        {
                            ctx.send(Placeholdable.of("promote.invalid_target").get());
                            return false;
                        }

                        // Player must have high enough rank to promote.
                        if(ctx.player().getUniqueId().equals(uuid)
                                || uuid.equals(faction.getOwner())
                                || faction.getRank(ctx.player())
                                        > Configuration.of("rank-permissions.promote_demote").asInt()
                                || faction.getRank(uuid) - 1 < faction.getRank(ctx.player()))
                        {
                            // The last condition keeps the promoted rank at or below the sender's.
                            // A sender at 1 may lift a Senior (2) to 1, since 2 - 1 = 1 is not
                            // below 1, but may not lift a Vice President (1), since 0 < 1. A
                            // self-target, an owner target and a sender above the configured
                            // threshold also land here.
                            ctx.send(Placeholdable.of("promote.no_permission").get());
                            return false;
                        }


                        /* Need Transfer checks */
                        if(faction.getRank(ctx.player()) == 0)
                        {
                            if(faction.getRank(uuid) - 1 == 0)
                            {
                                ctx.send(Placeholdable.of("promote.need_transfer")
                                        .at("%username%", Bukkit.getOfflinePlayer(uuid).getName())
                                        .get()
                                );
                                return false;
                            }
                        }

                        return true;
                    })
        , get(manager));
    }

    /**
     * Runs only after validation passed, so the faction and the "target" field are present.
     */
    @SuppressWarnings("DataFlowIssue")
    public void executePromote(CommandContext ctx)
    {
        final Faction faction = FactionManager.getFaction(ctx.player());
        final UUID uuid = ((OfflinePlayer)ctx.field("target")).getUniqueId();

        faction.promote(uuid);
        // The rank is read after promote, so the message names the new rank; for example, a Member
        // (3) is announced as "Senior".
        faction.systemSend(
                Placeholdable.of("promote.success")
                        .at("%username%", ((OfflinePlayer)ctx.field("target")).getName())
                        .at("%rank%", Faction.rankToString(faction.getRank(uuid)))
                        .get()
        );
    }
}
