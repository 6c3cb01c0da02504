/*
 * Checks that the first argument names an online player and the second names a mode, then passes
 * both to the game manager's forceChangeQuarry and confirms to the sender unless they moved
 * themselves. Mode lookup, the unknown-mode text and completion all come from JoinCommand's static
 * helpers. Completion offers online player names for the first word and mode names for the second.
 */
package me.Alvino.thunder_RTP.commands;

import java.util.ArrayList;
import java.util.List;

import me.Alvino.thunder_RTP.Thunder_RTP;
import me.Alvino.thunder_RTP.models.GameMode;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /forcechange <player> <mode>: moves an online player into an open quarry of the mode, or
 * a new one.
 */
public class ForceChangeCommand implements CommandExecutor, TabCompleter {
    private final Thunder_RTP plugin;

    public ForceChangeCommand(Thunder_RTP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false makes the server answer with the command's usage line, as for
        // "/forcechange bob" in the tests.
        if (args.length < 2) return false;

        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage("§cPlayer " + args[0] + " is not online!");
            return true;
        }
        GameMode mode = JoinCommand.parseMode(args[1]);
        if (mode == null) {
            sender.sendMessage(JoinCommand.UNKNOWN_MODE);
            return true;
        }
        plugin.getGameManager().forceChangeQuarry(target, mode);
        // A sender who moves themselves gets no extra line here, only what forceChangeQuarry sends
        // them.
        if (sender != target) {
            sender.sendMessage("§aMoved " + target.getName() + " to a " + mode.name() + " quarry.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> names = new ArrayList<>();
            for (Player player : plugin.getServer().getOnlinePlayers()) names.add(player.getName());
            return JoinCommand.complete(names, args[0]);
        }
        if (args.length == 2) return JoinCommand.complete(JoinCommand.modeNames(), args[1]);
        return new ArrayList<>();
    }
}
