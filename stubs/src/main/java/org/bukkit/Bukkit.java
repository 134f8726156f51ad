// Stand-in for Bukkit's static access to the server, here the stand-in Server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public final class Bukkit {
    static Server server;

    /** The player of that exact name; an unknown name becomes a new player with a UUID of its own. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.players.computeIfAbsent(name, OfflinePlayer::new);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uniqueId) {
        for (OfflinePlayer player : server.players.values()) {
            if (player.getUniqueId().equals(uniqueId)) {
                return player;
            }
        }
        return null;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }
}
