/*
 * Registers a "transfer" subcommand that hands faction ownership to another member, paired with a
 * confirmation message and the "transfer-confirmation" setting. Validation allows only the current
 * owner to transfer, and only to a member of the same faction other than themselves.
 * executeTransfer then swaps the ranks and tells the faction.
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

import org.bukkit.OfflinePlayer;

public class TransferCommand
implements BaseCommandAccessor, ICommand
{
    @Override
    public void register(CommandManager manager)
    {
        manager.applySub(
                SubDefinition.of("transfer", this::executeTransfer)
                        .playerOnly( Placeholdable.of("player_only").get() )
                        .confirmation( Placeholdable.of("confirmation").get(),
                                Configuration.of("transfer-confirmation").asBoolean() )
                        .permission( "lafactions.user.transfer" )
                        .fields(f -> f.add(CommandFieldRegistry.OFFLINE_PLAYER, "target"))
                        .validate(ctx ->
                        {
                            final Faction faction = FactionManager.getFaction(ctx.player());

                            if(faction == null)
                            {
                                ctx.send(Placeholdable.of("faction_required").get());
                                return false;
                            }

                            // The rank and the stored owner must both agree. This check runs
                            // before the target checks, so a non-owner gets transfer.owner
                            // whatever target they name.
                            if(faction.getRank(ctx.player()) != 0
                                    || !faction.getOwner().equals(ctx.player().getUniqueId()))
                            {
                                ctx.send(Placeholdable.of("transfer.owner").get());
                                return false;
                            }

                            if(ctx.field("target") == null)
                            {
                                ctx.send(Placeholdable.of("transfer.invalid_target").get());
                                return false;
                            }

                            UUID uuid = ((OfflinePlayer)ctx.field("target")).getUniqueId();

                            // Target must be in the player's faction
                            if(!faction.isMember(uuid))
                            {
                                ctx.send(Placeholdable.of("transfer.invalid_target").get());
                                return false;
                            }

                            // Player cannot transfer to themselves.
                            if(ctx.player().getUniqueId().equals(uuid))
                            {
                                // The owner is also a member, so without this check the owner
                                // could name themselves and pass isMember.
                                ctx.send(Placeholdable.of("transfer.self_transfer").get());
                                return false;
                            }

                            return true;
                        })
                , get(manager));
    }

    /**
     * Runs only after validation passed, so the faction and the "target" field are present.
     */
    @SuppressWarnings("DataFlowIssue")
    public void executeTransfer(CommandContext ctx)
    {
        final Faction faction = FactionManager.getFaction(ctx.player());

        // Faction.transfer first demotes the old owner from 0 to 1 (Vice President). It then sets
        // the target to 0 and records it as owner, so the target's previous rank is overwritten.
        faction.transfer(((OfflinePlayer)ctx.field("target")).getUniqueId());
        faction.systemSend(
                Placeholdable.of("transfer.success")
                        .at("%username%", ((OfflinePlayer)ctx.field("target")).getName())
                        .get()
        );
    }
}
