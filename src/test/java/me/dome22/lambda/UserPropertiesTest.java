package me.dome22.lambda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** User properties through the save queue into the H2 table, and updates over stored rows. */
class UserPropertiesTest {

    @Test
    void propertiesAreSavedAndUpdatedOverStoredRows() {
        TestServer s = new TestServer("UserProperties").start();
        s.run("join Ann", "Ann /f create Red &c", "join Vic", "Ann /f invite Vic", "Vic /f join Red", "Ann /f promote Vic",
                "join Wes", "Ann /f pvp");
        String ann = UUID.nameUUIDFromBytes("OfflinePlayer:Ann".getBytes()).toString();
        String wes = UUID.nameUUIDFromBytes("OfflinePlayer:Wes".getBytes()).toString();
        assertTrue(s.userRows().contains(ann + " lafactions:pvp true"));

        s.run("Ann /f pvp", "Vic /f invite Wes");
        assertTrue(s.userRows().contains(ann + " lafactions:pvp false"));
        // Leaving removes the invites the player sent, in every stored row and in cached users.
        s.run("Vic /f leave");
        assertTrue(s.userRows().contains(wes + " lafactions:invites []"));
        assertEquals("[Factions] You have no invite from Red.", s.reply("Wes", "Wes /f join Red"));
        s.stop();
    }
}
