package me.Alvino.thunder_RTP.listeners;

import me.Alvino.thunder_RTP.Thunder_RTP;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Drops a player who disconnects from their quarry, and tells the others who stay.
 */
public class PlayerListener implements Listener {
    private final Thunder_RTP plugin;

    public PlayerListener(Thunder_RTP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getGameManager().removePlayer(event.getPlayer());
    }
}
