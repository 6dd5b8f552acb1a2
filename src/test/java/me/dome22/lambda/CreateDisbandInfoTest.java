/*
 * Shares one server, started with only an op, across four tests. Each test joins its own players
 * and uses its own faction names, so earlier tests leave nothing in its way. Together they check
 * the help text, each refusal of /f create, disband's confirmation code and the clean-up after it,
 * and /f info looked up by own faction, faction name or member name.
 */
package me.dome22.lambda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Help, create, disband and info, with create's refusals. */
class CreateDisbandInfoTest {
    static TestServer s;

    @BeforeAll
    static void start() {
        s = new TestServer("CreateDisbandInfo").start();
        s.run("join Op op");
    }

    @AfterAll
    static void stop() {
        s.stop();
    }

    @Test
    void helpListsTheCommands() {
        assertEquals("Factions commands:", s.said("Op", "Op /f").getFirst());
        // The full help is expected to be 14 lines, heading included.
        assertEquals(14, s.said("Op", "Op /f help").size());
        assertEquals(List.of("Factions admin commands:", "/fadmin reload - Reload the configuration."), s.said("Op", "Op /fadmin"));
    }

    @Test
    void createMakesTheFactionAndRefusesWhatItMayNot() {
        s.run("join Ann", "join Ben");
        assertEquals("[Factions] Only players can use this command.", s.reply("console", "console /f create Red &c"));
        // &k is a formatting code, not a colour. A hex colour and a missing colour get the same
        // refusal.
        assertEquals("[Factions] That color is not allowed.", s.reply("Ann", "Ann /f create Red &k"));
        assertEquals("[Factions] That color is not allowed.", s.reply("Ann", "Ann /f create Red &#ff0000"));
        assertEquals("[Factions] That color is not allowed.", s.reply("Ann", "Ann /f create Red"));
        // Seventeen_letters has 17 characters, one more than the 16 of Sixteen_letters_, which is
        // accepted below.
        assertEquals("[Factions] Invalid or too long faction name.", s.reply("Ann", "Ann /f create Seventeen_letters &c"));

        assertEquals("[Factions] Created faction Sixteen_letters_.", s.reply("Ann", "Ann /f create Sixteen_letters_ &c"));
        // The file is named by the faction's lowercase id.
        assertTrue(s.file("plugins/LaFactions/factions/sixteen_letters_.yml").isFile());
        assertEquals("[Factions] You are already in a faction.", s.reply("Ann", "Ann /f create Other &c"));

        // The name is taken by its id, whatever its case.
        assertEquals("[Factions] That faction name is taken.", s.reply("Ben", "Ben /f create SIXTEEN_LETTERS_ &c"));
        // Ann is the president and alone in the faction, so the members line has nothing after it.
        assertEquals("Members: ", s.said("Ann", "Ann /f info").get(3));
    }

    @Test
    void disbandAsksForTheCodeAndPurgesTheInvites() {
        s.run("join Dan", "Dan /f create Dusk &5", "join Eve", "join Fay", "Dan /f invite Eve", "Dan /f invite Fay", "Fay /f join Dusk");
        assertEquals("[Factions] Only the President can disband the faction.", s.reply("Fay", "Fay /f disband"));

        String prompt = s.reply("Dan", "Dan /f disband");
        // This pulls out the code, a dash followed by seven lowercase letters or digits between
        // spaces. If nothing matches, the whole prompt stays and the next assert fails.
        String code = prompt.replaceAll(".* (-[a-z0-9]{7}) .*", "$1");
        assertEquals("[Factions] Run the command again with " + code + " to confirm.", prompt);
        // A wrong code clears the pending one, so the right one then only starts over.
        assertEquals("", s.reply("Dan", "Dan /f disband -wrong00"));
        // Sending the first code now only prompts again, so the fresh code is taken from that
        // reply.
        code = s.reply("Dan", "Dan /f disband " + code).replaceAll(".* (-[a-z0-9]{7}) .*", "$1");
        // Fay, the one remaining member, receives the system message about the disband.
        assertEquals(List.of("[FC] System: Dan disbanded the faction."), s.said("Fay", "Dan /f disband " + code));
        assertFalse(s.file("plugins/LaFactions/factions/dusk.yml").exists());
        assertEquals("[Factions] You are not in a faction. Use /f info <faction>.", s.reply("Fay", "Fay /f info"));
        // Every stored invites row must be empty afterwards, so Eve's unused invite to Dusk is
        // gone as well.
        assertTrue(s.userRows().stream().filter(row -> row.contains("lafactions:invites")).allMatch(row -> row.endsWith(" []")));
    }

    @Test
    void infoShowsOwnNamedOrAPlayersFaction() {
        s.run("join Gus", "Gus /f create Green &a", "join Hal", "Gus /f invite Hal", "Hal /f join Green", "quit Hal");
        List<String> info = List.of("---------- Green ----------", "Name: Green", "President: Gus", "Members: (Member) Hal");
        assertEquals(info, s.said("Gus", "Gus /f info"));
        assertEquals(info, s.said("Op", "Op /f info Green"));
        // Lookup by player name ignores case, and it works while Hal is offline.
        assertEquals(info, s.said("Op", "Op /f info hal"));
        assertEquals("[Factions] No faction or player by that name.", s.reply("Op", "Op /f info Nobody"));
        // Op exists but has no faction, which gives the same message as an unknown name.
        assertEquals("[Factions] No faction or player by that name.", s.reply("Gus", "Gus /f info Op"));
    }
}
