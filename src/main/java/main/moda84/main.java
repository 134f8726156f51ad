/*
 * Runs a server plugin that lets a permitted sender fine a player by taking money through the
 * Vault economy, announces each fine to the server, and records it in fines.yml under a numeric id
 * kept in counter.yml. On enable it registers itself for join events, starts bStats metrics,
 * creates fines.yml, messages.yml with default texts and counter.yml starting at 0 when they are
 * missing, compares the published version with its own, and disables itself when no economy
 * provider is found. Command handling reloads messages.yml and counter.yml from disk on every
 * call, so edits to those files apply without a restart. The /fines listing depends on the counter
 * being one past the last fine id written.
 */
package main.moda84;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener {
    /**
     * Economy provider set by setupEconomy during onEnable; it stays null when Vault or a provider
     * is absent, which is why the plugin disables itself rather than running without it.
     */
    private static Economy econ = null;

    /**
     * Returns true only when the Vault plugin is loaded, an Economy service registration exists
     * and its provider is non-null; on success the provider is kept in econ.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
    
    // Reads the latest published version string from the Spigot update API
    public String getLatestVersion() throws IOException
    {
     // The ep.updateurl system property replaces the default address. The first line of the
     // response is taken as the version, and an empty response makes nextLine throw
     // NoSuchElementException rather than IOException.
     URL url = new URL(System.getProperty("ep.updateurl", "https://api.spigotmc.org/legacy/update.php?resource=103568"));   
     try (InputStream inputStream = url.openStream();
        Scanner scanner = new Scanner(inputStream)) {
        return scanner.nextLine();
     }
    }
    
    @Override
    public void onEnable(){
        // Registering this instance is what lets onPlayerJoin receive join events.
        getServer().getPluginManager().registerEvents(this, this);
        int pluginId = 15865;
        Logger logger = Logger.getLogger("Minecraft");
        Metrics metrics = new Metrics(this, pluginId);
        metrics.addCustomChart(new SimplePie("chart_id", () -> "My value"));
        // Only an empty fines.yml is created here; onCommand fills it.
        File fines = new File(getDataFolder(), "fines.yml");
        if (!fines.exists()) {
            try {
            fines.getParentFile().mkdirs();
            fines.createNewFile();
            } catch (IOException ex) {
            Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        File messages = new File(getDataFolder(), "messages.yml");
        // Loading a file that does not exist yields an empty configuration, and defaults are
        // written only in that case, so an existing customised messages.yml is left as it is.
        FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
        if (!messages.exists()) {
            try {
                messages.getParentFile().mkdirs();
                messagesfile.save(messages);
            } catch (IOException ex) {
                Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The & codes are turned into § colour codes just before sending, and the percent
            // placeholders are replaced by the code that sends each message.
            messagesfile.set("messages.usage", "&7Use: &c/fine NickName Amount Reason");
            messagesfile.set("messages.amounterror", "&cAmount must be a number!");
            messagesfile.set("messages.playernotfound", "&cPlayer not found!");
            messagesfile.set("messages.nomoney", "&cPlayer does not have enough money on the balance!");
            messagesfile.set("messages.broadcast", "&cAdministrator %admin% has withdrawn %amount%$ from player %player%! Reason: %reason%");
            messagesfile.set("messages.noperms", "&cNO PERMS!");
            messagesfile.set("messages.updatenotfound", "&7Updates not found, you use last plugin version!");
            messagesfile.set("messages.updateavailable", "&7Update your plugin! Your version %version%, latest version %latestversion%");
            messagesfile.set("messages.list.head", "&8I&7==========&8[&e%player%&8]&7==========&8I");
            messagesfile.set("messages.list.body.date", "&eDate & Time: ");
            messagesfile.set("messages.list.body.amount", "&eAmount: ");
            messagesfile.set("messages.list.body.by", "&eBy: ");
            messagesfile.set("messages.list.body.reason", "&eReason: ");
            try {
                messagesfile.save(messages);
            } catch (IOException ex) {
                Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            // The versions are compared as exact strings, so any difference, including a remote
            // version that is older, logs the update warning. A network failure is printed and
            // enabling carries on.
            if (getLatestVersion().equals(getDescription().getVersion())) {
            String upd = messagesfile.getString("messages.updatenotfound");
            logger.info("§f[§6EASYPENALTY§f]§6 " + upd);
            } else {
            String updav = messagesfile.getString("messages.updateavailable");
            String updav1 = updav.replace("&", "§");
            String updav2 = updav1.replace("%version%", getDescription().getVersion());
            // The latest version is fetched a second time here, so a reported update costs two
            // requests.
            String updav3 = updav2.replace("%latestversion%", getLatestVersion());
            logger.warning("§f[§6EASYPENALTY§f] " + updav3);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        File counter = new File(getDataFolder(), "counter.yml");
        FileConfiguration counterfile = YamlConfiguration.loadConfiguration(counter);
        if (!counter.exists()) {
            try {
                counter.getParentFile().mkdirs();
                counterfile.save(counter);
            } catch (IOException ex) {
                Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The id is stored as a string and parsed with Integer.parseInt wherever it is used; 0
            // means no fine has been recorded yet.
            counterfile.set("id", "0");
            try {
                counterfile.save(counter);
            } catch (IOException ex) {
                Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Economy setup runs last, so the files and the update check above still happen even when
        // the plugin then disables itself.
        if (!setupEconomy() ) {
            Bukkit.getConsoleSender().sendMessage(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
    }
    
    @EventHandler
    public void onPlayerJoin (PlayerJoinEvent e) {
        // Only operators get the update notice, and each operator join triggers a fresh fetch; a
        // failed fetch is only logged.
        if (e.getPlayer().isOp()) {
            File messages = new File(getDataFolder(), "messages.yml");
            FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
            try {
                // Matching versions send nothing; the else branch mirrors the console warning from
                // onEnable but goes to the joining player.
                if (getLatestVersion().equals(getDescription().getVersion())) {
            } else {
            String updav = messagesfile.getString("messages.updateavailable");
            String updav1 = updav.replace("&", "§");
            String updav2 = updav1.replace("%version%", getDescription().getVersion());
            String updav3 = updav2.replace("%latestversion%", getLatestVersion());
            e.getPlayer().sendMessage("§f[§6EASYPENALTY§f] " + updav3);
                }
            } catch (IOException ex) {
                Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A sender lacking the permission, an unknown command, or /fines with anything other than
        // one argument falls through to the final else and gets the noperms message.
        if(command.getName().equalsIgnoreCase("fine") && sender.hasPermission("easypenalty.ep.fine")){
            File messages = new File(getDataFolder(), "messages.yml");
            FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
            File counter = new File(getDataFolder(), "counter.yml");
            FileConfiguration counterfile = YamlConfiguration.loadConfiguration(counter);
            // A name, an amount and at least one reason word are required.
            if (args.length < 3) {
                sender.sendMessage(messagesfile.getString("messages.usage").replace("&", "§"));
                return true;
            }
            UUID uuid = Bukkit.getOfflinePlayer(args[0]).getUniqueId();
            OfflinePlayer pl = Bukkit.getOfflinePlayer(uuid);
            OfflinePlayer offlineplayer = Bukkit.getOfflinePlayer(args[0]);
            // Accepts digits with an optional dot and fraction, for example 10, 10. or 2.5; inputs
            // such as .5, -3 or 1e3 are rejected, so no negative amount reaches the withdraw.
            if (!args[1].matches("[0-9]+\\.?[0-9]*")) {
                sender.sendMessage(messagesfile.getString("messages.amounterror").replace("&", "§"));
                return true;
            }
            Double amount = Double.parseDouble(args[1]);
            if(offlineplayer == null){
                sender.sendMessage(messagesfile.getString("messages.playernotfound").replace("&", "§"));
            }
            else if ((econ.getBalance(pl) < 0) || (econ.getBalance(pl) < amount)) {
                // Reached when the balance is negative or below the amount; a balance equal to the
                // amount passes, so a balance of 50 fined 50 ends at 0.
                sender.sendMessage(messagesfile.getString("messages.nomoney").replace("&", "§"));
            }
            else {
                // The broadcast and the record below follow the withdraw in every case.
                econ.withdrawPlayer(pl, amount);
                   StringBuilder sb = new StringBuilder();
                   // Joins every argument from index 2 with single spaces, so /fine Bob 5 was late
                   // gives the reason "was late" once the trailing space is dropped.
                   for (int i = 2; i < args.length; i++) {
                      sb.append(args[i]).append(' ');
                   }
                   if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                   String reason = sb.toString();
                   String bc = messagesfile.getString("messages.broadcast");
                   String bc1 = bc.replace("&", "§");
                   String bc2 = bc1.replace("%admin%", sender.getName());
                   // %amount% takes the text as typed, not the parsed double, so 2.50 is shown as
                   // 2.50.
                   String bc3 = bc2.replace("%amount%", args[1]);
                   String bc4 = bc3.replace("%player%", args[0]);
                   String bc5 = bc4.replace("%reason%", reason);
                   getServer().broadcastMessage(bc5);
                   File fines = new File(getDataFolder() + File.separator + "fines.yml");
                   FileConfiguration f1 = YamlConfiguration.loadConfiguration(fines);
                   List <String> list = f1.getStringList(offlineplayer.getName());
                   if (list == null) {
                   list = new ArrayList<>();
                   }
                   // Day/month/two-digit-year with 24-hour time, taken in the server's default
                   // offset.
                   String offdate = OffsetDateTime.now().format( DateTimeFormatter.ofPattern( "dd/MM/yy HH:mm:ss" ) );
                   // Each fine is stored under "<id>.<player>" using the running counter
                   String id = counterfile.getString("id");
                   // With id "3" and player Bob the keys are 3.Bob.datetime, 3.Bob.amount,
                   // 3.Bob.by and 3.Bob.reason; the name comes from the offline player, while the
                   // listing looks it up by the typed argument. Each field is saved to disk
                   // straight after it is set.
                   f1.set(id + "." + offlineplayer.getName() + ".datetime", offdate);
                   try {
                   f1.save(fines);
                   } catch (IOException ex) {
                   Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
                   }
                   f1.set(id + "." + offlineplayer.getName() + ".amount", amount);
                   try {
                   f1.save(fines);
                   } catch (IOException ex) {
                   Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
                   }
                   f1.set(id + "." + offlineplayer.getName() + ".by", sender.getName());
                   try {
                   f1.save(fines);
                   } catch (IOException ex) {
                   Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
                   }
                   f1.set(id + "." + offlineplayer.getName() + ".reason", reason);
                   try {
                   f1.save(fines);
                   } catch (IOException ex) {
                   Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
                   }
                   // The counter is advanced only after the record is written, so each id is used
                   // once; with id 3 the stored value becomes "4", which is the bound the listing
                   // loop reads.
                   int idint = Integer.parseInt(id);
                   idint++;
                   counterfile.set("id", idint+"");
                   try {
                   counterfile.save(counter);
                   } catch (IOException ex) {
                   Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
                   }
            }
        }
        else if (command.getName().equalsIgnoreCase("fines") && args.length == 1 && sender.hasPermission("easypenalty.ep.list")) {
            File messages = new File(getDataFolder(), "messages.yml");
            FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
            File counter = new File(getDataFolder(), "counter.yml");
            FileConfiguration counterfile = YamlConfiguration.loadConfiguration(counter);
            // Walk every fine id issued so far and show those recorded for the given player
            for (int i = 0; i < Integer.parseInt(counterfile.getString("id")); i++) {
                File fines = new File(getDataFolder() + File.separator + "fines.yml");
                FileConfiguration f1 = YamlConfiguration.loadConfiguration(fines);
                // The lookup uses the argument as typed, so it must match the stored player key
                // exactly, including case; ids with no entry for that name are skipped silently.
                if (f1.getString(i + "." + args[0]) != null) {
                    String head = messagesfile.getString("messages.list.head").replace("&", "§");
                    String head1 = head.replace("%player%", args[0]);
                    sender.sendMessage(head1);
                    sender.sendMessage(messagesfile.getString("messages.list.body.date").replace("&", "§") + f1.getString(i + "." + args[0] + ".datetime"));
                    sender.sendMessage(messagesfile.getString("messages.list.body.amount").replace("&", "§") + f1.getString(i + "." + args[0] + ".amount"));
                    sender.sendMessage(messagesfile.getString("messages.list.body.by").replace("&", "§") + f1.getString(i + "." + args[0] + ".by"));
                    sender.sendMessage(messagesfile.getString("messages.list.body.reason").replace("&", "§") + f1.getString(i + "." + args[0] + ".reason"));
                }
            }
        }
        else {
            File messages = new File(getDataFolder(), "messages.yml");
            FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
            // The noperms text is also what a caller gets for a wrong /fines argument count, not
            // just for missing permission.
            sender.sendMessage(messagesfile.getString("messages.noperms").replace("&", "§"));
        }
        
        return true;
    }
}
