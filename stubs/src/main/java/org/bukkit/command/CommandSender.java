// Stand-in for the Bukkit API, which is not served here: a player or the console. Everything it is
// sent is recorded, a line each, so the server can print it and a test can read it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

public abstract class CommandSender {
    public final List<String> received = new ArrayList<>();
    protected final Server server;
    private final String name;
    private boolean op;

    protected CommandSender(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An op has every permission; others only those that plugin.yml gives to everyone. */
    public boolean hasPermission(String permission) {
        return op || server.isGrantedToAll(permission);
    }

    public void sendMessage(String message) {
        received.add("chat: " + message);
    }
}
