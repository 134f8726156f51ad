// Stand-in for Bukkit's OfflinePlayer and Player: a player known by name, who may be an operator.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public class OfflinePlayer implements CommandSender {
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    boolean op;

    OfflinePlayer(String name) {
        this.name = name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    /** Operators have every permission, other players none. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }
}
