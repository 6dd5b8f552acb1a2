package me.dome22.lambda.api.selection.pattern;

import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * The Random Pattern. This pattern allows for multiple materials and is used for more variation in a fill mostly used for nature builders.
 */
public final class RandomPattern implements Pattern {

    /**
     * Keys are running totals of the weights. Each material owns the range from the previous key
     * up to its own key.
     */
    private final NavigableMap<Double, Material> materials;
    private final double totalWeight;

    /**
     * The main constructor.
     *
     * @param materials   the tree mapped materials.
     * @param totalWeight the total weight.
     */
    private RandomPattern(NavigableMap<Double, Material> materials, double totalWeight) {
        this.materials = materials;
        this.totalWeight = totalWeight;
    }

    /**
     * Applies this pattern to a block.
     *
     * @param block the block.
     */
    @Override
    public void apply(Block block) {
        // nextDouble(totalWeight) returns a value in [0, totalWeight), which is below the last
        // key, so higherEntry below never returns null.
        double random = ThreadLocalRandom.current().nextDouble(totalWeight);
        // higherEntry takes the first key strictly above the roll. With weights stone 3 and dirt
        // 1, the keys are 3.0 and 4.0: a roll of 2.99 gives stone and 3.0 gives dirt.
        block.setType(materials.higherEntry(random).getValue());
    }

    /**
     * Gets a new random pattern builder.
     *
     * @return the builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The random pattern builder. Used to make a pattern.
     */
    public static final class Builder {
        private final NavigableMap<Double, Material> entries = new TreeMap<>();
        private double totalWeight = 0.0;

        /**
         * Adds a material to this builder.
         *
         * @param material the material.
         * @param weight   the weight.
         * @return the builder.
         */
        public Builder add(Material material, double weight) {
            // A zero weight would reuse the previous total as its key and overwrite that material.
            // A negative weight would break the ordering of the totals.
            if (weight <= 0) throw new IllegalArgumentException("Weight must be greater than 0.");
            totalWeight += weight;
            // Adding the same material twice creates two entries, so its weights add up.
            entries.put(totalWeight, material);
            return this;
        }

        /**
         * Builds the pattern into a random pattern.
         *
         * @return the pattern.
         */
        public RandomPattern build() {
            if (entries.isEmpty()) throw new IllegalStateException("RandomPattern requires at least one material.");
            // The map is copied so that later calls to add on this builder do not change a built
            // pattern.
            return new RandomPattern(new TreeMap<>(entries), totalWeight);
        }
    }
}
