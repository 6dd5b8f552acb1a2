package me.dome22.lambda.api.selection.pattern;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * The Material Pattern. This patter is the most basic pattern, a material fill.
 */
public final class MaterialPattern implements Pattern {
    /**
     * The material is stored exactly as given; nothing here checks it for null.
     */
    private final Material material;

    /**
     * Constructor for a Material Pattern.
     *
     * @param material the material.
     */
    public MaterialPattern(Material material) {
        this.material = material;
    }

    /**
     * Applies this pattern to a block.
     *
     * @param block the block.
     */
    @Override
    public void apply(Block block) {
        // Every block gets the same material, so the result never depends on the block's position.
        block.setType(material);
    }
}
