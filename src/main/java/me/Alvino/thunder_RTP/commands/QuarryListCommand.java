/*
 * Answers the quarries command by listing every quarry that the game manager reports as not yet
 * full, one line each. Senders holding the admin permission also get a hint about
 * force-teleporting.
 */
package me.Alvino.thunder_RTP.commands;

import java.util.List;

import me.Alvino.thunder_RTP.Thunder_RTP;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class QuarryListCommand implements CommandExecutor {
    private final Thunder_RTP plugin;

    public QuarryListCommand(Thunder_RTP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        List<String> availableQuarries = plugin.getGameManager().getAvailableQuarries();
        
        if (availableQuarries.isEmpty()) {
            sender.sendMessage("§cNo active quarries available! Create one by using /join <mode>");
            // Every path returns true, which tells Bukkit the command was handled, so Bukkit never
            // prints the command's usage text.
            return true;
        }
        
        sender.sendMessage("§6Available Quarries:");
        for (String quarry : availableQuarries) {
            sender.sendMessage("§7- §f" + quarry);
        }
        
        if (sender.hasPermission("thunderrtp.admin")) {
            sender.sendMessage("§eUse §f/forcetp <player> <quarry_owner/id> §eto force teleport players.");
        }
        
        return true;
    }
}
