/*
 * Uses one started server and a Schedulers bound to its first plugin, moving time forward with
 * s.tick. It checks when scheduled tasks fire and stop, then places blocks in the first world to
 * check material, random and Voronoi patterns, masks, selection validity and tick-by-tick
 * animations. Each test writes at its own heights, so their blocks do not overlap.
 */
package me.dome22.lambda.api.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import me.dome22.lambda.TestServer;
import me.dome22.lambda.api.selection.BlockPos;
import me.dome22.lambda.api.selection.Mask;
import me.dome22.lambda.api.selection.Selection;
import me.dome22.lambda.api.selection.animations.Animations;
import me.dome22.lambda.api.selection.pattern.MaterialPattern;
import me.dome22.lambda.api.selection.pattern.RandomPattern;
import me.dome22.lambda.api.selection.pattern.VoronoiPattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInWorld;

/** The scheduler, and block patterns, masks, animations and selections. */
class SchedulerAndSelectionTest {
    static TestServer s;
    static Schedulers schedulers;
    static World world;

    @BeforeAll
    static void start() {
        s = new TestServer("SchedulerAndSelection").start();
        schedulers = new Schedulers((JavaPlugin) Bukkit.getPluginManager().getPlugins()[0]);
        world = Bukkit.getWorlds().getFirst();
    }

    @AfterAll
    static void stop() {
        s.stop();
    }

    @Test
    void tasksRunOnTheirTicksUntilCancelled() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        // Expect four tasks: one run immediately, one after a 3-tick delay, a period-2 timer, and
        // a period-1 timer limited to 2 cycles.
        schedulers.run(() -> ran.add("run"));
        schedulers.runLater(() -> ran.add("later"), 3);
        Schedulable timer = schedulers.runTimer(t -> ran.add("timer" + t.getCycle()), 0, 2);
        schedulers.runTimerUntil(t -> ran.add("until" + t.getCycle()), 0, 1, 2);
        s.tick(3);
        // The expected order follows the ticks. Tick 1 runs run, timer0 and until0. Tick 2 runs
        // until1, which ends the until task after two cycles. Tick 3 runs later (delay 3) and then
        // timer1 (period 2).
        assertEquals(List.of("run", "timer0", "until0", "until1", "later", "timer1"), ran);

        // Once cancelled, the timer adds nothing over four more ticks, and the until task has
        // already ended, so the count stays at 6.
        timer.cancel();
        s.tick(4);
        assertEquals(6, ran.size());

        CompletableFuture<String> thread = new CompletableFuture<>();
        // The async task completes the future with the name of its thread, which must differ from
        // the test thread. get waits up to five seconds because the task runs off the ticking
        // thread.
        new Schedulable(() -> thread.complete(Thread.currentThread().getName())).async().runLater(2);
        s.tick(2);
        assertNotEquals(Thread.currentThread().getName(), thread.get(5, TimeUnit.SECONDS));

        schedulers.runTimer(() -> ran.add("again"), 0, 1);
        // cancelAll stops the new timer before its first run, so nothing is added.
        schedulers.cancelAll();
        s.tick(2);
        assertEquals(6, ran.size());
    }

    @Test
    void patternsFillBlocks() {
        Block block = world.getBlockAt(0, 100, 0);
        new MaterialPattern(Material.GLASS).apply(block);
        assertEquals(Material.GLASS, block.getType());

        // Weights 3 and 1 give stone a 3/4 chance, about 3000 of 4000 blocks. The check accepts
        // 2851 to 3149.
        RandomPattern random = RandomPattern.builder().add(Material.STONE, 3).add(Material.DIRT, 1).build();
        int stone = 0;
        for (int x = 0; x < 4000; x++) {
            random.apply(world.getBlockAt(x, 101, 0));
            if (world.getBlockAt(x, 101, 0).getType() == Material.STONE) stone++;
        }
        assertTrue(stone > 2850 && stone < 3150, "stone " + stone);
        // A weight of 0 is rejected when added, and building with no materials is rejected at
        // build.
        assertThrows(IllegalArgumentException.class, () -> RandomPattern.builder().add(Material.STONE, 0));
        assertThrows(IllegalStateException.class, () -> RandomPattern.builder().build());

        Map<String, Material> first = new HashMap<>();
        // A second Voronoi pattern built with the same materials and scale must give the same
        // block at each position, so the choice depends on the position and not on the instance.
        VoronoiPattern voronoi = VoronoiPattern.builder().addMaterial(Material.STONE).addMaterial(Material.DIRT).withScale(4).build();
        for (int x = -16; x < 16; x++)
            for (int z = -16; z < 16; z++) {
                voronoi.apply(world.getBlockAt(x, 102, z));
                first.put(x + "," + z, world.getBlockAt(x, 102, z).getType());
            }
        VoronoiPattern again = VoronoiPattern.builder().addMaterial(Material.STONE).addMaterial(Material.DIRT).withScale(4).build();
        for (int x = -16; x < 16; x++)
            for (int z = -16; z < 16; z++) {
                // Clearing to air first means a match can only come from the second pattern.
                world.getBlockAt(x, 102, z).setType(Material.AIR);
                again.apply(world.getBlockAt(x, 102, z));
                assertEquals(first.get(x + "," + z), world.getBlockAt(x, 102, z).getType());
            }
        // Over the 32 by 32 area at scale 4, both materials appear.
        assertEquals(2, first.values().stream().distinct().count());
    }

    @Test
    void masksAndSelections() {
        Block air = world.getBlockAt(5, 110, 5);
        Block stone = world.getBlockAt(6, 110, 5);
        stone.setType(Material.STONE);
        // A Mask is a block predicate, so a lambda makes one, and or, and, and negate combine
        // masks.
        Mask isStone = block -> block.getType() == Material.STONE;

        assertTrue(Mask.airMask().test(air));
        assertFalse(Mask.airMask().test(stone));
        assertTrue(isStone.or(Mask.airMask()).test(air));
        assertFalse(isStone.and(Mask.all()).test(air));
        assertTrue(isStone.negate().test(air));

        // A selection with both corners in one world is valid, and one with corners in two worlds
        // is not. The first argument is null in both cases here.
        assertTrue(new Selection(null, new Location(world, 0, 0, 0), new Location(world, 5, 5, 5)).isValid());
        assertFalse(new Selection(null, new Location(world, 0, 0, 0), new Location(new StandInWorld("other"), 5, 5, 5)).isValid());
    }

    @Test
    void animationsPlaceBlocksTickByTick() {
        List<BlockPos> line = new ArrayList<>();
        for (int x = 0; x < 10; x++) line.add(new BlockPos(x, 120, 0));
        // linear(4) places four blocks per tick, so the ten blocks take three ticks, with counts
        // 4, 8, then 10.
        Animations.linear(4).play(world, line, new MaterialPattern(Material.STONE));
        for (int placed : new int[]{4, 8, 10}) {
            s.tick(1);
            assertEquals(placed, line.stream().filter(p -> world.getBlockAt(p.x(), p.y(), p.z()).getType() == Material.STONE).count());
        }

        // The positions are listed out of order. layeredBottomUp(2) places the two lowest, y 130
        // and 131, first and leaves 132 for a later tick.
        List<BlockPos> layers = new ArrayList<>(List.of(new BlockPos(0, 132, 0), new BlockPos(0, 130, 0), new BlockPos(0, 131, 0)));
        Animations.layeredBottomUp(2).play(world, layers, new MaterialPattern(Material.DIRT));
        s.tick(1);
        assertEquals(List.of(Material.DIRT, Material.DIRT, Material.AIR),
                List.of(world.getBlockAt(0, 130, 0).getType(), world.getBlockAt(0, 131, 0).getType(), world.getBlockAt(0, 132, 0).getType()));

        List<BlockPos> ring = new ArrayList<>(List.of(new BlockPos(3, 140, 0), new BlockPos(1, 140, 0), new BlockPos(2, 140, 0)));
        // outwardExpansion from x 0 at one block per tick places the nearest block, x 1, first,
        // even though it is listed second.
        Animations.outwardExpansion(new BlockPos(0, 140, 0), 1).play(world, ring, new MaterialPattern(Material.GLASS));
        s.tick(1);
        assertEquals(Material.GLASS, world.getBlockAt(1, 140, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(2, 140, 0).getType());
    }
}
