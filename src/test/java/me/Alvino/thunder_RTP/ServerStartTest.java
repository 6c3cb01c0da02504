/*
 * Starts the test server by hand in a temporary folder to check what needs a tick or a restart. It
 * checks the title and action bar sent on joining, and that config.yml is written on the first
 * start and an edit is read on the next. It also checks that a range with no usable spot is
 * reported instead of searched forever.
 */
package me.Alvino.thunder_RTP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {
    @TempDir
    File dir;

    @Test
    void joinAnswersWithMessageTitleAndActionBar() throws Exception {
        Server server = new Server(dir);
        Player alice = server.connect("Alice");
        server.dispatchCommand(alice, "/join dual");
        server.tick(1);
        assertTrue(alice.received.contains("title: §6⚔ DUAL Quarry §6⚔ / §aJoined Alice's quarry!"));
        assertTrue(alice.received.contains("chat: §6[Thunder RTP] §aYou created a DUAL quarry! §7(1/2)"));
        assertTrue(alice.received.contains("action_bar: §6Players: §e1§7/§e2"));
        server.shutdown();
    }

    @Test
    void configIsSavedOnceAndAnEditIsReadOnTheNextStart() throws Exception {
        // The first start writes the default config.yml and then shuts down, so the file can be
        // edited before the second start reads it.
        new Server(dir).shutdown();
        Path config = dir.toPath().resolve("plugins/Thunder_RTP/config.yml");
        // The refusal below reports this 0 as the number of force teleports a SQUAD quarry has.
        Files.writeString(config, Files.readString(config).replace("SQUAD: 1", "SQUAD: 0"));

        Server server = new Server(dir);
        // The edit is still there after the second start, so an existing file is not overwritten.
        assertTrue(Files.readString(config).contains("SQUAD: 0"));
        server.op("Alice");
        Player alice = server.connect("Alice");
        server.dispatchCommand(alice, "/join squad");
        alice.received.clear();
        server.dispatchCommand(alice, "/forcetp squad");
        assertEquals(List.of("chat: §6[Thunder RTP] §cThis SQUAD quarry has used its 0 force teleports."), alice.received);
        server.shutdown();
    }

    @Test
    void aRangeWithNoSafeSpotIsReportedInsteadOfSearchedForever() throws Exception {
        new Server(dir).shutdown();
        Path config = dir.toPath().resolve("plugins/Thunder_RTP/config.yml");
        Files.writeString(config, Files.readString(config).replace("min-range: 10000", "min-range: 0").replace("max-range: 20000", "max-range: 1"));
        Server server = new Server(dir);
        server.op("Alice");
        Player alice = server.connect("Alice");
        Player bob = server.connect("Bob");
        // The range holds the one column at 0, 0, which is put under water.
        alice.getWorld().setType(0, 63, 0, Material.WATER);
        String noSpot = "chat: §6[Thunder RTP] §cNo safe spot was found within the teleport range.";
        // The time limit fails the test instead of letting an endless search hang it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            server.dispatchCommand(alice, "/join squad");
            server.dispatchCommand(bob, "/join squad alice");
            server.dispatchCommand(alice, "/forcetp squad");
            assertTrue(alice.received.contains(noSpot) && bob.received.contains(noSpot));
            server.dispatchCommand(bob, "/leavequarry");
            server.dispatchCommand(alice, "/leavequarry");
            bob.received.clear();
            server.dispatchCommand(alice, "/join dual");
            server.dispatchCommand(bob, "/join dual alice");
            // Filling the DUAL quarry starts a teleport, which fails the same way.
            assertTrue(bob.received.contains(noSpot));
            server.dispatchCommand(bob, "/join dual");
            // Bob can create a new quarry, so the failure left him in none.
            assertTrue(bob.received.contains("chat: §6[Thunder RTP] §aYou created a DUAL quarry! §7(1/2)"));
        });
        server.shutdown();
    }
}
