/*
 * Handles /join and holds the static helpers that the other commands share: mode lookup by name in
 * any case, prefix completion in any case, the lower-case mode names and the unknown-mode message.
 * A player's command becomes a mode plus an optional owner name for the game manager's joinGame.
 * Completion offers modes first, then the game manager's owners of that mode.
 */
package me.Alvino.thunder_RTP.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Alvino.thunder_RTP.Thunder_RTP;
import me.Alvino.thunder_RTP.models.GameMode;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /join <mode> [player]: without a player it creates a quarry, with one it joins that
 * player's quarry of the mode.
 */
public class JoinCommand implements CommandExecutor, TabCompleter {
    /**
     * Built from GameMode.values(), so the modes appear in enum order, e.g. [DUAL, SQUAD, HEXA,
     * OCTA].
     */
    static final String UNKNOWN_MODE = "§cUnknown mode! Available modes: " + Arrays.toString(GameMode.values());
    private final Thunder_RTP plugin;

    public JoinCommand(Thunder_RTP plugin) {
        this.plugin = plugin;
    }

    /**
     * Matches a mode name whatever its case. Null for an unknown name.
     */
    static GameMode parseMode(String name) {
        for (GameMode mode : GameMode.values()) {
            // equalsIgnoreCase is false for a null name, so null input also gives null.
            if (mode.name().equalsIgnoreCase(name)) return mode;
        }
        return null;
    }

    /**
     * The names that start with what was typed, whatever its case.
     */
    static List<String> complete(List<String> names, String typed) {
        List<String> matches = new ArrayList<>();
        for (String name : names) {
            // Both sides are lower-cased, so "S" matches "squad" and an empty word matches every
            // name; the names keep their own case in the result.
            if (name.toLowerCase().startsWith(typed.toLowerCase())) matches.add(name);
        }
        return matches;
    }

    static List<String> modeNames() {
        List<String> names = new ArrayList<>();
        for (GameMode mode : GameMode.values()) names.add(mode.name().toLowerCase());
        return names;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can join quarries!");
            return true;
        }
        if (args.length < 1) return false;

        GameMode mode = parseMode(args[0]);
        if (mode == null) {
            sender.sendMessage(UNKNOWN_MODE);
            return true;
        }
        // A third or later argument is ignored.
        plugin.getGameManager().joinGame((Player) sender, mode, args.length > 1 ? args[1] : null);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return complete(modeNames(), args[0]);
        GameMode mode = parseMode(args[0]);
        // An unknown first word gives no owners, as for "/join trio ".
        if (args.length == 2 && mode != null) {
            return complete(plugin.getGameManager().getPlayersWithQuarries(mode), args[1]);
        }
        return new ArrayList<>();
    }
}
