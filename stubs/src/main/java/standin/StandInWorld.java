// Stand-in for a host world: blocks that hold a Material, air until set.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public record StandInWorld(String name, Map<String, Material> blocks) implements World {

    public StandInWorld(String name) {
        this(name, new ConcurrentHashMap<>());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        private String key() { return x + "," + y + "," + z; }

        @Override public Material getType() { return world.blocks.getOrDefault(key(), Material.AIR); }
        /**
         * Only the type is stored; Bukkit's setType(Material) also applies physics to the block
         * and its neighbours.
         */
        @Override public void setType(Material type) { world.blocks.put(key(), type); }
        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
        @Override public int getZ() { return z; }
    }
}
