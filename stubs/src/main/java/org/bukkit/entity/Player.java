// Stand-in for the Bukkit API, which is not served here: a connected player. What it receives is
// recorded in CommandSender.received.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Records what the player is sent instead of sending it, and teleport always returns true; the
 * UUID hashes "Player:" plus the name, where offline-mode servers use "OfflinePlayer:".
 */
public class Player extends CommandSender {
    private final UUID uniqueId;
    private final Spigot spigot = new Spigot();
    private Location location;

    public Player(Server server, String name, Location location) {
        super(server, name, false);
        this.uniqueId = UUID.nameUUIDFromBytes(("Player:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return server.getPlayerExact(getName()) == this;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        received.add("teleport: " + location);
        return true;
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        received.add("title: " + title + " / " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        received.add("sound: " + sound);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            received.add(type.name().toLowerCase() + ": " + BaseComponent.toPlainText(components));
        }
    }
}
