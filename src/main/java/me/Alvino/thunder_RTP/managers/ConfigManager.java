/*
 * Reads the plugin's config.yml and hands out typed values, each with a built-in default.
 * loadConfig writes the bundled default file if none exists, reloads the file from disk, and
 * caches each mode's capacity and display name. Every other getter reads the live
 * FileConfiguration on each call, so its result follows the most recent loadConfig. Path arguments
 * are resolved under a fixed section such as messages., sounds. or teleport..
 */
package me.Alvino.thunder_RTP.managers;

import java.util.HashMap;
import java.util.Map;

import me.Alvino.thunder_RTP.Thunder_RTP;
import me.Alvino.thunder_RTP.models.GameMode;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final Thunder_RTP plugin;
    private FileConfiguration config;
    private final Map<GameMode, Integer> modeCapacities;
    private final Map<GameMode, String> modeDisplayNames;

    public ConfigManager(Thunder_RTP plugin) {
        this.plugin = plugin;
        this.modeCapacities = new HashMap<>();
        this.modeDisplayNames = new HashMap<>();
        loadConfig();
    }

    public void loadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        
        // Load game modes
        loadGameModes();
    }

    private void loadGameModes() {
        ConfigurationSection modes = config.getConfigurationSection("modes");
        // Without a modes section both maps stay empty, so getCapacity and getDisplayName fall
        // back to each enum constant's defaults.
        if (modes == null) return;

        for (GameMode mode : GameMode.values()) {
            String modeName = mode.name();
            if (modes.contains(modeName)) {
                ConfigurationSection modeSection = modes.getConfigurationSection(modeName);
                // A mode set to enabled: false is simply left out of the maps. It then still gets
                // the enum's default capacity and plain name; it is not refused.
                if (modeSection != null && modeSection.getBoolean("enabled", true)) {
                    modeCapacities.put(mode, modeSection.getInt("capacity", mode.getDefaultCapacity()));
                    modeDisplayNames.put(mode, modeSection.getString("display-name", mode.name()));
                }
            }
        }
    }

    public int getTeleportMinRange() {
        return config.getInt("teleport.min-range", 10000);
    }

    public int getTeleportMaxRange() {
        return config.getInt("teleport.max-range", 20000);
    }

    public boolean isSafeLandingEnabled() {
        return config.getBoolean("teleport.safe-landing.enabled", true);
    }

    public int getWaterDuration() {
        // GameManager passes this value as the runTaskLater delay, so it counts server ticks; the
        // default of 60 is three seconds at 20 ticks a second.
        return config.getInt("teleport.safe-landing.water-duration", 60);
    }

    public int getDangerousHeight() {
        return config.getInt("teleport.safe-landing.dangerous-height", 3);
    }

    public String getMessage(String path) {
        // Example: getMessage("quarry-full") returns the prefix followed by the text at
        // messages.quarry-full. A missing key yields the prefix alone.
        String prefix = config.getString("messages.prefix", "§6[Thunder RTP] ");
        String message = config.getString("messages." + path, "");
        return prefix + message;
    }

    public String getDisplayName(GameMode mode) {
        return modeDisplayNames.getOrDefault(mode, mode.name());
    }

    public int getCapacity(GameMode mode) {
        return modeCapacities.getOrDefault(mode, mode.getDefaultCapacity());
    }

    public Sound getSound(String path) {
        String soundName = config.getString("sounds." + path + ".sound");
        // A name that matches no Sound constant makes valueOf throw IllegalArgumentException; only
        // a missing key returns null.
        return soundName != null ? Sound.valueOf(soundName) : null;
    }

    public float getSoundVolume(String path) {
        return (float) config.getDouble("sounds." + path + ".volume", 1.0);
    }

    public float getSoundPitch(String path) {
        return (float) config.getDouble("sounds." + path + ".pitch", 1.0);
    }

    public String getActionBarFormat() {
        return config.getString("action-bar.format", "§6Players: §e%current%§7/§e%max%");
    }

    public int getActionBarInterval() {
        return config.getInt("action-bar.update-interval", 20);
    }

    public FileConfiguration getConfig() {
        return config;
    }
}
