/*
 * Registers two commands through CommandService once for the whole class and drives them with
 * console lines. It then calls the built-in field parsers directly and checks confirmation codes
 * against edited LambdaLib settings. "give" takes a material field and an integer field, a bare
 * -silent flag and a --to player flag. It needs test.give and a player sender, and its validator
 * reports a bad amount. "echo" strips a --to flag and echoes its first positional argument.
 */
package me.dome22.lambda.api.command;

import static me.dome22.lambda.api.command.fields.CommandFieldRegistry.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.dome22.lambda.TestServer;
import me.dome22.lambda.api.command.xcommand.CommandContext;
import me.dome22.lambda.api.command.xcommand.ICommand;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The command framework: fields, flags, validators, player-only nodes, permissions and codes. */
class CommandFrameworkTest {
    static TestServer s;

    @BeforeAll
    static void start() {
        s = new TestServer("CommandFramework").start();
        // Ann joins without op and Op joins with op. Give's handler casts the --to flag to Player,
        // so every give call that reaches the handler passes --to.
        s.run("join Ann", "join Op op");
        // register returns the service, so the echo command is chained onto the same service.
        new CommandService((JavaPlugin) Bukkit.getPluginManager().getPlugins()[0]).register((ICommand) manager -> manager.register(new Object(), data -> {
            data.root("give");
            data.permission("test.give");
            data.playerOnly("Players only.");
            data.addField(MATERIAL, "material");
            data.addField(INTEGER, "amount");
            // A null field type makes silent a bare marker flag, read with isMarked, while to
            // takes a player value, read with getFlag.
            data.addFlag(null, "silent");
            data.addFlag(PLAYER, "to");
            // When amount failed to parse, the validator sends the raw second positional token and
            // returns false, which keeps the handler from running, as the "Bad amount: many" check
            // shows.
            data.setValidator(ctx -> {
                if (ctx.field("amount") == null) ctx.send("Bad amount: " + ctx.rawArg(1));
                return ctx.field("amount") != null;
            });
        }, ctx -> ctx.send("Give " + ctx.field("material") + " x" + ctx.field("amount") + " to "
                + ((Player) ctx.getFlag("to")).getName() + (ctx.isMarked("silent") ? " silently" : ""))))
                .register((ICommand) manager -> manager.register("echo", data -> {
                    data.root("echo");
                    data.addFlag(PLAYER, "to");
                }, ctx -> ctx.send("Echo " + ctx.rawArg(0))));
    }

    @AfterAll
    static void stop() {
        s.stop();
    }

    @Test
    void aRegisteredCommandChecksItsNodeAndParsesFieldsAndFlags() {
        // Without the test.give node Ann is refused; after the perm line she is allowed.
        assertEquals("You do not have permission to run this command!", s.reply("Ann", "Ann /give stone 5"));
        s.run("perm Ann test.give");
        // Flags may come before, between or after the fields. Once --to Op and -silent are
        // removed, stone and 5 remain as the two fields.
        assertEquals("Give STONE x5 to Op silently", s.reply("Ann", "Ann /give --to Op stone -silent 5"));
        assertEquals("Bad amount: many", s.reply("Ann", "Ann /give stone many --to Op"));
        // The console gets the message given to playerOnly instead of running the command.
        assertEquals("Players only.", s.reply("console", "console /give stone 5"));
    }

    @Test
    void flagsAreStrippedFromThePositionalArguments() {
        // A valued flag's token is skipped for the console too, and completion counts fields without flags.
        assertEquals("Echo hi", s.reply("console", "console /echo --to Op hi"));
        // With --to Op stripped, st is the first field, so completion offers the materials
        // starting with st, here stone.
        assertEquals("tab: stone", s.reply("Ann", "tab Ann /give --to Op st"));
        // A context built directly and given null to parseFlags keeps a token without dashes as
        // rawArg 0.
        CommandContext noFlags = new CommandContext(Bukkit.getPlayer("Ann"), new String[] {"stone"});
        noFlags.parseFlags(null);
        assertEquals("stone", noFlags.rawArg(0));
    }

    @Test
    void everyBuiltInFieldParsesItsToken() {
        Player ann = Bukkit.getPlayer("Ann");
        // 1h30m is 90 minutes, and 90 × 60 000 gives 5 400 000 ms. A bare number with no unit
        // gives null.
        assertEquals(5_400_000L, DURATION.parse(ann, "1h30m"));
        assertNull(DURATION.parse(ann, "90"));
        assertEquals(12, INTEGER.parse(ann, "12"));
        // 3 000 000 000 is above the int maximum of 2 147 483 647, so INTEGER gives null rather
        // than a wrapped value.
        assertNull(INTEGER.parse(ann, "3000000000"));
        assertEquals(2.5f, NUMBER.parse(ann, "2.5"));
        assertNull(NUMBER.parse(ann, "two"));
        assertEquals("Word", STRING.parse(ann, "Word"));
        // BOOLEAN accepts words and digits and ignores case, so on and TRUE give true and 0 gives
        // false.
        assertEquals(true, BOOLEAN.parse(ann, "on"));
        assertEquals(false, BOOLEAN.parse(ann, "0"));
        assertEquals(true, BOOLEAN.parse(ann, "TRUE"));
        assertEquals(Material.STONE, MATERIAL.parse(ann, "stone"));
        assertNull(MATERIAL.parse(ann, "nothing"));
        // PLAYER finds the online Ann from lowercase ann and gives null for a name that is not
        // online. OFFLINE_PLAYER still yields a player named Ghost.
        assertEquals(ann, PLAYER.parse(ann, "ann"));
        assertNull(PLAYER.parse(ann, "Ghost"));
        assertEquals("Ghost", ((org.bukkit.OfflinePlayer) OFFLINE_PLAYER.parse(ann, "Ghost")).getName());
        assertEquals(Bukkit.getWorlds().getFirst(), WORLD.parse(ann, "world"));
        // EXTENDED_STRING joins all the tokens it is given with single spaces.
        assertEquals("a b c", EXTENDED_STRING.parse(ann, "a", "b", "c"));
    }

    @Test
    void confirmationCodesFollowTheCodeGenerationSettings() {
        // The three writes change one default line each in LambdaLib's config, so codes become 12
        // characters long, with uppercase letters and no digits. They only apply after the reload
        // below.
        s.write("plugins/LambdaLib/config.yml", "length: 7", "length: 12");
        s.write("plugins/LambdaLib/config.yml", "use_uppercase: false", "use_uppercase: true");
        s.write("plugins/LambdaLib/config.yml", "use_digits: true", "use_digits: false");
        // Op reloads and then creates a faction, which the disband below needs.
        s.run("Op /fadmin reload", "Op /f create Red &c");
        // The first disband only prints the code. The regex pulls out the token that starts with a
        // dash, and the second disband confirms with it.
        String code = s.reply("Op", "Op /f disband").replaceAll(".* (-\\S+) .*", "$1");
        assertTrue(code.matches("-[a-zA-Z]{12}"), code);
        assertEquals("[FC] System: Op disbanded the faction.", s.reply("Op", "Op /f disband " + code));
    }
}
