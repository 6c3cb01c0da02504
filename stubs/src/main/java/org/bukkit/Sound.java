// Stand-in for the Bukkit API, which is not served here: the sounds that the plug-in and its
// config.yml name.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_BASS, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ENDERMAN_TELEPORT
}
