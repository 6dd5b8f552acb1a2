package me.dome22.lambda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Invite, the invites menu, join, kick, leave and invite expiry. */
class MembersTest {
    static TestServer s;

    @BeforeAll
    static void start() {
        s = new TestServer("Members").start();
        s.run("join Op op");
    }

    @AfterAll
    static void stop() {
        s.stop();
    }

    @Test
    void inviteIsStoredOnTheTargetAndAnOnlineTargetIsTold() {
        s.run("join Ann", "Ann /f create Amber &6", "join Ben");
        assertEquals(List.of("[Ann] [Factions] Invited Ben.", "[Ben] [Factions] Ann invited you to Amber. Use /f join Amber or /f invites."),
                s.run("Ann /f invite Ben"));
        // Each row splits into user, property and value. The invites value is a JSON string array,
        // and one entry must name faction amber by its id, the inviter Ann and a numeric creation
        // time.
        assertTrue(s.userRows().stream().map(row -> row.split(" ", 3)).filter(row -> row[1].equals("lafactions:invites"))
                .flatMap(row -> Arrays.stream(new Gson().fromJson(row[2], String[].class)))
                .anyMatch(invite -> invite.matches("<FInviteSerial>\\{faction=amber;player=Ann;created=\\d+;}")));
    }

    @Test
    void inviteRefusals() {
        s.run("join Cal", "Cal /f create Coral &c", "join Dee", "join Eli", "Eli /f create Elm &2");
        assertEquals("[Factions] You cannot invite yourself.", s.reply("Cal", "Cal /f invite Cal"));
        assertEquals("[Factions] That player is already in a faction.", s.reply("Cal", "Cal /f invite Eli"));
        s.run("Cal /f invite Dee");
        // A second invite from the same faction to the same player is refused.
        assertEquals("[Factions] Dee already has an invite from your faction.", s.reply("Cal", "Cal /f invite Dee"));
        assertEquals("[Factions] You are not in a faction.", s.reply("Dee", "Dee /f invite Cal"));
    }

    @Test
    void theMenuShowsTheInvitesAndAClickJoins() {
        s.run("join Fay", "Fay /f create Fern &a", "join Gil", "Fay /f invite Gil");
        List<String> menu = s.said("Gil", "Gil /f invites");
        assertEquals("opened: Faction Invites", menu.getFirst());
        // The expiry reads 4m 5x s or 5m 0s, so a few seconds may pass between the invite and the
        // menu under the 300 second lifetime.
        assertTrue(menu.get(10).matches("  slot 9: PLAYER_HEAD \"Invite to Fern\" \\[From: Fay, Faction: Fern, Expires in: (4m 5\\d|5m 0)s, Click to join\\.]"), menu.get(10));
        // Slot 45 holds a filler pane.
        assertEquals("  slot 45: GRAY_STAINED_GLASS_PANE", menu.get(11));

        assertEquals(List.of("[FC] System: Gil joined the faction."), s.said("Fay", "click Gil 9"));
        assertEquals("Members: (Member) Gil", s.said("Fay", "Fay /f info").get(3));
        // Clicking again after joining gives the already-in-a-faction refusal.
        assertEquals("[Factions] You are already in a faction.", s.reply("Gil", "click Gil 9"));
    }

    @Test
    void joinNeedsAnInviteAndRoom() {
        s.run("join Hal", "Hal /f create Hazel &e", "join Ivy", "join Jay", "join Kim");
        assertEquals("[Factions] That faction does not exist.", s.reply("Ivy", "Ivy /f join Nowhere"));
        // HAZEL finds the faction despite its case, and the reply echoes the name as typed.
        assertEquals("[Factions] You have no invite from HAZEL.", s.reply("Ivy", "Ivy /f join HAZEL"));
        s.run("Hal /f invite Ivy", "Hal /f invite Jay", "Hal /f invite Kim");

        // With a cap of 2, Hal and Ivy fill Hazel. Jay is then refused by command and Kim by the
        // menu click.
        s.write("plugins/LaFactions/config.yml", "member-cap: 10", "member-cap: 2");
        s.run("Op /fadmin reload");
        assertEquals(List.of("[FC] System: Ivy joined the faction."), s.said("Hal", "Ivy /f join hazel"));
        assertEquals("[Factions] Hazel is full.", s.reply("Jay", "Jay /f join Hazel"));
        assertEquals("[Factions] Hazel is full.", s.said("Kim", "Kim /f invites", "click Kim 9").getLast());
        s.write("plugins/LaFactions/config.yml", "member-cap: 2", "member-cap: 10");
        s.run("Op /fadmin reload");
    }

    @Test
    void kickAndLeave() {
        s.run("join Lea", "Lea /f create Lime &a", "join Max", "join Ned", "Lea /f invite Max", "Max /f join Lime",
                "Lea /f invite Ned", "Ned /f join Lime");
        // Max is a plain member, so he may not kick.
        assertEquals("[Factions] You cannot kick that player.", s.reply("Max", "Max /f kick Ned"));
        assertEquals("[Factions] That player is not in your faction.", s.reply("Lea", "Lea /f kick Op"));
        assertEquals(List.of("[Lea] [FC] System: Max was kicked from the faction.", "[Ned] [FC] System: Max was kicked from the faction.",
                "[Max] [Factions] You were kicked from Lime."), s.run("Lea /f kick Max"));
        assertEquals("[Factions] You are not in a faction. Use /f info <faction>.", s.reply("Max", "Max /f info"));

        // The president must hand over ownership before leaving, while a member like Ned can just
        // go.
        assertEquals("[Factions] Transfer ownership before leaving.", s.reply("Lea", "Lea /f leave"));
        assertEquals(List.of("[FC] System: Ned left the faction."), s.said("Lea", "Ned /f leave"));
        assertEquals("Members: ", s.said("Lea", "Lea /f info").get(3));
    }

    @Test
    void expiredInvitesShowAsPlainHeadsAndAreRemovedByTheTickTask() throws InterruptedException {
        s.run("join Oli", "Oli /f create Olive &2", "join Pam");
        // The lifetime drops to 1 second, and the 1.1 second sleep lets Pam's invite expire.
        s.write("plugins/LaFactions/config.yml", "invite-lifetime: 300", "invite-lifetime: 1");
        s.run("Op /fadmin reload", "Oli /f invite Pam");
        Thread.sleep(1100);

        List<String> menu = s.said("Pam", "Pam /f invites");
        assertEquals("  slot 9: PLAYER_HEAD \"Expired invite to Olive\" [From: Oli, Faction: Olive, This invite has expired.]", menu.get(10));
        // Clicking an expired invite does nothing at all.
        assertEquals(List.of(), s.said("Pam", "click Pam 9"));

        // After the ticks, the expired invite is gone, so joining reports that there is no invite.
        s.tick(20);
        assertEquals("[Factions] You have no invite from Olive.", s.reply("Pam", "Pam /f join Olive"));
        s.write("plugins/LaFactions/config.yml", "invite-lifetime: 1", "invite-lifetime: 300");
        s.run("Op /fadmin reload");
    }
}
