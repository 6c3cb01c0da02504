/*
 * Sends operators a fixed guide to the commands and modes each time they join the server; other
 * players get nothing.
 */
package me.Alvino.thunder_RTP.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class WelcomeListener implements Listener {
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // This checks operator status, not the thunderrtp.admin permission that the quarry list
        // checks, so a non-op holder of that permission sees no guide.
        if (player.isOp()) {
            // Send a welcome message with command information
            player.sendMessage("");
            player.sendMessage("§6§l⚡ Thunder RTP Plugin Guide §6§l⚡");
            // The §m code strikes the dashes through, so they show as a solid rule; a colour or
            // format code lasts until the end of its message.
            player.sendMessage("§7§m--------------------------------");
            player.sendMessage("§eAvailable Commands:");
            player.sendMessage("§b/join <mode> §7- Create a new quarry");
            player.sendMessage("§b/join <mode> <player> §7- Join another player's quarry");
            player.sendMessage("§b/quarries §7- List all available quarries");
            player.sendMessage("§b/leavequarry §7- Leave your current quarry");
            player.sendMessage("");
            player.sendMessage("§eAdmin Commands:");
            player.sendMessage("§c/forcetp <player> <quarry_owner/id> §7- Force teleport a player");
            player.sendMessage("");
            player.sendMessage("§eAvailable Modes:");
            // These player counts are literal text and are not read from ConfigManager, so a
            // capacity changed in the config is not shown here.
            player.sendMessage("§7- §fDUAL §7(2 players)");
            player.sendMessage("§7- §fSQUAD §7(4 players)");
            player.sendMessage("§7- §fHEXA §7(6 players)");
            player.sendMessage("§7- §fOCTA §7(8 players)");
            player.sendMessage("§7§m--------------------------------");
            player.sendMessage("");
        }
    }
}
