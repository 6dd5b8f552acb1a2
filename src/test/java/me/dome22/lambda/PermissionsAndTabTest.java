/*
 * Starts one server shared by both tests and checks, through players driven by console lines,
 * which command roots each player receives on join. It checks that the default user wildcard opens
 * every /f subcommand while /fadmin needs the admin wildcard, and what tab completion offers for
 * each subcommand and argument. Players and factions made in one test remain for the other, so
 * each test uses its own names.
 */
package me.dome22.lambda;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The command list and wildcard permissions, and tab completion. */
class PermissionsAndTabTest {
    static TestServer s;

    @BeforeAll
    static void start() {
        s = new TestServer("PermissionsAndTab").start();
    }

    @AfterAll
    static void stop() {
        s.stop();
    }

    /**
     * Sends a "tab <name> <line>" console line, cuts the "tab: " prefix and splits the rest on ",
     * " into a set. The -1 limit keeps empty pieces, so a reply with no suggestions becomes a set
     * holding one empty string, as the /fadmin check for Ada expects.
     */
    private static Set<String> tab(String name, String line) {
        return Set.of(s.reply(name, "tab " + name + " " + line).substring("tab: ".length()).split(", ", -1));
    }

    @Test
    void theWildcardsGrantTheirNodesAndTheClientGetsOnlyHeldRoots() {
        // Without op, Bo receives only the user roots. The trailing op on the next join gives Op
        // the admin roots as well.
        assertEquals("commands: f, fc, lafactions", s.reply("Bo", "join Bo"));
        assertEquals("commands: f, fadmin, fc, lafactions, lafactionsadmin", s.reply("Op", "join Op op"));

        // lafactions.user.* is held by default and grants every player node.
        for (String sub : List.of("pvp", "leave", "kick Op", "promote Op", "demote Op", "transfer Op", "invite Op", "chat hi", "disband"))
            assertEquals("[Factions] You are not in a faction.", s.reply("Bo", "Bo /f " + sub), sub);
        // /f info with no name differs from the other subcommands: its message also points to the
        // form that takes a faction name.
        assertEquals("[Factions] You are not in a faction. Use /f info <faction>.", s.reply("Bo", "Bo /f info"));
        assertEquals("[Factions] That faction does not exist.", s.reply("Bo", "Bo /f join Nowhere"));
        // /f invites opens a menu instead of replying with text, so only the first line Bo is sent
        // is compared.
        assertEquals("opened: Faction Invites", s.said("Bo", "Bo /f invites").getFirst());
        assertEquals("You do not have permission to run this command!", s.reply("Bo", "Bo /fadmin reload"));
        // After the admin wildcard is granted, joining again shows the admin roots in Bo's list,
        // and reload then runs.
        s.run("perm Bo lafactions.admin.*");
        assertEquals("commands: f, fadmin, fc, lafactions, lafactionsadmin", s.reply("Bo", "join Bo"));
        // The elapsed time changes from run to run, so the " N ms." part is removed before
        // comparing.
        assertEquals("[Factions] Reloaded in", s.reply("Bo", "Bo /fadmin reload").replaceAll(" \\d+ ms\\.", ""));
    }

    @Test
    void completionOffersWhatEachFieldTakes() {
        // Ada owns Ash and Cy has joined it, while Di holds only an invite, so Di has no faction
        // when completing.
        s.run("join Root op", "join Ada", "Ada /f create Ash &7", "join Cy", "Ada /f invite Cy", "Cy /f join Ash", "join Di", "Ada /f invite Di");
        assertEquals(Set.of("help", "create", "disband", "info", "invite", "invites", "join", "kick", "leave", "promote", "demote",
                "transfer", "chat", "pvp"), tab("Ada", "/f "));
        assertEquals(Set.of("info", "invite", "invites"), tab("Ada", "/f in"));
        // Ada lacks the admin node, so /fadmin offers nothing, which the helper turns into the set
        // holding the empty string.
        assertEquals(Set.of(""), tab("Ada", "/fadmin "));
        assertEquals(Set.of("reload"), tab("Root", "/fadmin "));
        // The colour argument of create offers sixteen & codes, whatever name comes before it.
        assertEquals(Set.of("&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7", "&8", "&9", "&f", "&d", "&e", "&b", "&a", "&c"),
                tab("Di", "/f create Blue "));
        assertEquals(Set.of("Ash"), tab("Di", "/f info "));
        // Kick and demote offer the members of the sender's faction, the sender included. Di, who
        // holds only an invite, is not offered.
        assertEquals(Set.of("Ada", "Cy"), tab("Ada", "/f kick "));
        // The typed prefix filters the candidates, so for Di the "A" leaves only Ada.
        assertEquals(Set.of("Ada"), tab("Di", "/f kick A"));
        assertEquals(Set.of("Ada", "Cy"), tab("Ada", "/f demote "));
        assertEquals(Set.of("Ash"), tab("Di", "/f join "));
    }
}
