package me.Alvino.thunder_RTP.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.Alvino.thunder_RTP.Thunder_RTP;
import me.Alvino.thunder_RTP.managers.ConfigManager;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * One waiting group for a GameMode. While it has players, a repeating task refreshes their action
 * bar. The group is emptied after a group teleport.
 */
public class Quarry {
    private final GameMode mode;
    private final List<Player> players;
    private final String ownerName;
    private final Random random;
    private BukkitTask actionBarTask;
    private final String id;
    
    public Quarry(GameMode mode, String ownerName) {
        this.mode = mode;
        this.players = new ArrayList<>();
        this.ownerName = ownerName;
        this.random = new Random();
        // The first 8 characters of a random UUID string, which are all hex digits.
        this.id = UUID.randomUUID().toString().substring(0, 8);
        // Starts at once with a delay of 0 ticks, so the task exists even before the first player
        // joins.
        startActionBarTask();
    }
    
    private void startActionBarTask() {
        int interval = Thunder_RTP.getInstance().getConfigManager().getActionBarInterval();
        this.actionBarTask = Thunder_RTP.getInstance().getServer().getScheduler().runTaskTimer(
            Thunder_RTP.getInstance(),
            this::updateActionBar,
            0L,
            interval
        );
    }
    
    public void addPlayer(Player player) {
        // Does nothing when full. The caller gets no signal that the player was not added.
        if (!isFull()) {
            players.add(player);
            
            // Play join sound for the joining player
            ConfigManager configManager = Thunder_RTP.getInstance().getConfigManager();
            Sound joinSound = configManager.getSound("join");
            if (joinSound != null) {
                float volume = configManager.getSoundVolume("join");
                float pitch = configManager.getSoundPitch("join");
                player.playSound(player.getLocation(), joinSound, volume, pitch);
            }
            
            // Send join/create title
            String displayName = configManager.getDisplayName(mode);
            ConfigurationSection titleConfig = configManager.getConfig().getConfigurationSection("titles.join");
            if (titleConfig != null) {
                String title = titleConfig.getString("title", "§6⚔ %mode% Quarry §6⚔")
                    .replace("%mode%", displayName);
                
                String subtitle = titleConfig.getString("subtitle", "§aJoined %quarry_owner%'s quarry!")
                    .replace("%quarry_owner%", ownerName)
                    .replace("%mode%", displayName);
                
                int fadeIn = titleConfig.getInt("fade-in", 10);
                int stay = titleConfig.getInt("stay", 70);
                int fadeOut = titleConfig.getInt("fade-out", 20);
                
                player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
            }

            // Determine if player is host (creator) or just joining
            String messageKey = player.getName().equals(ownerName) ? "create-quarry" : "join-quarry";
            
            // Send join message with all placeholders
            String message = configManager.getMessage(messageKey)
                .replace("%quarry_owner%", ownerName)
                .replace("%mode%", displayName)
                .replace("%current%", String.valueOf(players.size()))
                .replace("%max%", String.valueOf(configManager.getCapacity(mode)));
            player.sendMessage(message);
            
            // Notify other players and play their configured sound
            String joinMessage = configManager.getMessage("player-joined")
                .replace("%player%", player.getName());
                
            for (Player p : players) {
                // Compares by reference, so only the joining player itself is skipped.
                if (p != player) {
                    // Play the configured notification sound
                    Sound notifySound = configManager.getSound("join.notify");
                    if (notifySound == null) {
                        notifySound = Sound.BLOCK_NOTE_BLOCK_PLING; // Default if not configured
                    }
                    float volume = configManager.getSoundVolume("join.notify");
                    float pitch = configManager.getSoundPitch("join.notify");
                    p.playSound(p.getLocation(), notifySound, volume, pitch);
                    
                    p.sendMessage(joinMessage);
                }
            }
        }
    }
    
    public boolean isFull() {
        // Capacity is read from ConfigManager on each call, not from
        // GameMode.getDefaultCapacity().
        return players.size() >= Thunder_RTP.getInstance().getConfigManager().getCapacity(mode);
    }
    
    public void teleportAll() {
        if (players.isEmpty()) {
            return;
        }
        
        ConfigManager configManager = Thunder_RTP.getInstance().getConfigManager();
        // Everyone is sent to the world of the first player in the list, to one shared random
        // spot.
        World world = players.get(0).getWorld();
        Location location = getRandomLocation(world);
        if (location == null) {
            // No safe spot: the group is told and dissolved as after a teleport, so its players
            // can join again.
            for (Player player : getPlayers()) {
                player.sendMessage(configManager.getMessage("no-safe-spot"));
                Thunder_RTP.getInstance().getGameManager().removeFromQuarry(player);
            }
            cleanup();
            return;
        }
        
        // Create a copy of the players list to avoid concurrent modification
        List<Player> playersToTeleport = new ArrayList<>(players);
        
        for (Player player : playersToTeleport) {
            // Create a new location for each player
            Location safeLocation = location.clone();
            safeLocation.setY(safeLocation.getY() + 1.0); // Spawn 1 block above the ground
            
            player.teleport(safeLocation);
            
            // Play teleport sound
            Sound teleportSound = configManager.getSound("teleport");
            if (teleportSound != null) {
                float volume = configManager.getSoundVolume("teleport");
                float pitch = configManager.getSoundPitch("teleport");
                player.playSound(player.getLocation(), teleportSound, volume, pitch);
            }
            
            // Send teleport title
            ConfigurationSection teleportTitle = configManager.getConfig().getConfigurationSection("titles.teleport");
            if (teleportTitle != null) {
                String title = teleportTitle.getString("title", "§6⚡ Teleporting §6⚡");
                String subtitle = teleportTitle.getString("subtitle", "§aGroup teleport successful!");
                int fadeIn = teleportTitle.getInt("fade-in", 10);
                int stay = teleportTitle.getInt("stay", 70);
                int fadeOut = teleportTitle.getInt("fade-out", 20);
                
                player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
            }
            
            player.sendMessage(configManager.getMessage("teleporting"));
            
            // Remove player from the quarry after teleport
            Thunder_RTP.getInstance().getGameManager().removeFromQuarry(player);
        }
        
        // Clear the players list
        cleanup();
    }
    
    /**
     * Retries until isSafeLocation accepts a column, and gives null after 50 rejected columns.
     */
    private Location getRandomLocation(World world) {
        ConfigManager configManager = Thunder_RTP.getInstance().getConfigManager();
        int minRange = configManager.getTeleportMinRange();
        int maxRange = configManager.getTeleportMaxRange();
        
        Location location;
        int attempts = 0;
        do {
            if (++attempts > 50) return null;
            // maxRange must exceed minRange, or nextInt throws IllegalArgumentException. For
            // example, with min 500 and max 5000, each axis gets 500..4999 before the sign flip.
            int x = random.nextInt(maxRange - minRange) + minRange;
            int z = random.nextInt(maxRange - minRange) + minRange;
            
            // Randomly choose positive or negative direction
            if (random.nextBoolean()) x *= -1;
            if (random.nextBoolean()) z *= -1;
            
            // Get the highest block at this position
            int y = world.getHighestBlockYAt(x, z);
            location = new Location(world, x, y, z);
            
        } while (!isSafeLocation(location));
        
        // Runs after the loop, so it may alter blocks at the chosen spot.
        if (configManager.isSafeLandingEnabled()) {
            makeSafeLanding(location);
        }
        
        return location;
    }
    
    /**
     * Checks the highest-block position, the block above it, the block below it, and a 3x3 ring at
     * the same height.
     */
    private boolean isSafeLocation(Location location) {
        // Check if the location is above the world's minimum height
        if (location.getY() <= 0) {
            return false;
        }
        
        // Reject liquid at the location itself
        if (location.getBlock().getType() == Material.WATER || 
            location.getBlock().getType() == Material.LAVA ||
            location.getBlock().getType().toString().contains("WATER") ||
            location.getBlock().getType().toString().contains("LAVA")) {
            return false;
        }
        
        // Reject liquid in the block above
        Location above = location.clone().add(0, 1, 0);
        if (above.getBlock().getType() == Material.WATER || 
            above.getBlock().getType() == Material.LAVA ||
            above.getBlock().getType().toString().contains("WATER") ||
            above.getBlock().getType().toString().contains("LAVA")) {
            return false;
        }
        
        // Check if the location is above a solid block
        Location below = location.clone().subtract(0, 1, 0);
        // Ground must be solid. The list below then excludes hazardous surfaces.
        if (!below.getBlock().getType().isSolid()) {
            return false;
        }
        
        // Check surrounding blocks for liquids
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Location check = location.clone().add(x, 0, z);
                Material type = check.getBlock().getType();
                if (type == Material.WATER || 
                    type == Material.LAVA ||
                    type.toString().contains("WATER") ||
                    type.toString().contains("LAVA")) {
                    return false;
                }
            }
        }
        
        // Check for dangerous blocks at the location, the surface the players stand on
        Material groundBlock = location.getBlock().getType();
        // Matching by name covers every leaf and ice variant in one test.
        if (groundBlock.toString().contains("LEAVES") || // Avoid tree leaves
            groundBlock.toString().contains("ICE") || // Avoid ice
            groundBlock.toString().contains("WATER") || // Avoid water
            groundBlock.toString().contains("LAVA") || // Avoid lava
            groundBlock == Material.MAGMA_BLOCK || // Avoid magma blocks
            groundBlock == Material.POINTED_DRIPSTONE || // Avoid dripstone
            groundBlock == Material.CAMPFIRE || // Avoid campfires
            groundBlock == Material.SOUL_CAMPFIRE || // Avoid soul campfires
            groundBlock == Material.WATER || // Avoid water
            groundBlock == Material.LAVA) { // Avoid lava
            return false;
        }
        
        return true;
    }
    
    private void makeSafeLanding(Location location) {
        // Prevent fall damage if the drop is too high
        if (getFallHeight(location) > 3) {
            // Place a temporary water block to prevent fall damage
            location.getBlock().setType(Material.WATER);
            // Remove the water block after a short delay
            Thunder_RTP.getInstance().getServer().getScheduler().runTaskLater(
                Thunder_RTP.getInstance(),
                () -> location.getBlock().setType(Material.AIR),
                60L // 3 seconds
            );
        }
    }
    
    /**
     * Counts consecutive air, water or lava blocks straight below the location. The scan stops at
     * the first other block, below Y 0, or after 256 blocks.
     */
    private int getFallHeight(Location location) {
        int height = 0;
        Location check = location.clone();
        while (height < 256) { // Limit the scan depth
            check.subtract(0, 1, 0);
            if (check.getY() < 0) break;
            
            Material type = check.getBlock().getType();
            if (type.isAir() || type == Material.WATER || type == Material.LAVA) {
                height++;
            } else {
                break;
            }
        }
        return height;
    }
    
    public String getId() {
        return id;
    }
    
    public int getPlayerCount() {
        return players.size();
    }
    
    public List<Player> getPlayers() {
        // Returns a copy, so callers cannot change the quarry's own membership.
        return new ArrayList<>(players);
    }
    
    public void removePlayer(Player player) {
        players.remove(player);
        
        // Always clear action bar for the leaving player
        if (player.isOnline()) {
            player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent("")
            );
            // Play leave sound
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
            player.sendMessage("§c← §7You left the " + mode.name() + " Quarry.");
        }
        
        // Stop the action bar task once the quarry is empty
        if (players.isEmpty() && actionBarTask != null) {
            actionBarTask.cancel();
            actionBarTask = null;
        } else {
            // Update action bar for remaining players
            updateActionBar();
        }
    }
    
    /**
     * Runs on the main thread through runTaskTimer. It is also where disconnected players get
     * dropped from the list.
     */
    private void updateActionBar() {
        if (players.isEmpty()) {
            // If there are no players, cancel the task immediately
            if (actionBarTask != null) {
                actionBarTask.cancel();
                actionBarTask = null;
            }
            return;
        }
        
        // Remove any players who are no longer online
        players.removeIf(player -> !player.isOnline());
        
        // Check again if we have any players left after removing offline ones
        if (players.isEmpty()) {
            if (actionBarTask != null) {
                actionBarTask.cancel();
                actionBarTask = null;
            }
            return;
        }
        
        String format = Thunder_RTP.getInstance().getConfigManager().getActionBarFormat();
        String actionBar = format
            .replace("%current%", String.valueOf(players.size()))
            .replace("%max%", String.valueOf(Thunder_RTP.getInstance().getConfigManager().getCapacity(mode)));
        
        for (Player player : players) {
            player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(actionBar)
            );
        }
    }
    
    public void cleanup() {
        // After this runs, the quarry holds no players and no running task.
        if (actionBarTask != null) {
            actionBarTask.cancel();
            actionBarTask = null;
        }
        
        // Clear action bar for all remaining players
        for (Player player : players) {
            if (player.isOnline()) {
                player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    new TextComponent("")
                );
            }
        }
        
        players.clear();
    }
    
    public String getOwnerName() {
        return ownerName;
    }
    
    public GameMode getMode() {
        return mode;
    }

    /**
     * This teleports with the 1-block lift used by teleportAll and leaves quarry membership
     * unchanged. It uses the same titles.teleport section, with different fallback texts.
     */
    public void forceTeleport(Player player) {
        World world = player.getWorld();
        Location location = getRandomLocation(world);
        if (location == null) {
            player.sendMessage(Thunder_RTP.getInstance().getConfigManager().getMessage("no-safe-spot"));
            return;
        }
        player.teleport(location.clone().add(0, 1, 0));
        
        // Play teleport sound
        ConfigManager configManager = Thunder_RTP.getInstance().getConfigManager();
        Sound teleportSound = configManager.getSound("teleport");
        if (teleportSound != null) {
            float volume = configManager.getSoundVolume("teleport");
            float pitch = configManager.getSoundPitch("teleport");
            player.playSound(player.getLocation(), teleportSound, volume, pitch);
        }
        
        ConfigurationSection teleportTitle = configManager.getConfig().getConfigurationSection("titles.teleport");
        if (teleportTitle != null) {
            String title = teleportTitle.getString("title", "§6⚡ Force Teleport §6⚡");
            String subtitle = teleportTitle.getString("subtitle", "§aYou have been force teleported!");
            int fadeIn = teleportTitle.getInt("fade-in", 10);
            int stay = teleportTitle.getInt("stay", 70);
            int fadeOut = teleportTitle.getInt("fade-out", 20);
            
            player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
        }
        
        player.sendMessage(configManager.getMessage("teleporting"));
    }

    /**
     * Same as cleanup, but the players stay in the list.
     */
    public void clearActionBar() {
        // Cancel the action bar update task
        if (actionBarTask != null) {
            actionBarTask.cancel();
            actionBarTask = null;
        }
        
        // Clear action bar for all remaining players
        for (Player player : players) {
            if (player.isOnline()) {
                player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    new TextComponent("")
                );
            }
        }
    }
}
