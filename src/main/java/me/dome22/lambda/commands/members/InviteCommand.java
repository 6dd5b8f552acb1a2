/*
 * Registers the "invite" subcommand, which lets a faction member put a pending invite on another
 * player's stored invite list. The validate block runs its checks in order and stops at the first
 * failure, sending a configured message and returning false. The checks are: sender has a faction,
 * sender's rank is allowed to invite, target resolves, target is not the sender, target has no
 * faction, faction is below the member cap, and no invite from this faction already exists.
 * executeInvite then appends a serialized FactionInvite to the target's user property and notifies
 * both players.
 */
package me.dome22.lambda.commands.members;

import java.util.List;

import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.LambdaAPI;
import me.dome22.lambda.api.command.CommandManager;
import me.dome22.lambda.api.command.fields.CommandFieldRegistry;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;
import me.dome22.lambda.api.command.xcommand.SubDefinition;
import me.dome22.lambda.commands.BaseCommandAccessor;
import me.dome22.lambda.faction.Faction;
import me.dome22.lambda.faction.FactionInvite;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

import org.bukkit.OfflinePlayer;

public class InviteCommand implements BaseCommandAccessor, ICommand {

    @Override
    public void register(CommandManager manager) {
        manager.applySub(SubDefinition.of("invite", this::executeInvite)
                .playerOnly(Placeholdable.of("player_only").get())
                .permission("lafactions.user.invite")
                .fields(f -> f.add(CommandFieldRegistry.OFFLINE_PLAYER, "target"))
                .validate(ctx -> {
                    Faction faction = FactionManager.getFaction(ctx.player());
                    if(faction == null){
                        ctx.send(Placeholdable.of("faction_required").get());
                        return false;
                    }

                    // check for rank required
                    if(faction.getRank(ctx.player()) > Configuration.of("rank-permissions.invite").asInt()){
                        ctx.send(Placeholdable.of("invite.no_permission").get());
                        return false;
                    }

                    OfflinePlayer target = ctx.field("target");
                    if(target == null) {
                        ctx.send(Placeholdable.of("invite.invalid_target")
                                .at("%argument%", ctx.fieldRaw(0))
                                .get());
                        return false;
                    }

                    // Compares UUIDs rather than player objects, because the field yields an
                    // OfflinePlayer while ctx.player() is the online sender.
                    if(target.getUniqueId().equals(ctx.player().getUniqueId())) {
                        ctx.send(Placeholdable.of("invite.self_invite").get());
                        return false;
                    }

                    if(FactionManager.getFaction(target) != null) {
                        ctx.send(Placeholdable.of("invite.player_in_another_faction").get());
                        return false;
                    }

                    // Only current members are counted, not pending invites; with member-cap 10
                    // and 10 members, 10 <= 10 refuses the invite.
                    if(Configuration.of("member-cap").asInt() <= faction.getMembers().size()) {
                        ctx.send(Placeholdable.of("invite.faction_full")
                                .at("%player%", target.getName())
                                .get());
                        return false;
                    }

                    // Invites are kept as serialized strings, so each one is deserialized and
                    // matched by faction; a player may hold invites from several factions but only
                    // one from each.
                    if(LambdaAPI.getUser(target.getUniqueId()).<List<String>>get(LaFactions.PROPERTY_INVITES)
                            .stream()
                            .map(FactionInvite::deserialize)
                            .anyMatch(inv -> inv.getFaction().equals(faction))) {
                        ctx.send(Placeholdable.of("invite.already_invited")
                                .at("%player%", target.getName())
                                .get());
                        return false;
                    }
                    return true;
                }), get(manager));

    }

    /**
     * Reads target and faction without null checks, so it assumes the validate block's checks have
     * passed.
     */
    public void executeInvite(CommandContext ctx) {
        OfflinePlayer target = ctx.field("target");
        Faction faction = FactionManager.getFaction(ctx.player());
        // Writes to the target's stored user data, so an offline player still receives the invite.
        LambdaAPI.getUser(target.getUniqueId()).<List<String>>update(LaFactions.PROPERTY_INVITES, invites -> {
            invites.add(new FactionInvite(faction, ctx.player()).serialize());
        });

        ctx.send(Placeholdable.of("invite.success")
                .at("%player%", target.getName())
                .get());

        // Only players currently online get a chat notice; others find the invite in their stored
        // list.
        if(target.isOnline() && target.getPlayer() != null) {
            target.getPlayer().sendMessage(Placeholdable.of("invite.target")
                    .at("%sender%", ctx.player().getName())
                    .at("%faction%", faction.getTag())
                    .at("%faction_raw%", faction.getName())
                    .get());
        }
    }
}
