// Stand-in for Bukkit's PlayerJoinEvent: a player joined the stand-in server.
package org.bukkit.event.player;

import org.bukkit.OfflinePlayer;

public class PlayerJoinEvent {
    private final OfflinePlayer player;

    public PlayerJoinEvent(OfflinePlayer player) {
        this.player = player;
    }

    public OfflinePlayer getPlayer() {
        return player;
    }
}
