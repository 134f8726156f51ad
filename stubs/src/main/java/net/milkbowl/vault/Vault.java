// Stand-in for Vault with an economy plug-in: a plug-in named Vault whose Economy keeps balances in memory.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements Economy {
    /** Balances by player; the console line money NAME AMOUNT sets one. */
    public final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, this);
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void withdrawPlayer(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), getBalance(player) - amount);
    }
}
