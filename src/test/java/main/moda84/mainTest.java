/*
 * Runs the plug-in end to end on the stub server. Each test calls start, which points the update
 * check at a local file, creates a Server over a fresh temporary folder and enables the plug-in
 * from its plugin.yml, with Vault enabled first when asked. Actions go through server.run, and
 * results are read from the YAML files, from standard output, where the stub prints every message,
 * and from records of the "Minecraft" logger.
 */
package main.moda84;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in on the stand-in server, loaded from its own plugin.yml. */
class mainTest {
    static final Logger minecraft = Logger.getLogger("Minecraft");
    static final PrintStream stdout = System.out;
    /**
     * Expected notice when plugin.yml gives version 1.0 and the update file holds 9.9, with "&"
     * already turned into "§".
     */
    static final String UPDATE = "§f[§6EASYPENALTY§f] §7Update your plugin! Your version 1.0, latest version 9.9";

    @TempDir
    File folder;
    Server server;
    JavaPlugin plugin;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final List<String> logged = new ArrayList<>();
    final Handler handler = new Handler() {
        public void publish(LogRecord record) { logged.add(record.getMessage()); }
        public void flush() { }
        public void close() { }
    };

    @BeforeEach
    void capture() {
        // Autoflush keeps out current after each println, because console, player and broadcast
        // messages in the stub all print to standard output.
        System.setOut(new PrintStream(out, true));
        minecraft.addHandler(handler);
    }

    @AfterEach
    void release() {
        System.setOut(stdout);
        minecraft.removeHandler(handler);
    }

    void start(String latest, boolean vault) throws Exception {
        File latestFile = new File(folder, "latest.txt");
        Files.writeString(latestFile.toPath(), latest + "\n");
        // getLatestVersion reads this property, so the check opens the local file, and its first
        // line, without the newline, becomes the latest version.
        System.setProperty("ep.updateurl", latestFile.toURI().toString());
        server = new Server(folder);
        // Vault must be enabled first, because the plug-in's onEnable looks up the Economy
        // provider and disables itself when none is registered.
        if (vault) {
            server.install("Vault");
        }
        plugin = server.load(getClass().getClassLoader());
    }

    FileConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), name));
    }

    String printed() {
        return out.toString();
    }

    double balance(String name) {
        return ((Vault) server.getPlugin("Vault")).getBalance(Bukkit.getOfflinePlayer(name));
    }

    @Test
    void enablingWithoutVaultWritesTheFilesAndDisables() throws Exception {
        start("9.9", false);
        assertTrue(new File(plugin.getDataFolder(), "fines.yml").exists());
        assertEquals("&cNO PERMS!", file("messages.yml").getString("messages.noperms"));
        assertEquals("&eReason: ", file("messages.yml").getString("messages.list.body.reason"));
        assertEquals("0", file("counter.yml").getString("id"));
        assertTrue(new File(folder, "plugins/bStats/config.yml").exists());
        assertEquals(List.of(UPDATE), logged);
        assertTrue(printed().contains("[EasyPenalty] - Disabled due to no Vault dependency found!"));
        assertFalse(plugin.isEnabled());
        // The stub's dispatch skips disabled plug-ins, so the /fine below adds no output.
        int before = printed().length();
        server.run("/fine Steve 1 x");
        assertEquals(before, printed().length());
    }

    @Test
    void anExistingMessagesFileIsKeptAndAnEqualVersionIsNoUpdate() throws Exception {
        File messages = new File(folder, "plugins/EasyPenalty/messages.yml");
        messages.getParentFile().mkdirs();
        Files.writeString(messages.toPath(), "messages:\n  updatenotfound: kept\n");
        start("1.0", true);
        // Defaults are written only when messages.yml is missing, so the file keeps exactly its
        // own content.
        assertEquals("messages:\n  updatenotfound: kept\n", Files.readString(messages.toPath()));
        assertEquals(List.of("§f[§6EASYPENALTY§f]§6 kept"), logged);
    }

    @Test
    void fineWithdrawsBroadcastsAndRecords() throws Exception {
        start("9.9", true);
        server.run("money Steve 100");
        // "60." passes the amount pattern: the broadcast shows it as typed, fines.yml stores the
        // parsed 60.0, and 100 - 60 leaves 40.
        server.run("/fine Steve 60. spam in chat");
        assertEquals(40, balance("Steve"));
        assertTrue(printed().contains("§cAdministrator CONSOLE has withdrawn 60.$ from player Steve! Reason: spam in chat\n"));
        FileConfiguration fines = file("fines.yml");
        assertTrue(fines.getString("0.Steve.datetime").matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("60.0", fines.getString("0.Steve.amount"));
        assertEquals("CONSOLE", fines.getString("0.Steve.by"));
        assertEquals("spam in chat", fines.getString("0.Steve.reason"));
        assertEquals("1", file("counter.yml").getString("id"));
    }

    @Test
    void finesListsOnlyThatPlayersFines() throws Exception {
        start("9.9", true);
        server.run("money Steve 100");
        server.run("money Alex 100");
        server.run("/fine Steve 10 first");
        server.run("/fine Alex 20 other");
        server.run("/fine Steve 30 second");
        // Drops the three broadcasts so only the listing is compared.
        out.reset();
        server.run("/fines Steve");
        String date = file("fines.yml").getString("0.Steve.datetime");
        String head = "§8I§7==========§8[§eSteve§8]§7==========§8I\n";
        // Steve's fines have ids 0 and 2 and Alex's has 1, so two blocks appear in id order; "Date
        // & Time" shows as "Date § Time" because every "&" in a message becomes "§".
        assertEquals(head + "§eDate § Time: " + date + "\n§eAmount: 10.0\n§eBy: CONSOLE\n§eReason: first\n"
                + head + "§eDate § Time: " + file("fines.yml").getString("2.Steve.datetime")
                + "\n§eAmount: 30.0\n§eBy: CONSOLE\n§eReason: second\n", printed());
    }

    @Test
    void onlyOperatorsHearOfAnUpdateWhenTheyJoin() throws Exception {
        start("9.9", true);
        server.run("op Alex");
        server.run("join Alex");
        server.run("join Bob");
        // Bob is not an operator, so only Alex gets the notice, with the stub's "[to Alex] "
        // prefix.
        assertEquals("[to Alex] " + UPDATE + "\n", printed());
    }

    @Test
    void refusedCommandsChangeNothing() throws Exception {
        start("9.9", true);
        server.run("money Steve 50");
        server.run("/fine Steve 60");
        server.run("/fine Steve -5 x");
        server.run("/fine Steve 60 x");
        server.run("as Bob /fine Steve 1 x");
        server.run("as Bob /fines Steve");
        server.run("/fines");
        // In order: two arguments give usage, "-5" fails the amount pattern, 60 exceeds the
        // balance of 50, Bob has no permissions in the stub, and /fines without a name falls
        // through to noperms.
        assertEquals("§7Use: §c/fine NickName Amount Reason\n§cAmount must be a number!\n"
                + "§cPlayer does not have enough money on the balance!\n"
                + "[to Bob] §cNO PERMS!\n[to Bob] §cNO PERMS!\n§cNO PERMS!\n", printed());
        assertEquals(50, balance("Steve"));
        assertFalse(file("fines.yml").isSet("0"));
        assertEquals("0", file("counter.yml").getString("id"));
    }
}
