package me.Alvino.thunder_RTP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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
        new Server(dir).shutdown();
        Path config = dir.toPath().resolve("plugins/Thunder_RTP/config.yml");
        Files.writeString(config, Files.readString(config).replace("SQUAD: 1", "SQUAD: 0"));

        Server server = new Server(dir);
        assertTrue(Files.readString(config).contains("SQUAD: 0"));
        server.op("Alice");
        Player alice = server.connect("Alice");
        server.dispatchCommand(alice, "/join squad");
        alice.received.clear();
        server.dispatchCommand(alice, "/forcetp squad");
        assertEquals(List.of("chat: §6[Thunder RTP] §cThis SQUAD quarry has used its 0 force teleports."), alice.received);
        server.shutdown();
    }
}
