/*
 * Lets a player force an early teleport of their quarry of one mode, limited by a cooldown per
 * player. The cooldown is read in seconds from force-teleport.cooldown and measured from the time
 * the game manager stored for the player. It restarts only when the player was in a quarry before
 * forcePlayerTeleport and in none after it.
 */
package me.Alvino.thunder_RTP.commands;

import me.Alvino.thunder_RTP.Thunder_RTP;
import me.Alvino.thunder_RTP.managers.GameManager;
import me.Alvino.thunder_RTP.models.GameMode;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /forcetp <mode>: teleports the sender's quarry before it is full, at most once per
 * force-teleport.cooldown seconds for each player.
 */
public class ForceTPCommand implements CommandExecutor {
    private final Thunder_RTP plugin;

    public ForceTPCommand(Thunder_RTP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can force teleport their quarry!");
            return true;
        }
        if (args.length < 1) return false;

        GameMode mode = JoinCommand.parseMode(args[0]);
        if (mode == null) {
            sender.sendMessage(JoinCommand.UNKNOWN_MODE);
            return true;
        }

        Player player = (Player) sender;
        GameManager gameManager = plugin.getGameManager();
        Long lastForceTeleport = gameManager.getLastForceTeleport(player);
        // Defaults to 60 seconds when the key is absent; multiplying by 1000L makes the product a
        // long.
        long cooldownMillis = plugin.getConfigManager().getConfig().getInt("force-teleport.cooldown", 60) * 1000L;
        if (lastForceTeleport != null) {
            long leftMillis = lastForceTeleport + cooldownMillis - System.currentTimeMillis();
            if (leftMillis > 0) {
                player.sendMessage(plugin.getConfigManager().getMessage("force-tp.cooldown")
                    .replace("%seconds%", String.valueOf((leftMillis + 999) / 1000)));
                return true;
            }
        }

        // The teleport took place only if it dissolved the player's quarry.
        boolean wasInQuarry = gameManager.isPlayerInQuarry(player);
        gameManager.forcePlayerTeleport(player, mode);
        if (wasInQuarry && !gameManager.isPlayerInQuarry(player)) {
            gameManager.updateForceTeleportCooldown(player);
        }
        return true;
    }
}
