// Stand-in for a Minecraft server, which is not served here. It loads the plug-in that plugin.yml on
// the class path names, then lets a person type what players do and prints what they receive.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A class that is built and driven directly, whereas Bukkit's Server is an interface that the
 * running server implements.
 */
public class Server {
    private static final String HELP = "Type: connect <name> | op <name> | <name|console> /<command> [args]"
            + " | tab <name|console> /<command> [args] | disconnect <name> | tick <n> | stop";
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<?, ?> permissions;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender(this, "console", true) { };
    private final JavaPlugin plugin;

    /** Loads the plug-in as a server does: main class, data folder plugins/<name>/, onEnable. */
    public Server(File directory) throws ReflectiveOperationException {
        Map<?, ?> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        permissions = (Map<?, ?>) description.get("permissions");
        Map<?, ?> declared = (Map<?, ?>) description.get("commands");
        for (Map.Entry<?, ?> entry : declared.entrySet()) {
            Map<?, ?> command = (Map<?, ?>) entry.getValue();
            commands.put(entry.getKey().toString(), new PluginCommand((String) command.get("usage"), (String) command.get("permission")));
        }
        String name = description.get("name").toString();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(directory, "plugins/" + name));
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public boolean isGrantedToAll(String permission) {
        Object declared = permissions == null ? null : permissions.get(permission);
        return declared instanceof Map && "true".equals(String.valueOf(((Map<?, ?>) declared).get("default")));
    }

    public Player connect(String name) {
        if (players.containsKey(name.toLowerCase())) throw new IllegalArgumentException(name + " is online already");
        Player player = new Player(this, name, new Location(world, 0.5, world.getHighestBlockYAt(0, 0) + 1, 0.5));
        player.setOp(ops.contains(name.toLowerCase()));
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Makes the named player an op from now on, online or not. */
    public void op(String name) {
        ops.add(name.toLowerCase());
        Player player = getPlayerExact(name);
        if (player != null) player.setOp(true);
    }

    public void disconnect(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
    }

    /** Runs a typed "/name args" as the sender. */
    public void dispatchCommand(CommandSender sender, String line) {
        // Returns nothing, whereas Bukkit's Server.dispatchCommand returns a boolean.
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("§cUnknown command: /" + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completions for the last word of a partly typed "/name args". */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^\\s*/", "").split(" +", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void shutdown() {
        plugin.onDisable();
    }

    private Player player(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? console : player(name);
    }

    /** Handles one typed line, lets one tick pass (or the typed number), and prints what each sender received. */
    private void handle(String line, PrintStream out) {
        String[] words = line.stripLeading().split(" +", 3);
        int ticks = 1;
        try {
            switch (words[0]) {
                case "connect" -> connect(words[1]);
                case "op" -> op(words[1]);
                case "disconnect" -> disconnect(player(words[1]));
                case "tick" -> ticks = Integer.parseInt(words[1]);
                case "tab" -> out.println("completions: " + tabComplete(sender(words[1]), words[2]));
                default -> dispatchCommand(sender(words[0]), line.stripLeading().split(" +", 2)[1]);
            }
        } catch (RuntimeException e) {
            out.println("Could not do that (" + e.getMessage() + "). " + HELP);
        }
        tick(ticks);
        List<CommandSender> senders = new ArrayList<>(players.values());
        senders.add(0, console);
        for (CommandSender sender : senders) {
            for (String received : sender.received) out.println("[" + sender.getName() + "] " + received);
            sender.received.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."));
        out.println("Stand-in server started. " + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) server.handle(line, out);
        }
        server.shutdown();
    }
}
