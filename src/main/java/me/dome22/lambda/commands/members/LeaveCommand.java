/*
 * Registers the "leave" subcommand for a faction member who is neither rank 0 nor the owner.
 * executeLeave announces the departure and drops invites tied to the sender through
 * LambdaAPI.updateProperty. It then removes the sender with the same faction kick call used by the
 * kick command.
 */
package me.dome22.lambda.commands.members;

import java.util.List;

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
import me.dome22.lambda.util.Placeholdable;

public class LeaveCommand implements BaseCommandAccessor, ICommand {

    @Override
    public void register(CommandManager manager) {
        manager.applySub(SubDefinition.of("leave", this::executeLeave)
                .playerOnly(Placeholdable.of("player_only").get())
                .permission("lafactions.user.leave")
                .validate(ctx -> {
                    Faction faction = FactionManager.getFaction(ctx.player());
                    if(faction == null) {
                        ctx.send(Placeholdable.of("faction_required").get());
                        return false;
                    }

                    // Rank 0 and the recorded owner are both refused, so ownership must be
                    // transferred before leaving.
                    if(faction.getRank(ctx.player()) == 0 || faction.getOwner().equals(ctx.player().getUniqueId())) {
                        ctx.send(Placeholdable.of("leave.need_transfer").get());
                        return false;
                    }
                    return true;
                }), get(manager));
    }

    public void executeLeave(CommandContext ctx) {
        Faction faction = FactionManager.getFaction(ctx.player());

        // The announcement is sent before the kick, while the leaver is still listed as a member.
        faction.systemSend(Placeholdable.of("leave.success").at("%username%", ctx.player().getName()).get());
        // Goes through LambdaAPI.updateProperty rather than one user's record, filtering invites
        // by their player; the lambda must return the list it changed.
        LambdaAPI.<List<String>>updateProperty(LaFactions.PROPERTY_INVITES, invites -> {
            invites.removeIf(str -> FactionInvite.deserialize(str).getPlayer() == ctx.player());
            return invites;
        });

        faction.kick(ctx.player().getUniqueId());
    }
}
