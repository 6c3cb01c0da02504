// Stand-in for the Bukkit API, which is not served here: a world of rolling hills and seas, the
// same on every start, whose blocks stay as they are set.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private static final int SEA_LEVEL = 62;
    private final Map<List<Integer>, Material> changed = new HashMap<>();

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The highest block of the column that is not air. */
    public int getHighestBlockYAt(int x, int z) {
        int y = 255;
        while (y > 0 && getType(x, y, z).isAir()) y--;
        return y;
    }

    public Material getType(int x, int y, int z) {
        Material type = changed.get(List.of(x, y, z));
        if (type != null) return type;
        int ground = SEA_LEVEL + (int) Math.round(5 * Math.sin(x / 37.0) + 5 * Math.sin(z / 23.0));
        if (y < 0) return Material.AIR;
        if (y < ground) return Material.STONE;
        if (y == ground) return ground < SEA_LEVEL ? Material.SAND : Material.GRASS_BLOCK;
        return y <= SEA_LEVEL ? Material.WATER : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        changed.put(List.of(x, y, z), type);
    }
}
