package me.dome22.lambda.api.selection.pattern;

import org.bukkit.block.Block;

/**
 * The Pattern interface.
 * <p></p>
 * Patterns are used for how blocks receive materials. This is used to allow for simple fills to more complex noise based pattern fills.
 */
public interface Pattern {

    /**
     * Applies this pattern to a block.
     *
     * @param block the block.
     */
    void apply(Block block);
}
