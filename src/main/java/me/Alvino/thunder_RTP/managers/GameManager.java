/*
 * Runs quarry lobbies. Players create or join a quarry for one mode, and when it fills, the quarry
 * teleports everyone together. A force command can instead send a partly filled quarry to a random
 * spot that passes isSafeLocation. Two maps hold the shared state: activeQuarries keeps the open
 * quarries per mode, keyed by the owner's lowercase name, and playerQuarries maps each waiting
 * player's UUID to their quarry. Each add or drop path edits both maps together. Location search,
 * landing water and per-quarry force-teleport counters serve the force path.
 */
package me.Alvino.thunder_RTP.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import me.Alvino.thunder_RTP.Thunder_RTP;
import me.Alvino.thunder_RTP.models.GameMode;
import me.Alvino.thunder_RTP.models.Quarry;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class GameManager {
    private final Thunder_RTP plugin;
    /**
     * The constructor creates one inner map per GameMode, so get(mode) is non-null until cleanup
     * clears the outer map.
     */
    private final Map<GameMode, Map<String, Quarry>> activeQuarries;
    /**
     * A player has an entry here only while waiting in a quarry that has not yet teleported.
     * Entries are dropped when the quarry teleports, so the same player can then start or join
     * another.
     */
    private final Map<UUID, Quarry> playerQuarries;
    private final Random random;
    /**
     * Holds the epoch milliseconds of each player's last force teleport, written by
     * updateForceTeleportCooldown and read by getLastForceTeleport. A missing entry means nothing
     * has been recorded.
     */
    private final Map<UUID, Long> forceTeleportCooldowns = new HashMap<>();
    /**
     * Counts force teleports used per quarry ID. The count is compared against
     * force-teleport.limits.<MODE> and removed once a successful force teleport dissolves that
     * quarry.
     */
    private final Map<String, Integer> quarryForceTeleportCounts = new HashMap<>();

    // Utility method for safe ActionBar removal
    private void removeActionBar(Player player) {
        // Sending an empty action-bar component replaces the text shown there, which clears it;
        // players who are offline are skipped.
        if (player != null && player.isOnline()) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(""));
        }
    }
    private void removeActionBarForAll(Collection<Player> players) {
        for (Player p : players) removeActionBar(p);
    }

    public GameManager(Thunder_RTP plugin) {
        this.plugin = plugin;
        this.activeQuarries = new HashMap<>();
        this.playerQuarries = new HashMap<>();
        this.random = new Random();
        
        // Initialize map for each game mode
        for (GameMode mode : GameMode.values()) {
            activeQuarries.put(mode, new HashMap<>());
        }
    }

    /**
     * A null targetPlayerName creates a new quarry owned by the caller, unless the caller still
     * owns one of that mode. Otherwise the caller joins that owner's open quarry in the same mode.
     */
    public void joinGame(Player player, GameMode mode, String targetPlayerName) {
        // A player already waiting in a quarry of any mode is turned away before anything else
        // happens.
        if (playerQuarries.containsKey(player.getUniqueId())) {
            player.sendMessage(plugin.getConfigManager().getMessage("already-in-quarry"));
            return;
        }

        Map<String, Quarry> modeQuarries = activeQuarries.get(mode);
        // An owner whose earlier quarry of this mode still has players goes back into it.
        if (targetPlayerName == null && modeQuarries.containsKey(player.getName().toLowerCase())) {
            targetPlayerName = player.getName();
        }

        if (targetPlayerName != null) {
            // Join target player's quarry
            Quarry targetQuarry = modeQuarries.get(targetPlayerName.toLowerCase());
            if (targetQuarry == null) {
                player.sendMessage(plugin.getConfigManager().getMessage("quarry-not-found").replace("%player%", targetPlayerName));
                return;
            }
            
            if (targetQuarry.isFull()) {
                player.sendMessage(plugin.getConfigManager().getMessage("quarry-full"));
                return;
            }
            
            joinQuarry(player, targetQuarry);
        } else {
            // Create new quarry
            Quarry newQuarry = new Quarry(mode, player.getName());
            // Keying by the creator's lowercase name allows one open quarry per player and mode.
            // The fill, leave and force paths remove the quarry by this same key.
            modeQuarries.put(player.getName().toLowerCase(), newQuarry);
            joinQuarry(player, newQuarry);
            player.sendMessage("§aCreated new quarry! Other players can join using: /join " + mode.name().toLowerCase() + " " + player.getName());
        }
    }

    private void joinQuarry(Player player, Quarry quarry) {
        // The player is added and mapped before the full check, so the check counts the joiner;
        // taking the last free place starts the teleport at once.
        quarry.addPlayer(player);
        playerQuarries.put(player.getUniqueId(), quarry);

        if (quarry.isFull()) {
            quarry.teleportAll();
            // After teleportAll the quarry leaves the open list and every member's mapping is
            // removed, so none of them still counts as being in a quarry.
            activeQuarries.get(quarry.getMode()).remove(quarry.getOwnerName().toLowerCase());
            quarry.getPlayers().forEach(p -> playerQuarries.remove(p.getUniqueId()));
        }
    }

    public void forcePlayerTeleport(Player player, GameMode mode) {
        ConfigManager configManager = plugin.getConfigManager();
        Map<String, Quarry> modeQuarries = activeQuarries.get(mode);
        
        // This runs before the caller's own quarry is examined, so the call stops here, even for a
        // member, when the requested mode has no open quarries.
        if (modeQuarries.isEmpty()) {
            player.sendMessage(configManager.getMessage("force-tp.no-active-quarries")
                .replace("%mode%", mode.name()));
            return;
        }
        Quarry currentQuarry = playerQuarries.get(player.getUniqueId());
        List<Player> playersToTeleport = new ArrayList<>();
        if (currentQuarry != null) {
            // DUAL mode is always blocked
            if (currentQuarry.getMode() == GameMode.DUAL) {
                player.sendMessage(configManager.getMessage("force-tp.dual-blocked"));
                return;
            }
            if (!currentQuarry.getMode().equals(mode)) {
                player.sendMessage(configManager.getMessage("force-tp.wrong-type")
                    .replace("%owner%", currentQuarry.getOwnerName())
                    .replace("%mode%", currentQuarry.getMode().name()));
                return;
            }
            
            String quarryId = currentQuarry.getId();
            int currentCount = quarryForceTeleportCounts.getOrDefault(quarryId, 0);
            // A mode with no limit entry gets 0, so it can never be force teleported: the check 0
            // >= 0 stops it at once.
            int maxForceTeleports = configManager.getConfig().getInt("force-teleport.limits." + currentQuarry.getMode().name(), 0);
            
            // The call goes on only while the count is below the limit. The count is then raised
            // before the location search, so a search that ends in no-safe-spot still uses up one
            // attempt while the quarry stays open.
            if (currentCount >= maxForceTeleports) {
                player.sendMessage(configManager.getMessage("force-tp.limit-reached")
                    .replace("%max%", String.valueOf(maxForceTeleports))
                    .replace("%mode%", currentQuarry.getMode().name()));
                return;
            }
            
            // Add all players from the quarry to the teleport list
            playersToTeleport.addAll(currentQuarry.getPlayers());
            
            // Increment the count for this quarry
            quarryForceTeleportCounts.put(quarryId, currentCount + 1);
            
            // Calculate remaining attempts
            int remaining = maxForceTeleports - (currentCount + 1);
            // Example: with a limit of 3 and one earlier use, the count becomes 2 and every member
            // is told 1 remains.
            String remainingMsg = configManager.getMessage("force-tp.remaining").replace("%remaining%", String.valueOf(remaining));
            
            // Broadcast message to all players in the quarry
            for (Player p : currentQuarry.getPlayers()) {
                p.sendMessage(remainingMsg);
            }

            // Clear the action bar before the quarry is dissolved
            currentQuarry.clearActionBar();

            // Generate random location using config values
            int minRange = configManager.getTeleportMinRange();
            int maxRange = configManager.getTeleportMaxRange();
            World world = player.getWorld();
            Location location;
            int attempts = 0;
            int MAX_ATTEMPTS = 50;
            int widenings = 0;
            int currentMinRange = minRange;
            int currentMaxRange = maxRange;
            do {
                attempts++;
                // nextInt needs the max range to be greater than the min range, or it throws
                // IllegalArgumentException. Each coordinate lies in [min, max), and the two random
                // sign flips can place the point in any quadrant, for example x = -13452.
                int x = random.nextInt(currentMaxRange - currentMinRange) + currentMinRange;
                int z = random.nextInt(currentMaxRange - currentMinRange) + currentMinRange;
                if (random.nextBoolean()) x *= -1;
                if (random.nextBoolean()) z *= -1;
                // The players stand on the highest block, one above it.
                int y = world.getHighestBlockYAt(x, z) + 1;
                location = new Location(world, x, y, z);
                // After 50 rejected tries the band widens and the counter resets. With 10000–20000
                // it becomes 8000–24000, then 6400–28800. After three widenings the search stops.
                if (attempts >= MAX_ATTEMPTS) {
                    // The search covers the original band plus three widened bands, with 50
                    // samples each, so it gives up after at most 200 samples.
                    if (++widenings > 3) break;
                    currentMinRange = (int)(currentMinRange * 0.8);
                    currentMaxRange = (int)(currentMaxRange * 1.2);
                    attempts = 0;
                }
            } while (!isSafeLocation(location));
            // The loop can also end through the break with an unsafe sample, so safety is checked
            // again. In that case the players are only told, and the quarry is not dissolved.
            if (!isSafeLocation(location)) {
                for (Player p : playersToTeleport) p.sendMessage(configManager.getMessage("no-safe-spot"));
                return;
            }
            if (configManager.isSafeLandingEnabled()) {
                makeSafeLanding(location);
            }

            // Dissolve the quarry, then teleport each player and show message
            currentQuarry.cleanup();
            for (Player p : playersToTeleport) {
                playerQuarries.remove(p.getUniqueId());
            }
            activeQuarries.get(currentQuarry.getMode()).remove(currentQuarry.getOwnerName().toLowerCase());

            for (Player p : playersToTeleport) {
                p.teleport(location);
                // The sound and its volume and pitch are read from config for each player. A
                // missing sounds.teleport.sound skips only the sound, not the teleport or the
                // message.
                Sound teleportSound = configManager.getSound("teleport");
                if (teleportSound != null) {
                    float volume = configManager.getSoundVolume("teleport");
                    float pitch = configManager.getSoundPitch("teleport");
                    p.playSound(p.getLocation(), teleportSound, volume, pitch);
                }
                p.sendMessage(configManager.getMessage("force-tp.success"));
            }
            // Removing the counter leaves no force-teleport record for a quarry ID that has been
            // dissolved.
            quarryForceTeleportCounts.remove(currentQuarry.getId());
            return;
        }
        // Not in quarry, show error and available quarries
        player.sendMessage(configManager.getMessage("force-tp.no-quarry")
            .replace("%mode%", mode.name())
            .replace("%owners%", String.join(", ", modeQuarries.values().stream()
                .map(Quarry::getOwnerName)
                .collect(Collectors.toList()))));
    }

    /**
     * Samples the configured band until isSafeLocation passes, with no limit on attempts. The feet
     * are placed at the highest block's own Y, not one above it.
     */
    private Location getRandomLocation(World world) {
        ConfigManager configManager = plugin.getConfigManager();
        int minRange = configManager.getTeleportMinRange();
        int maxRange = configManager.getTeleportMaxRange();
        
        Location location;
        do {
            int x = random.nextInt(maxRange - minRange) + minRange;
            int z = random.nextInt(maxRange - minRange) + minRange;
            if (random.nextBoolean()) x *= -1;
            if (random.nextBoolean()) z *= -1;

            int y = world.getHighestBlockYAt(x, z);
            location = new Location(world, x, y, z);
        } while (!isSafeLocation(location));

        if (configManager.isSafeLandingEnabled()) {
            makeSafeLanding(location);
        }
        return location;
    }

    public void forceChangeQuarry(Player player, GameMode mode) {
        // Remove player from current quarry
        if (isPlayerInQuarry(player)) {
            Quarry oldQuarry = playerQuarries.get(player.getUniqueId());
            oldQuarry.removePlayer(player);
            playerQuarries.remove(player.getUniqueId());
            
            if (oldQuarry.getPlayerCount() == 0) {
                oldQuarry.cleanup();
                activeQuarries.get(oldQuarry.getMode()).remove(oldQuarry.getOwnerName().toLowerCase());
            }
        }

        // Find or create new quarry
        Map<String, Quarry> modeQuarries = activeQuarries.get(mode);
        // Takes the first non-full quarry of the mode in HashMap iteration order, which is
        // unspecified, so which owner's quarry is chosen cannot be predicted. If none is open, a
        // new quarry owned by the player is created.
        Quarry targetQuarry = modeQuarries.values().stream()
            .filter(q -> !q.isFull())
                .findFirst()
            .orElseGet(() -> {
                Quarry newQuarry = new Quarry(mode, player.getName());
                modeQuarries.put(player.getName().toLowerCase(), newQuarry);
                return newQuarry;
            });

        // Join new quarry
        targetQuarry.addPlayer(player);
        playerQuarries.put(player.getUniqueId(), targetQuarry);
        player.sendMessage("§aYou have been moved to a " + mode.name() + " quarry!");
    }
    
    /**
     * Each line looks like "DUAL - Owner: Steve (ID: …) (1/2)", with the display name and capacity
     * taken from ConfigManager; full quarries are left out.
     */
    public List<String> getAvailableQuarries() {
        List<String> available = new ArrayList<>();
        for (Map.Entry<GameMode, Map<String, Quarry>> entry : activeQuarries.entrySet()) {
            GameMode mode = entry.getKey();
            for (Quarry quarry : entry.getValue().values()) {
                if (!quarry.isFull()) {
                    String displayName = plugin.getConfigManager().getDisplayName(mode);
                    available.add(displayName + " - Owner: " + quarry.getOwnerName() + 
                        " (ID: " + quarry.getId() + ")" + 
                        " (" + quarry.getPlayerCount() + 
                        "/" + plugin.getConfigManager().getCapacity(mode) + ")");
                }
            }
        }
        return available;
    }

    /**
     * Follows the same steps as leaveQuarry but says nothing when the player is in no quarry. It
     * announces a disconnect to the others and also forgets the player's force-teleport cooldown.
     */
    public void removePlayer(Player player) {
        if (isPlayerInQuarry(player)) {
            Quarry quarry = playerQuarries.get(player.getUniqueId());
            removeActionBar(player);
            quarry.removePlayer(player);
            playerQuarries.remove(player.getUniqueId());
            
            // If quarry is now empty, remove it
            if (quarry.getPlayerCount() == 0) {
                quarry.cleanup();
                activeQuarries.get(quarry.getMode()).remove(quarry.getOwnerName().toLowerCase());
            } else {
                // Send message to remaining players
                for (Player p : quarry.getPlayers()) {
                    p.sendMessage("§c← §e" + player.getName() + " has disconnected! §7(" + quarry.getPlayerCount() + "/" + plugin.getConfigManager().getCapacity(quarry.getMode()) + ")");
                }
            }
        }
        // Remove cooldown if present
        forceTeleportCooldowns.remove(player.getUniqueId());
    }

    public void leaveQuarry(Player player) {
        Quarry quarry = playerQuarries.get(player.getUniqueId());
        if (quarry == null) {
            player.sendMessage("§cYou are not in any quarry!");
            return;
        }
        removeActionBar(player);
        quarry.removePlayer(player);
        playerQuarries.remove(player.getUniqueId());
        
        // The empty-quarry case matches removePlayer; only the wording of the notice to the
        // remaining members differs.
        if (quarry.getPlayerCount() == 0) {
            quarry.cleanup();
            activeQuarries.get(quarry.getMode()).remove(quarry.getOwnerName().toLowerCase());
        } else {
            // Send message to remaining players
            for (Player p : quarry.getPlayers()) {
                p.sendMessage("§c← §e" + player.getName() + " has left the quarry! §7(" + quarry.getPlayerCount() + "/" + plugin.getConfigManager().getCapacity(quarry.getMode()) + ")");
            }
        }
    }

    public boolean isPlayerInQuarry(Player player) {
        return playerQuarries.containsKey(player.getUniqueId());
    }

    /**
     * Returns a new list of the lowercase owner keys, so changing it does not touch the open
     * quarries.
     */
    public List<String> getPlayersWithQuarries(GameMode mode) {
        return new ArrayList<>(activeQuarries.get(mode).keySet());
    }

    /**
     * After this the per-mode maps are gone, so any later call that looks up
     * activeQuarries.get(mode) gets null and throws. It fits only at shutdown, where onDisable
     * calls it.
     */
    public void cleanup() {
        for (Map<String, Quarry> modeQuarries : activeQuarries.values()) {
            for (Quarry quarry : modeQuarries.values()) {
                quarry.cleanup();
            }
        }
        activeQuarries.clear();
        playerQuarries.clear();
        forceTeleportCooldowns.clear();
        quarryForceTeleportCounts.clear();
    }

    /**
     * The location is taken as the feet block. The feet block and the head block must hold no
     * water or lava, and the block below must be solid. The 3 by 3 ring at feet level must hold no
     * fluid, and the floor must not be leaves, ice, magma, dripstone or a campfire. The name
     * checks such as contains("WATER") match every material whose name includes that word.
     */
    private boolean isSafeLocation(Location location) {
        // Reject locations at or below y=0
        if (location.getY() <= 0) {
            return false;
        }
        
        // Check for various unsafe conditions
        Material blockType = location.getBlock().getType();
        if (blockType == Material.WATER || blockType == Material.LAVA ||
            blockType.toString().contains("WATER") || blockType.toString().contains("LAVA")) {
            return false;
        }
        
        // Check if block above is safe
        Location above = location.clone().add(0, 1, 0);
        Material aboveType = above.getBlock().getType();
        if (aboveType == Material.WATER || aboveType == Material.LAVA ||
            aboveType.toString().contains("WATER") || aboveType.toString().contains("LAVA")) {
            return false;
        }
        
        // Check if block below is solid and safe
        Location below = location.clone().subtract(0, 1, 0);
        Material belowType = below.getBlock().getType();
        if (!belowType.isSolid()) {
            return false;
        }
        
        // Check additional surrounding blocks for safety
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Location surrounding = location.clone().add(x, 0, z);
                Material surroundingType = surrounding.getBlock().getType();
                if (surroundingType == Material.WATER || surroundingType == Material.LAVA ||
                    surroundingType.toString().contains("WATER") || surroundingType.toString().contains("LAVA")) {
                    return false;
                }
            }
        }
        
        // Exclude unsafe blocks below
        return !belowType.toString().contains("LEAVES") && 
               !belowType.toString().contains("ICE") &&
               !belowType.toString().contains("WATER") &&
               !belowType.toString().contains("LAVA") &&
               belowType != Material.MAGMA_BLOCK &&
               belowType != Material.POINTED_DRIPSTONE &&
               belowType != Material.CAMPFIRE &&
               belowType != Material.SOUL_CAMPFIRE &&
               belowType != Material.WATER &&
               belowType != Material.LAVA;
    }

    private void makeSafeLanding(Location location) {
        // If the location is high up, add a water block to slow fall
        if (getFallHeight(location) > plugin.getConfigManager().getDangerousHeight()) {
            location.getBlock().setType(Material.WATER);
            // Remove water after configured duration
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                location.getBlock().setType(Material.AIR);
            }, plugin.getConfigManager().getWaterDuration());
        }
    }

    private int getFallHeight(Location location) {
        int height = 0;
        Location check = location.clone();
        // Counts the air, water or lava blocks directly below, stopping at the first other block,
        // at y below 0, or after 256 steps. Example: a floor directly below gives 0, and four air
        // blocks above stone give 4.
        for (int i = 0; i < 256; i++) { // Check up to 256 blocks down
            check.subtract(0, 1, 0);
            if (check.getY() < 0) break;
            Material type = check.getBlock().getType();
            if (!type.isAir() && type != Material.WATER && type != Material.LAVA) break;
            height++;
        }
        return height;
    }

    public Long getLastForceTeleport(Player player) {
        return forceTeleportCooldowns.get(player.getUniqueId());
    }

    public void updateForceTeleportCooldown(Player player) {
        forceTeleportCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Only the mapping is removed; the player stays in the quarry's own member list and is not
     * told. The quarry is unlisted when it has at most one member, counted before anything is
     * removed.
     */
    public void removeFromQuarry(Player player) {
        if (isPlayerInQuarry(player)) {
            Quarry quarry = playerQuarries.get(player.getUniqueId());
            playerQuarries.remove(player.getUniqueId());
            
            if (quarry.getPlayerCount() <= 1) {
                activeQuarries.get(quarry.getMode()).remove(quarry.getOwnerName().toLowerCase());
            }
        }
    }
}
