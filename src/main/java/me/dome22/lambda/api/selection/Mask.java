package me.dome22.lambda.api.selection;

import org.bukkit.block.Block;

@FunctionalInterface
public interface Mask {

    /**
     * Tests the provided block against the mask.
     *
     * @param block the block to test
     * @return true if the block passes the mask, false otherwise
     */
    boolean test(Block block);

    /**
     * Combines this mask with another using logical AND.
     * A block passes this combined mask only if it passes both masks.
     *
     * @param other another {@link Mask} to combine
     * @return a combined {@link Mask}
     */
    default Mask and(Mask other) {
        // Short-circuits: other is not tested when this mask already fails.
        return block -> this.test(block) && other.test(block);
    }

    /**
     * Combines this mask with another using logical OR.
     * A block passes this combined mask if it passes either mask.
     *
     * @param other another {@link Mask} to combine
     * @return a combined {@link Mask}
     */
    default Mask or(Mask other) {
        // Short-circuits: other is not tested when this mask already passes.
        return block -> this.test(block) || other.test(block);
    }

    /**
     * Negates this mask.
     * A block passes this mask only if it does not pass the original mask.
     *
     * @return a negated {@link Mask}
     */
    default Mask negate() {
        return block -> !this.test(block);
    }

    /**
     * Convenience mask that allows all blocks.
     *
     * @return a {@link Mask} that allows all blocks
     */
    static Mask all() {
        return block -> true;
    }

    /**
     * Convenience mask that allows only air blocks.
     *
     * @return a {@link Mask} that allows only air blocks
     */
    static Mask airMask() {
        // isAir covers every air material, not only plain AIR.
        return block -> block.getType().isAir();
    }
}
