package me.dome22.lambda.api.selection.animations;

import java.util.List;

import me.dome22.lambda.api.selection.BlockPos;
import me.dome22.lambda.api.selection.pattern.Pattern;

import org.bukkit.World;

/**
 * Implementations may return before any block changes, and may reorder the given list in place.
 */
@FunctionalInterface
public interface Animation {

    /**
     * Plays the animation by triggering block changes according to the selection and pattern.
     *
     * @param world the world the blocks are in
     * @param blocks the list of blocks to animate
     * @param pattern the pattern to apply
     */
    void play(World world, List<BlockPos> blocks, Pattern pattern);
}
