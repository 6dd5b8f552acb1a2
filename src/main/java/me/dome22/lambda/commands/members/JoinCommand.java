/*
 * Registers the "join" subcommand, which lets a player without a faction accept a pending invite.
 * The typed faction text is normalized to an id by lowercasing and turning spaces into dashes, and
 * that id must match an existing faction and one of the player's stored invites. Tab completion
 * suggests the names of factions found in those invites. executeJoin finds the matching invite
 * again, clears every stored invite and adds the player as a faction member.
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
import me.dome22.lambda.api.user.LambdaUser;
import me.dome22.lambda.api.util.LogUtil;
import me.dome22.lambda.commands.BaseCommandAccessor;
import me.dome22.lambda.faction.Faction;
import me.dome22.lambda.faction.FactionInvite;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

public class JoinCommand implements BaseCommandAccessor, ICommand {

    @Override
    public void register(CommandManager manager) {
        manager.applySub(SubDefinition.of("join", this::executeJoin)
                .playerOnly(Placeholdable.of("player_only").get())
                .permission("lafactions.user.join")
                .fields(f -> f.add(CommandFieldRegistry.EXTENDED_STRING, "faction"))
                .validate(ctx -> {
                    // Players already in a faction are refused before any invite lookup.
                    if(FactionManager.getFaction(ctx.player()) != null) {
                        ctx.send(Placeholdable.of("join.in_faction").get());
                        return false;
                    }
                    String factionRaw = ctx.field("faction");
                    LambdaUser user = LambdaAPI.getUser(ctx.player().getUniqueId());
                    // A missing user record stops the command and logs an error; the player
                    // receives no message.
                    if(user == null){
                        LogUtil.error(this, "Something went wrong, user shouldn't be null. (please contact the developer)");
                        return false;
                    }

                    // The faction text becomes an id by lowercasing and replacing spaces, so "Red
                    // Dragons" is looked up as "red-dragons".
                    if(factionRaw == null || FactionManager.getFaction(factionRaw.toLowerCase().replace(" ", "-")) == null) {
                        ctx.send(Placeholdable.of("join.invalid_faction").get());
                        return false;
                    }

                    String factionId = factionRaw.toLowerCase().replace(" ", "-");
                    // Matches invites by faction id, while the refusal message repeats the text
                    // exactly as typed.
                    if(user.<List<String>>get(LaFactions.PROPERTY_INVITES)
                            .stream().map(FactionInvite::deserialize)
                            .noneMatch(inv -> inv.getFaction().getId().equals(factionId))) {
                        ctx.send(Placeholdable.of("join.missing_invite").at("%faction%", factionRaw).get());
                        return false;
                    }
                    Faction faction = FactionManager.getFaction(factionId);
                    // Same cap rule as invites: with member-cap 10 and 10 members the join is
                    // refused.
                    if(Configuration.of("member-cap").asInt() <= faction.getMembers().size()) {
                        ctx.send(Placeholdable.of("join.faction_full")
                                .at("%faction%", faction.getTag())
                                .at("%faction_raw%", faction.getName())
                                .get());
                        return false;
                    }
                    return true;

                }).withTab(ctx -> {
                    // Only the "faction" field gets suggestions, built from the faction names in
                    // the sender's stored invites.
                    if("faction".equals(ctx.thisField())) {
                        return LambdaAPI.getUser(ctx.player().getUniqueId()).<List<String>>get(LaFactions.PROPERTY_INVITES).stream()
                                .map(FactionInvite::deserialize).map(FactionInvite::getFaction).map(Faction::getName).toList();
                    }
                    return List.of();
                }), get(manager));
    }

    public void executeJoin(CommandContext ctx) {
        LambdaUser user = LambdaAPI.getUser(ctx.player().getUniqueId());
        // Repeats the id normalization used in validation; the unchecked Optional get() relies on
        // validation having found a matching invite.
        Faction faction = user.<List<String>>get(LaFactions.PROPERTY_INVITES).stream().map(FactionInvite::deserialize)
                .filter(inv -> inv.getFaction().getId().equals(((String) ctx.field("faction")).toLowerCase().replace(" ", "-")))
                .findFirst().get().getFaction();

        // Clears all pending invites, not just the accepted one, so other factions' invites are
        // dropped on joining.
        user.<List<String>>update(LaFactions.PROPERTY_INVITES, invites -> {
            invites.clear();
        });

        faction.member(ctx.player().getUniqueId());
        faction.systemSend(Placeholdable.of("join.success").at("%username%", ctx.player().getName()).get());
    }
}
