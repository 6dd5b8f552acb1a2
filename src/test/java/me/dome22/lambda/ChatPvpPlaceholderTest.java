/*
 * Runs one test server shared by all three tests. It is set up once with an op, with Ada, who
 * creates faction Ash with tag &7, with Bo, who joins Ash, and with Cy, who stays without a
 * faction. Because the server is shared, tests that change config.yml reload it. The PvP test also
 * writes the old values back afterwards.
 */
package me.dome22.lambda;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Faction chat, the PvP toggle, friendly fire and placeholders. */
class ChatPvpPlaceholderTest {
    static TestServer s;

    @BeforeAll
    static void start() {
        s = new TestServer("ChatPvpPlaceholder").start();
        s.run("join Op op", "join Ada", "Ada /f create Ash &7", "join Bo", "Ada /f invite Bo", "Bo /f join Ash", "join Cy");
    }

    @AfterAll
    static void stop() {
        s.stop();
    }

    @Test
    void chatReachesTheFactionOnceACooldown() throws InterruptedException {
        assertEquals(List.of("[Ada] [FC] Ada: hello there", "[Bo] [FC] Ada: hello there"), s.run("Ada /f chat hello there"));
        // This is still within the cooldown of Ada's first message, so nobody receives anything.
        assertEquals(List.of(), s.run("Ada /fc too soon"));
        // The cooldown is per sender, so Bo can still chat, and the $5 comes through as typed.
        assertEquals("[FC] Bo: hi, it costs $5", s.reply("Ada", "Bo /fc hi, it costs $5"));
        assertEquals("[Factions] You are not in a faction.", s.reply("Cy", "Cy /fc hello"));

        // This lowers the cooldown from 3 to 1 second. The 3 second sleep lets Ada's older
        // cooldown run out whichever length it had.
        s.write("plugins/LaFactions/config.yml", "chat-cooldown: 3", "chat-cooldown: 1");
        s.run("Op /fadmin reload");
        Thread.sleep(3000);
        s.run("Ada /fc once");
        assertEquals(List.of(), s.run("Ada /fc twice"));
        // 1.1 seconds is just past the 1 second cooldown started by "once".
        Thread.sleep(1100);
        assertEquals("[FC] Ada: again", s.reply("Bo", "Ada /fc again"));
    }

    @Test
    void pvpToggleFriendlyFireAndItsSwitches() {
        // Bo shares Ada's faction, so her hit on him is cancelled, while her hit on Cy is not.
        assertEquals(List.of("attack Ada -> Bo: cancelled"), s.run("attack Ada Bo"));
        assertEquals(List.of("attack Ada -> Cy: not cancelled"), s.run("attack Ada Cy"));
        assertEquals("[Factions] Friendly fire enabled.", s.reply("Ada", "Ada /f pvp"));
        // Only Ada has turned friendly fire on, so the hit is still cancelled. Once Bo turns it on
        // too, his hit goes through.
        assertEquals(List.of("attack Ada -> Bo: cancelled"), s.run("attack Ada Bo"));
        s.run("Bo /f pvp");
        assertEquals(List.of("attack Bo -> Ada: not cancelled"), s.run("attack Bo Ada"));
        assertEquals("[Factions] Friendly fire disabled.", s.reply("Bo", "Bo /f pvp"));
        assertEquals("[Factions] You are not in a faction.", s.reply("Cy", "Cy /f pvp"));

        // With allow-pvp on, the hit between members goes through even though Bo turned friendly
        // fire back off. With allow-faction-pvp off, the toggle command is refused.
        s.write("plugins/LaFactions/config.yml", "allow-pvp: false", "allow-pvp: true");
        s.write("plugins/LaFactions/config.yml", "allow-faction-pvp: true", "allow-faction-pvp: false");
        s.run("Op /fadmin reload");
        assertEquals(List.of("attack Ada -> Bo: not cancelled"), s.run("attack Ada Bo"));
        assertEquals("[Factions] Faction PvP is disabled on this server.", s.reply("Ada", "Ada /f pvp"));
        // This restores both values for the other tests on this server.
        s.write("plugins/LaFactions/config.yml", "allow-pvp: true", "allow-pvp: false");
        s.write("plugins/LaFactions/config.yml", "allow-faction-pvp: false", "allow-faction-pvp: true");
        s.run("Op /fadmin reload");
    }

    @Test
    void placeholdersDescribeThePlayersFaction() {
        // Di joins and then quits, leaving Ash with two members online and one offline.
        s.run("join Di", "Ada /f invite Di", "Di /f join Ash", "quit Di");
        // The expected values are the tag with its colour code, the raw name, 2 online, 1 offline
        // and 3 in total.
        assertEquals(List.of("papi Bo: &7Ash Ash 2 1 3"),
                s.run("papi Bo %lafactions_tag% %lafactions_tag_raw% %lafactions_online% %lafactions_offline% %lafactions_member_count%"));
        // For a player without a faction, and for an unknown placeholder, the text stays as
        // written.
        assertEquals(List.of("papi Cy: %lafactions_tag% %lafactions_unknown%"), s.run("papi Cy %lafactions_tag% %lafactions_unknown%"));
    }
}
