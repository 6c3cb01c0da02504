/*
 * Sets up the plugin when the server enables it, and shuts it down when the server disables it. On
 * enable it builds the config manager and the game manager. It then binds five command names to
 * their handler objects and registers two event listeners. On disable it asks the game manager to
 * tear down every quarry. Other classes reach the shared managers through the static instance and
 * the two getters.
 */
package me.Alvino.thunder_RTP;

import me.Alvino.thunder_RTP.commands.ForceChangeCommand;
import me.Alvino.thunder_RTP.commands.ForceTPCommand;
import me.Alvino.thunder_RTP.commands.JoinCommand;
import me.Alvino.thunder_RTP.commands.LeaveCommand;
import me.Alvino.thunder_RTP.commands.QuarryListCommand;
import me.Alvino.thunder_RTP.listeners.PlayerListener;
import me.Alvino.thunder_RTP.listeners.WelcomeListener;
import me.Alvino.thunder_RTP.managers.ConfigManager;
import me.Alvino.thunder_RTP.managers.GameManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class Thunder_RTP extends JavaPlugin {
    private static Thunder_RTP instance;
    private GameManager gameManager;
    private ConfigManager configManager;

    @Override
    public void onEnable() {
        // Set instance first
        instance = this;
        
        // Initialize managers
        configManager = new ConfigManager(this);
        gameManager = new GameManager(this);
        
        // Register commands
        JoinCommand joinCommand = new JoinCommand(this);
        // Each name used here must be declared in plugin.yml. For an undeclared name getCommand
        // returns null, and the chained call throws a NullPointerException that aborts the rest of
        // onEnable.
        getCommand("join").setExecutor(joinCommand);
        getCommand("join").setTabCompleter(joinCommand);
        
        getCommand("forcetp").setExecutor(new ForceTPCommand(this));
        
        getCommand("quarries").setExecutor(new QuarryListCommand(this));
        getCommand("leavequarry").setExecutor(new LeaveCommand(this));
        
        ForceChangeCommand forceChangeCommand = new ForceChangeCommand(this);
        getCommand("forcechange").setExecutor(forceChangeCommand);
        getCommand("forcechange").setTabCompleter(forceChangeCommand);
        
        // Register event listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new WelcomeListener(), this);
        
        getLogger().info("Thunder RTP has been enabled!");
    }

    @Override
    public void onDisable() {
        // Clean up any active quarries
        if (gameManager != null) {
            gameManager.cleanup();
        }
        
        getLogger().info("Thunder RTP has been disabled!");
    }

    public static Thunder_RTP getInstance() {
        return instance;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }
}
