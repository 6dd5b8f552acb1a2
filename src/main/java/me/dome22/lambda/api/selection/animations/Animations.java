/*
 * Factories for Animation strategies that apply a pattern to a list of block positions, a fixed
 * number of blocks per tick. linear walks the list in order through a synchronous runTimerUntil
 * with one cycle per tick. layeredBottomUp and outwardExpansion sort the caller's list in place
 * first and then hand it to linear.
 */
package me.dome22.lambda.api.selection.animations;

import java.util.Comparator;
import java.util.List;

import me.dome22.lambda.api.scheduler.Schedulable;
import me.dome22.lambda.api.selection.BlockPos;
import me.dome22.lambda.api.selection.pattern.Pattern;

import org.bukkit.World;

public final class Animations {

    private Animations() {}

    public static Animation linear(int blocksPerTick) {
        // Checked when the factory is called, not when the animation plays.
        if (blocksPerTick <= 0) throw new IllegalArgumentException("Blocks per tick must be > 0");

        return (world, blocks, pattern) ->
                new Schedulable(schedulable -> {
                    // Cycle n covers indices n*blocksPerTick up to the list end. For 10 blocks at
                    // 4 per tick there are ceil(2.5) = 3 cycles: 0-3, 4-7 and 8-9. An empty list
                    // gives 0 cycles, so the timer cancels on its first firing.
                    int start = schedulable.getCycle() * blocksPerTick;
                    int end = Math.min(start + blocksPerTick, blocks.size());

                    for (int i = start; i < end; i++) {
                        BlockPos pos = blocks.get(i);
                        pattern.apply(world.getBlockAt(pos.x(), pos.y(), pos.z()));
                    }
                })
                        .sync()
                        .runTimerUntil(
                                0,
                                1,
                                (int) Math.ceil(blocks.size() / (double) blocksPerTick)
                        );
    }

    public static Animation layeredBottomUp(int blocksPerTick) {
        if (blocksPerTick <= 0) throw new IllegalArgumentException("Blocks per tick must be > 0");

        return (world, blocks, pattern) -> {
            // Sorts the caller's list in place, so it must be mutable and the caller sees the new
            // order: lowest y first, then x, then z.
            blocks.sort(Comparator
                    .comparingInt(BlockPos::y)
                    .thenComparingInt(BlockPos::x)
                    .thenComparingInt(BlockPos::z));

            linear(blocksPerTick).play(world, blocks, pattern);
        };
    }

    public static Animation outwardExpansion(BlockPos center, int blocksPerTick) {
        if (blocksPerTick <= 0) throw new IllegalArgumentException("Blocks per tick must be > 0");

        return (world, blocks, pattern) -> {
            // Uses squared distance, which orders the same as true distance without a square root;
            // List.sort is stable, so equal distances keep their input order.
            blocks.sort(Comparator.comparingDouble(pos ->
                    Math.pow(pos.x() - center.x(), 2)
                            + Math.pow(pos.y() - center.y(), 2)
                            + Math.pow(pos.z() - center.z(), 2)
            ));

            linear(blocksPerTick).play(world, blocks, pattern);
        };
    }
}
