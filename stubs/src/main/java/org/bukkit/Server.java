// Stand-in for a Bukkit server, not a game: it loads plug-ins, keeps players, runs console lines
// and is its own plugin manager and services manager. It has no scheduler, so bStats sends nothing.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import net.milkbowl.vault.Vault;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, OfflinePlayer> players = new LinkedHashMap<>();
    final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { System.out.println(message); }
        public boolean hasPermission(String permission) { return true; }
        public String getName() { return "CONSOLE"; }
    };
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final File folder;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** Arguments: the plug-ins in load order, each a jar or the word Vault; then console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String arg : args) {
            server.install(arg);
        }
        Scanner in = new Scanner(System.in);
        String line;
        while (in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop")) {
            try {
                server.run(line);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        System.exit(0);
    }

    public void install(String plugin) throws Exception {
        if (plugin.equals("Vault")) {
            enable(new Vault(), new PluginDescriptionFile(Map.of("name", "Vault")));
        } else {
            load(new URLClassLoader(new URL[] {new File(plugin).toURI().toURL()}, Server.class.getClassLoader()));
        }
    }

    /** Creates and enables the plug-in whose plugin.yml the loader finds. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yaml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yaml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yaml.get("main")).getConstructor().newInstance();
        enable(plugin, new PluginDescriptionFile(yaml));
        return plugin;
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugins.put(description.getName(), plugin);
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    /** Runs one console line: money NAME AMOUNT, op NAME, join NAME, as NAME /COMMAND ARGS or /COMMAND ARGS. */
    public void run(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "money" -> ((Vault) plugins.get("Vault")).balances.put(Bukkit.getOfflinePlayer(words[1]).getUniqueId(), Double.parseDouble(words[2]));
            case "op" -> Bukkit.getOfflinePlayer(words[1]).op = true;
            case "join" -> call(new PlayerJoinEvent(Bukkit.getOfflinePlayer(words[1])));
            case "as" -> dispatch(Bukkit.getOfflinePlayer(words[1]), line.substring(line.indexOf(' ', 3) + 1));
            default -> dispatch(console, line);
        }
    }

    private void dispatch(CommandSender sender, String line) {
        if (!line.startsWith("/")) {
            return;
        }
        String[] words = line.substring(1).split(" ");
        for (JavaPlugin plugin : plugins.values()) {
            if (plugin.isEnabled() && plugin.getDescription().getCommands().containsKey(words[0])) {
                plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
    }

    private void call(Object event) throws ReflectiveOperationException {
        for (Map.Entry<Listener, Plugin> listener : listeners.entrySet()) {
            for (Method method : listener.getKey().getClass().getMethods()) {
                if (listener.getValue().isEnabled() && method.isAnnotationPresent(EventHandler.class)
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener.getKey(), event);
                }
            }
        }
    }

    public Server getPluginManager() {
        return this;
    }

    public Server getServicesManager() {
        return this;
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    /**
     * Only clears the enabled flag, unlike Bukkit's disablePlugin, which also calls onDisable and
     * drops the plug-in's listeners and services; here call and dispatch skip plug-ins that are
     * not enabled instead.
     */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }

    /**
     * Keeps one provider per service, and a later registration replaces it, unlike Bukkit's
     * register, which also takes a plug-in and a priority and lets getRegistration pick the
     * highest-priority provider.
     */
    public <T> void register(Class<T> service, T provider) {
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    /**
     * Prints to standard output only, unlike Bukkit's broadcastMessage, which also sends the
     * message to every online player.
     */
    public void broadcastMessage(String message) {
        System.out.println(message);
    }
}
