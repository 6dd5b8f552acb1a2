/*
 * Runs a shared server and checks which promote, demote and kick commands succeed between the
 * ranks Member, Senior, Vice President and President. It also checks that transfer needs a
 * confirmation code printed by a first call. A player named Out joins at start and never joins a
 * faction, so it serves as a target outside the sender's faction. Rank changes are read from the
 * faction-chat notice that the target receives.
 */
package me.dome22.lambda;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Promote, demote and transfer, with the rank rules of promote, demote and kick. */
class RanksTest {
    static TestServer s;

    @BeforeAll
    static void start() {
        s = new TestServer("Ranks").start();
        s.run("join Out");
    }

    @AfterAll
    static void stop() {
        s.stop();
    }

    /**
     * Strips the "[FC] System: " faction-chat prefix so that rank-change notices compare as plain
     * text. Other replies pass through unchanged.
     */
    private static String system(String receiver, String line) {
        return s.reply(receiver, line).replace("[FC] System: ", "");
    }

    @Test
    void promoteAndDemoteFollowTheRankRules() {
        s.run("join Pia", "Pia /f create Plum &5");
        // Each of Vic, Sam and Mo joins the server, is invited by Pia and joins Plum, so all three
        // start as Members.
        for (String name : List.of("Vic", "Sam", "Mo")) s.run("join " + name, "Pia /f invite " + name, name + " /f join Plum");
        // Two promotes take Vic from Member to Senior and then to Vice President. One promote
        // takes Sam to Senior, which leaves Mo a Member.
        s.run("Pia /f promote Vic", "Pia /f promote Vic", "Pia /f promote Sam");

        // A Member may not promote. A Vice President may promote neither the President nor
        // themself. The target must be in the sender's faction.
        assertEquals("[Factions] You cannot promote that player.", s.reply("Mo", "Mo /f promote Sam"));
        assertEquals("[Factions] You cannot promote that player.", s.reply("Vic", "Vic /f promote Pia"));
        assertEquals("[Factions] You cannot promote that player.", s.reply("Vic", "Vic /f promote Vic"));
        assertEquals("[Factions] That player is not in your faction.", s.reply("Vic", "Vic /f promote Out"));
        // Promoting a Vice President would create a second President, so the reply points to
        // transfer instead.
        assertEquals("[Factions] Use /f transfer to make Vic President.", s.reply("Pia", "Pia /f promote Vic"));
        // Vic, a Vice President, raises Mo twice, to Senior and then to Vice President, but no
        // further. Each notice is read from what Mo receives.
        assertEquals("Mo was promoted to Senior.", system("Mo", "Vic /f promote Mo"));
        assertEquals("Mo was promoted to Vice President.", system("Mo", "Vic /f promote Mo"));
        assertEquals("[Factions] You cannot promote that player.", s.reply("Vic", "Vic /f promote Mo"));

        // Vic may demote neither Mo, now of equal rank, nor the President. A Senior may not demote
        // a Vice President.
        assertEquals("[Factions] You cannot demote that player.", s.reply("Vic", "Vic /f demote Mo"));
        assertEquals("[Factions] You cannot demote that player.", s.reply("Vic", "Vic /f demote Pia"));
        assertEquals("[Factions] You cannot demote that player.", s.reply("Sam", "Sam /f demote Mo"));
        // The President lowers Mo to Senior, and then Vic, ranked above Senior, lowers Mo to
        // Member. A third demote is refused because Member is the lowest rank.
        assertEquals("Mo was demoted to Senior.", system("Mo", "Pia /f demote Mo"));
        assertEquals("Mo was demoted to Member.", system("Mo", "Vic /f demote Mo"));
        assertEquals("[Factions] Mo is already a Member. Use /f kick instead.", s.reply("Pia", "Pia /f demote Mo"));
        // The fourth line of /f info lists the members below the President with their ranks, here
        // in the order Vice President, Senior, Member.
        assertEquals("Members: (Vice President) Vic, (Senior) Sam, (Member) Mo", s.said("Pia", "Pia /f info").get(3));

        // A Senior within the threshold still may not demote a Vice President.
        s.write("plugins/LaFactions/config.yml", "promote_demote: 1", "promote_demote: 2");
        // The edited config has no effect until this reload reads it again.
        s.run("console /fadmin reload");
        assertEquals("[Factions] You cannot demote that player.", s.reply("Sam", "Sam /f demote Vic"));

        // Kick is refused as well: with the threshold at 2 a Senior still cannot kick Mo, a
        // Member, and a Vice President cannot kick the President.
        assertEquals("[Factions] You cannot kick that player.", s.reply("Sam", "Sam /f kick Mo"));
        assertEquals("[Factions] You cannot kick that player.", s.reply("Vic", "Vic /f kick Pia"));
    }

    @Test
    void transferHandsOwnershipOverBehindTheCode() {
        s.run("join Quinn", "Quinn /f create Crown &6", "join Rae", "Quinn /f invite Rae", "Rae /f join Crown");
        assertEquals("[Factions] Only the President can transfer the faction.", s.reply("Rae", "Rae /f transfer Quinn"));
        assertEquals("[Factions] You already own this faction.", s.reply("Quinn", "Quinn /f transfer Quinn"));
        assertEquals("[Factions] That player is not in your faction.", s.reply("Quinn", "Quinn /f transfer Out"));

        // The first transfer replies with a code made of a dash and seven lowercase letters or
        // digits. The regex keeps only that token so it can be appended to the second transfer.
        String code = s.reply("Quinn", "Quinn /f transfer Rae").replaceAll(".* (-[a-z0-9]{7}) .*", "$1");
        assertEquals("Rae is now the President.", system("Rae", "Quinn /f transfer Rae " + code));
        // Lines three and four of /f info show Rae as the new President and Quinn kept on as Vice
        // President.
        assertEquals(List.of("President: Rae", "Members: (Vice President) Quinn"), s.said("Quinn", "Quinn /f info").subList(2, 4));
        // Rae, now President, cannot leave without first handing the faction on.
        assertEquals("[Factions] Transfer ownership before leaving.", s.reply("Rae", "Rae /f leave"));
    }
}
