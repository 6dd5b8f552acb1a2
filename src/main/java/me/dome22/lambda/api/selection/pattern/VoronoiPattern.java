package me.dome22.lambda.api.selection.pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * The Voronoi pattern. This pattern creates cells based on a set of random points in space allowing for a wide array of looks that can't be matched by the random pattern.
 */
public final class VoronoiPattern implements Pattern {

    private final List<Material> materialPool;
    /**
     * Cells are roughly 1/frequency blocks across.
     */
    private final double frequency;

    /**
     * The main constructor.
     *
     * @param materialPool the pool of materials.
     * @param scale        the scale.
     */
    private VoronoiPattern(List<Material> materialPool, double scale) {
        this.materialPool = materialPool;
        // The scale is clamped at 0.1, so the frequency is at most 10. Scale 8, the builder
        // default, gives a frequency of 0.125: cells about 8 blocks wide.
        this.frequency = 1.0 / Math.max(0.1, scale);
    }

    /**
     * Applies this pattern to a block.
     *
     * @param block the block.
     */
    @Override
    public void apply(Block block) {
        Objects.requireNonNull(block, "Block cannot be null");

        double x = block.getX() * frequency;
        double y = block.getY() * frequency;
        double z = block.getZ() * frequency;

        int closestCellId = getClosestCellId(x, y, z);
        // The material depends only on the cell id. Every block in one cell gets the same
        // material, and the same coordinates always give the same result.
        int materialIndex = Math.abs(closestCellId) % materialPool.size();
        block.setType(materialPool.get(materialIndex));
    }

    /**
     * Gets the closest cell id.
     *
     * @param x the x coordinate.
     * @param y the y coordinate.
     * @param z the z coordinate.
     * @return the closest cell id.
     */
    private int getClosestCellId(double x, double y, double z) {
        // floor is used rather than a cast so that negative coordinates fall into the lower cell.
        // -0.5 maps to cell -1, while a cast would give 0.
        int cellX = (int) Math.floor(x);
        int cellY = (int) Math.floor(y);
        int cellZ = (int) Math.floor(z);

        double minDistanceSq = Double.MAX_VALUE;
        int targetCellId = 0;

        // Each cell's feature point lies inside its own unit cell. The search therefore covers the
        // 27 cells around the block's cell.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                for (int k = -1; k <= 1; k++) {
                    int neighborX = cellX + i;
                    int neighborY = cellY + j;
                    int neighborZ = cellZ + k;

                    long hash = hash3D(neighborX, neighborY, neighborZ);

                    double ptX = neighborX + getPseudoRandomOffset(hash, 0);
                    double ptY = neighborY + getPseudoRandomOffset(hash, 1);
                    double ptZ = neighborZ + getPseudoRandomOffset(hash, 2);

                    double deltaX = ptX - x;
                    double deltaY = ptY - y;
                    double deltaZ = ptZ - z;
                    double distSq = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;

                    // Because the comparison is strict, a tie keeps the first cell in loop order,
                    // which keeps the result deterministic.
                    if (distSq < minDistanceSq) {
                        minDistanceSq = distSq;
                        // The cell id is the cell's hash cut to 32 bits, not its coordinates.
                        targetCellId = (int) hash;
                    }
                }
            }
        }
        return targetCellId;
    }

    /**
     * Creates a 3 dimensional hash for the x y z.
     *
     * @param x the x coordinate.
     * @param y the y coordinate.
     * @param z the z coordinate.
     * @return the hash.
     */
    private long hash3D(int x, int y, int z) {
        // Each axis is multiplied by a different constant in long arithmetic and the products are
        // XORed together.
        long h = (x * 73856093L) ^ (y * 19349663L) ^ (z * 83492791L);
        // The high bits are folded into the low bits, because only the low 32 bits survive the
        // cast to int.
        return h ^ (h >>> 16);
    }

    /**
     * Gets an offset based on a hash.
     *
     * @param hash  the hash.
     * @param index the index.
     * @return the offset.
     */
    private double getPseudoRandomOffset(long hash, int index) {
        // Adding a per-axis step to the hash gives x, y and z different offsets from one hash.
        long v = hash + (index * 12345L);
        v ^= v << 13;
        v ^= v >>> 17;
        v ^= v << 5;
        // The offset falls in [0, 0.999] in steps of 0.001.
        return (Math.abs(v) % 1000) / 1000.0;
    }

    /**
     * Creates a new pattern builder.
     *
     * @return the pattern builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The Voronoi Pattern Builder.
     */
    public static final class Builder {
        private final List<Material> pool = new ArrayList<>();
        /**
         * This default of 8 is used unless withScale is called.
         */
        private double scale = 8.0;

        /**
         * Adds a material to this builder.
         *
         * @param material the material.
         * @return the builder.
         */
        public Builder addMaterial(Material material) {
            Objects.requireNonNull(material, "Material cannot be null");
            pool.add(material);
            return this;
        }

        /**
         * Sets the scale for this builder.
         *
         * @param scale the scale.
         * @return the builder.
         */
        public Builder withScale(double scale) {
            if (scale <= 0) throw new IllegalArgumentException("Scale must be greater than 0");
            this.scale = scale;
            return this;
        }

        /**
         * Builds this Voronoi Pattern builder.
         *
         * @return the pattern.
         */
        public VoronoiPattern build() {
            if (pool.isEmpty()) throw new IllegalStateException("VoronoiPattern requires at least one material in its selection pool.");
            // The pool is copied so that later calls to addMaterial do not change a built pattern.
            return new VoronoiPattern(new ArrayList<>(pool), scale);
        }
    }
}
