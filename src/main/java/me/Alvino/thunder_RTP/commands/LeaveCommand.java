/*
 * Passes a player to the game manager's leaveQuarry and refuses the console. Arguments are
 * ignored, and any answer to the player, even when they are in no quarry, comes from that call.
 */
package me.Alvino.thunder_RTP.commands;

import me.Alvino.thunder_RTP.Thunder_RTP;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /leavequarry: the player leaves the quarry they are waiting in.
 */
public class LeaveCommand implements CommandExecutor {
    private final Thunder_RTP plugin;

    public LeaveCommand(Thunder_RTP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can leave quarries!");
            return true;
        }
        plugin.getGameManager().leaveQuarry((Player) sender);
        return true;
    }
}
