// Stand-in for the Bukkit API, which is not served here: the materials that the plug-in names and
// the stand-in world is built of.
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS_BLOCK, SAND, WATER, LAVA, MAGMA_BLOCK, POINTED_DRIPSTONE, CAMPFIRE, SOUL_CAMPFIRE;

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return this != AIR && this != WATER && this != LAVA;
    }
}
