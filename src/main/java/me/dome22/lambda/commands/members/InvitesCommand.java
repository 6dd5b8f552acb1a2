/*
 * Registers the player-only "invites" subcommand, which takes no arguments and opens the
 * GuiInvites menu for the sender so they can see their pending faction invites.
 */
package me.dome22.lambda.commands.members;

import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.commands.BaseCommandAccessor;
import me.dome22.lambda.menu.GuiInvites;
import me.dome22.lambda.util.Placeholdable;

public class InvitesCommand implements BaseCommandAccessor, ICommand {

    @Override
    public void register(CommandManager manager) {
        manager.applySub(SubDefinition.of("invites", this::executeInvitesMenu)
                .permission("lafactions.user.invitesgui")
                .playerOnly(Placeholdable.of("player_only").get()), get(manager));
    }

    /**
     * Builds a fresh menu for the sending player on each call.
     */
    public void executeInvitesMenu(CommandContext ctx) {
        new GuiInvites(ctx.player()).open();
    }
}
