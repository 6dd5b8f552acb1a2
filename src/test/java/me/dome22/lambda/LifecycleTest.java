/*
 * Each test starts and stops its own server, so nothing carries over between them. The tests cover
 * the files written on start and the commands registered. They check that stopping writes factions
 * back to disk and that messages work on a start(false) server. They also check that /fadmin
 * reload picks up edited configs and faction files. Finally, they check that factions and stored
 * user properties come back after a restart.
 */
package me.dome22.lambda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Start and stop, reload, and a restart. */
class LifecycleTest {

    @Test
    void enablingWritesTheConfigsAndRegistersEverythingStoppingWritesTheFactions() {
        TestServer s = new TestServer("Lifecycle").start();
        for (String file : List.of("LaFactions/messages.yml", "LaFactions/config.yml", "LaFactions/invites-menu.yml",
                "LambdaLib/config.yml", "LambdaLib/userdb.mv.db"))
            assertTrue(s.file("plugins/" + file).isFile(), file);

        // Op's join reply reports the commands the server has registered.
        assertEquals("commands: f, fadmin, fc, lafactions, lafactionsadmin", s.reply("Op", "join Op op"));
        s.run("Op /f create Red &c", "join Bob", "Op /f invite Bob", "Bob /f join Red");
        assertEquals(List.of("papi Op: &cRed"), s.run("papi Op %lafactions_tag%"));
        assertEquals(List.of("attack Op -> Bob: cancelled"), s.run("attack Op Bob"));

        // The file is deleted while the server runs, so its presence after stop shows that
        // stopping writes it again.
        assertTrue(s.file("plugins/LaFactions/factions/red.yml").delete());
        s.stop();
        assertTrue(s.file("plugins/LaFactions/factions/red.yml").isFile());
    }

    @Test
    void withoutPlaceholderApiMessagesStillFillTheirPlaceholders() {
        TestServer s = new TestServer("NoPlaceholderApi").start(false);
        s.run("join Ann");
        // Even on this start, the reply must show the faction name filled into the message.
        assertEquals("[Factions] Created faction Red.", s.reply("Ann", "Ann /f create Red &c"));
        s.stop();
    }

    @Test
    void reloadRereadsTheConfigsAndTheFactionsFromDisk() {
        TestServer s = new TestServer("Reload").start();
        s.run("join Op op", "Op /f create Red &c");
        // This edits a message, lowers name-length to 3 and renames Red on disk. The reload must
        // pick up all three.
        s.write("plugins/LaFactions/messages.yml", "Reloaded in", "Read again in");
        s.write("plugins/LaFactions/config.yml", "name-length: 16", "name-length: 3");
        s.write("plugins/LaFactions/factions/red.yml", "name: Red", "name: Rouge");

        // \d+ matches the elapsed milliseconds.
        assertTrue(s.reply("Op", "Op /fadmin reload").matches("\\[Factions] Read again in \\d+ ms\\."));
        assertEquals("Name: Rouge", s.said("Op", "Op /f info").get(1));
        s.run("join Cat");
        // Blue has 4 letters, one over the new limit of 3.
        assertEquals("[Factions] Invalid or too long faction name.", s.reply("Cat", "Cat /f create Blue &9"));
        s.stop();
    }

    @Test
    void factionsAndUserPropertiesSurviveARestart() throws IOException {
        TestServer s = new TestServer("Restart").start();
        s.run("join Alice", "Alice /f create Red &c", "join Bob", "Alice /f invite Bob", "Bob /f join Red",
                "Alice /f promote Bob", "Alice /f pvp", "Bob /f pvp", "join Carol", "Alice /f invite Carol");
        // Alice's friendly fire setting is stored as a user property row.
        assertTrue(s.userRows().stream().anyMatch(row -> row.endsWith(" lafactions:pvp true")));
        s.stop();

        // A malformed member entry is skipped, and a second file of the same faction is dropped.
        s.write("plugins/LaFactions/factions/red.yml", "members:\n", "members:\n- broken\n");
        Files.copy(s.file("plugins/LaFactions/factions/red.yml").toPath(), s.file("plugins/LaFactions/factions/red-copy.yml").toPath());
        s.start();
        // After the start, only one file is left in the folder.
        assertEquals(1, s.file("plugins/LaFactions/factions").list().length);
        s.run("join Alice", "join Bob", "join Carol");
        // Bob keeps the Senior rank from promote, and the broken entry shows nowhere.
        assertEquals(List.of("President: Alice", "Members: (Senior) Bob"), s.said("Alice", "Alice /f info").subList(2, 4));
        // Both turned friendly fire on before the restart, and that still applies.
        assertEquals(List.of("attack Alice -> Bob: not cancelled"), s.run("attack Alice Bob"));
        // Carol's invite survived the restart too, so she can join.
        assertEquals("Carol joined the faction.", s.reply("Carol", "Carol /f join Red").replace("[FC] System: ", ""));
        s.stop();
    }
}
