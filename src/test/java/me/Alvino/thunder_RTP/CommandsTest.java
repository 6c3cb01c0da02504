/*
 * Drives the plug-in through the test server. Before each test a server starts in a fresh
 * temporary folder with Alice as op and Alice and Bob online, and after each test it shuts down.
 * Tests type commands as players or the console and check the chat, title and teleport lines each
 * sender collected. The helpers said and run clear those lines around each step, so an assertion
 * sees only that step's output.
 */
package me.Alvino.thunder_RTP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    /**
     * Most plug-in answers begin with this; the refusals that the command classes send themselves,
     * such as those to the console, do not.
     */
    private static final String PREFIX = "§6[Thunder RTP] ";
    @TempDir
    File dir;
    private Server server;
    private Player alice;
    private Player bob;
    private CommandSender console;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir);
        // Alice is op before she connects, so she gets the op guide on joining, which said(alice)
        // then clears.
        server.op("Alice");
        alice = server.connect("Alice");
        bob = server.connect("Bob");
        console = server.getConsoleSender();
        said(alice);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** What the sender received since the last call, a line each. */
    private static String said(CommandSender sender) {
        String lines = String.join("\n", sender.received);
        sender.received.clear();
        return lines;
    }

    private String run(CommandSender sender, String line) {
        // Clearing first drops lines left from earlier steps, so only this command's output is
        // returned, joined by newlines.
        said(sender);
        server.dispatchCommand(sender, line);
        return said(sender);
    }

    @Test
    void aFullQuarryTeleportsEveryMemberToOneDrySpotInRange() {
        // A SQUAD quarry holds four, as the (1/4) count below shows, so the third joiner fills it.
        List<Player> squad = List.of(alice, bob, server.connect("Carol"), server.connect("Dave"));
        for (int round = 0; round < 10; round++) {
            run(alice, "/join squad");
            for (Player member : squad.subList(1, 4)) server.dispatchCommand(member, "/join squad alice");

            Location spot = alice.getLocation();
            for (Player member : squad) {
                // Locations compare by their "x y z" text, so all four must share the exact
                // coordinates.
                assertEquals(spot.toString(), member.getLocation().toString());
                assertTrue(said(member).contains("chat: " + PREFIX + "§aYour group is being teleported!"));
            }
            // Each axis must lie at least 10000 and under 20000 from 0 on either side, matching
            // the default min-range and max-range.
            assertTrue(Math.abs(spot.getX()) >= 10000 && Math.abs(spot.getX()) < 20000);
            assertTrue(Math.abs(spot.getZ()) >= 10000 && Math.abs(spot.getZ()) < 20000);
            // The block under the feet must be solid, and none of the nine blocks under and beside
            // it may be water.
            assertTrue(spot.clone().subtract(0, 1, 0).getBlock().getType().isSolid());
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    assertFalse(spot.clone().add(x, -1, z).getBlock().getType() == Material.WATER);
                }
            }
        }
        assertTrue(run(bob, "/quarries").contains("No active quarries"));
        assertTrue(run(bob, "/join squad").contains("You created a SQUAD quarry! §7(1/4)"));
    }

    @Test
    void joinAnswersMistakes() {
        // The console is refused before the mode is read, and a bare /join gets the usage line
        // because onCommand returned false.
        assertEquals("chat: §cOnly players can join quarries!", run(console, "/join dual"));
        assertEquals("chat: /join <mode> [player]", run(bob, "/join"));
        assertEquals("chat: §cUnknown mode! Available modes: [DUAL, SQUAD, HEXA, OCTA]", run(bob, "/join trio"));
        assertEquals("chat: " + PREFIX + "§cNo open quarry of Alice in that mode.", run(bob, "/join dual Alice"));
        assertTrue(run(alice, "/join DuAl").contains("You created a DUAL quarry!"));
        assertEquals("chat: " + PREFIX + "§cYou are already in a quarry! Use /leavequarry first.", run(alice, "/join squad"));
    }

    @Test
    void joinCompletesModesThenOwnersOfThatMode() {
        run(alice, "/join hexa");
        // Modes come lower-case in enum order; once the first word is a mode in any case, the
        // owners of that mode's quarries follow, here "alice".
        assertEquals(List.of("dual", "squad", "hexa", "octa"), server.tabComplete(bob, "/join "));
        assertEquals(List.of("squad"), server.tabComplete(bob, "/join S"));
        assertEquals(List.of("alice"), server.tabComplete(bob, "/join HEXA "));
        assertEquals(List.of(), server.tabComplete(bob, "/join dual "));
        assertEquals(List.of(), server.tabComplete(bob, "/join trio "));
    }

    @Test
    void quarriesListsOpenQuarriesWithTheAdminHintForOpsOnly() {
        assertTrue(run(bob, "/quarries").contains("No active quarries available!"));
        run(alice, "/join dual");
        String listing = run(bob, "/quarries");
        // (?s) lets the pattern cross the newline; the id must be eight word characters and the
        // count must be 1/2.
        assertTrue(listing.matches("(?s)chat: §6Available Quarries:\nchat: §7- §fDUAL - Owner: Alice \\(ID: \\w{8}\\) \\(1/2\\)"), listing);
        assertTrue(run(alice, "/quarries").endsWith("§eUse §f/forcetp <player> <quarry_owner/id> §eto force teleport players."));
    }

    @Test
    void leaveQuarryTellsTheOthersAndFreesThePlayer() {
        assertEquals("chat: §cYou are not in any quarry!", run(bob, "/leavequarry"));
        assertEquals("chat: §cOnly players can leave quarries!", run(console, "/leavequarry"));
        run(alice, "/join squad");
        run(bob, "/join squad alice");
        said(alice);
        assertTrue(run(bob, "/leavequarry").contains("chat: §c← §7You left the SQUAD Quarry."));
        assertTrue(said(alice).contains("chat: §c← §eBob has left the quarry! §7(1/4)"));
        assertTrue(run(bob, "/join squad alice").contains("You joined Alice's SQUAD quarry! §7(2/4)"));

        run(alice, "/leavequarry");
        // Bob stayed after Alice left, so the quarry she gets on rejoining already counts two.
        assertTrue(run(alice, "/join squad").contains("You created a SQUAD quarry! §7(2/4)"));
        run(bob, "/leavequarry");
        assertTrue(run(bob, "/quarries").contains("Owner: Alice"));
    }

    @Test
    void forceTeleportTakesTheWholeQuarryOnceThenWaitsForTheCooldown() {
        // Bob, who is no op, gets the permission refusal; Alice then meets each refusal in turn:
        // no quarry of the mode, a mode that cannot be force teleported, a quarry held by someone
        // else, and her own quarry of another mode.
        assertEquals("chat: §cYou do not have permission to use this command.", run(bob, "/forcetp squad"));
        assertEquals("chat: " + PREFIX + "§cThere are no active SQUAD quarries.", run(alice, "/forcetp squad"));
        run(alice, "/join dual");
        assertEquals("chat: " + PREFIX + "§cDUAL quarries cannot be force teleported.", run(alice, "/forcetp dual"));
        run(alice, "/leavequarry");
        run(bob, "/join squad");
        assertEquals("chat: " + PREFIX + "§cYou are in no SQUAD quarry. Open SQUAD quarries: Bob", run(alice, "/forcetp squad"));
        run(alice, "/join hexa");
        assertEquals("chat: " + PREFIX + "§cYou are in Alice's HEXA quarry.", run(alice, "/forcetp squad"));
        run(alice, "/leavequarry");

        run(alice, "/join squad bob");
        // Alice and Bob leave early from Bob's SQUAD quarry, using its one force teleport.
        String answer = run(alice, "/forcetp squad");
        assertTrue(answer.contains("Force teleport used: 0 left for this quarry."));
        assertTrue(answer.contains("You have been force teleported!"));
        // Bob sees a teleport to Alice's new location, so both landed on one spot, in air above a
        // solid block.
        assertTrue(said(bob).contains("teleport: " + alice.getLocation()));
        assertTrue(Math.abs(alice.getLocation().getX()) >= 10000);
        assertTrue(alice.getLocation().getBlock().getType().isAir());
        assertTrue(alice.getLocation().clone().subtract(0, 1, 0).getBlock().getType().isSolid());

        run(alice, "/join squad");
        // Her cooldown, 60 seconds by default, has just started, so a try from a new quarry is
        // refused with the full 60 and she stays in that quarry.
        assertEquals("chat: " + PREFIX + "§cWait 60 more seconds before you force teleport again.", run(alice, "/forcetp squad"));
        assertTrue(run(alice, "/join squad").contains("already in a quarry"));
    }

    @Test
    void forceChangeMovesAnOnlinePlayerWithoutTeleporting() {
        assertEquals("chat: /forcechange <player> <mode>", run(console, "/forcechange bob"));
        assertEquals("chat: §cPlayer Eve is not online!", run(console, "/forcechange Eve dual"));
        assertEquals("chat: §cUnknown mode! Available modes: [DUAL, SQUAD, HEXA, OCTA]", run(console, "/forcechange bob trio"));
        assertEquals(List.of("Bob"), server.tabComplete(console, "/forcechange b"));
        assertEquals(List.of("octa"), server.tabComplete(console, "/forcechange bob O"));

        run(alice, "/join dual");
        Location before = bob.getLocation();
        assertEquals("chat: §aMoved Bob to a DUAL quarry.", run(console, "/forcechange bob dual"));
        assertTrue(said(bob).contains("chat: §aYou have been moved to a DUAL quarry!"));
        // The move leaves Bob where he stood yet fills Alice's DUAL quarry, so Carol is turned
        // away.
        assertEquals(before.toString(), bob.getLocation().toString());
        assertEquals("chat: " + PREFIX + "§cThat quarry is full!", run(server.connect("Carol"), "/join dual alice"));
    }

    @Test
    void aDisconnectLeavesTheQuarryAndTellsTheOthers() {
        run(alice, "/join squad");
        run(bob, "/join squad alice");
        said(alice);
        server.disconnect(bob);
        // The quit event takes Bob out and tells Alice the new count; he reconnects as a new
        // Player and can join again.
        assertTrue(said(alice).contains("chat: §c← §eBob has disconnected! §7(1/4)"));
        Player back = server.connect("Bob");
        assertTrue(run(back, "/join squad alice").contains("You joined Alice's SQUAD quarry! §7(2/4)"));

        run(back, "/leavequarry");
        server.disconnect(alice);
        assertTrue(run(back, "/quarries").contains("No active quarries"));
    }

    @Test
    void theGuideGreetsOpsOnly() {
        // Dave, who is no op, receives nothing on joining; Carol, made op before connecting, gets
        // the guide.
        assertTrue(said(server.connect("Dave")).isEmpty());
        server.op("Carol");
        String guide = said(server.connect("Carol"));
        assertTrue(guide.contains("§6§l⚡ Thunder RTP Plugin Guide §6§l⚡"));
        assertTrue(guide.contains("§c/forcetp <player> <quarry_owner/id> §7- Force teleport a player"));
    }
}
