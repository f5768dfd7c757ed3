/*
 * Boots the plugin through StandInServer.loadPlugin and checks what enabling does. With Floodgate
 * registered, the plugin writes the bundled config.yml and registers handlers owned by itself. It
 * also logs a detection mode that depends on whether a Geyser-Spigot plugin is registered too.
 * Without Floodgate it disables itself.
 */
package dev.bratelor.bedrockessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class EnableTest {
    @TempDir
    Path root;

    @Test
    void enablesBesideFloodgateWritingTheConfigAndRegisteringTheListener() throws Exception {
        // No Harness here, so no config file exists yet and the plugin must write the default
        // itself.
        StandInServer server = new StandInServer(root.toFile());
        server.registerFloodgate();
        // Registering Geyser-Spigot is what selects the local backend mode line asserted below.
        server.registerPlugin("Geyser-Spigot");
        JavaPlugin plugin = server.loadPlugin();

        assertTrue(plugin.isEnabled());
        assertTrue(Files.readString(root.resolve("plugins/BedrockEssentials/config.yml")).contains("repeat-passes: 2"));
        assertFalse(server.handlers.isEmpty());
        // Every registered handler must belong to this plugin instance.
        assertTrue(server.handlers.stream().allMatch(handler -> handler.plugin() == plugin));
        assertTrue(server.log.contains("INFO: Bedrock Essentials is enabled."));
        assertTrue(server.log.contains("INFO: Detection mode: local backend mode (Geyser plugin detected on this Paper server)."));
        // The default config has debug off, so no debug notice may appear.
        assertFalse(server.log.stream().anyMatch(line -> line.contains("Debug enabled")));
    }

    @Test
    void keepsAnEditedConfigAndReadsItClampedOnTheNextEnable() throws Exception {
        StandInServer first = new StandInServer(root.toFile());
        first.registerFloodgate();
        first.loadPlugin();
        Path file = root.resolve("plugins/BedrockEssentials/config.yml");
        // The file is edited as text, setting repeat-passes below its allowed minimum and turning
        // debug on.
        String edited = Files.readString(file).replace("repeat-passes: 2", "repeat-passes: 0").replace("debug: false", "debug: true");
        Files.writeString(file, edited);

        // A second server over the same root reads the edited file.
        StandInServer second = new StandInServer(root.toFile());
        second.registerFloodgate();
        BedrockEssentialsPlugin plugin = (BedrockEssentialsPlugin) second.loadPlugin();

        // The edited file is kept as it is and not rewritten with defaults.
        assertEquals(edited, Files.readString(file));
        // A repeat-passes of 0 is read as 1, the lowest accepted value.
        assertEquals(1, plugin.pluginConfig().repeatPasses());
        assertTrue(second.log.contains("INFO: Debug enabled. Bedrock resync events will be logged to the console."));
        // Without Geyser-Spigot, proxy mode is reported.
        assertTrue(second.log.contains("INFO: Detection mode: proxy mode (no local Geyser plugin detected; relying on Floodgate forwarding)."));
    }

    @Test
    void disablesItselfWithoutFloodgateAndHandlesNoEvent() throws Exception {
        StandInServer server = new StandInServer(root.toFile());
        // No Floodgate is registered before loading.
        JavaPlugin plugin = server.loadPlugin();

        assertFalse(plugin.isEnabled());
        List<String> severe = server.log.stream().filter(line -> line.startsWith("SEVERE: ")).toList();
        // Exactly three SEVERE lines are logged, the first naming the Floodgate requirement.
        assertEquals(3, severe.size());
        assertTrue(severe.get(0).contains("requires Floodgate"));
        assertTrue(server.handlers.isEmpty());
    }
}
