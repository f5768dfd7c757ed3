package dev.bratelor.bedrockessentials;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.yaml.snakeyaml.Yaml;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/**
 * Test helper: the plugin as the stand-in host loads it from plugin.yml beside Floodgate, after
 * the bundled config.yml was written with the given edits (dotted path, value, ...), with one
 * world, a Bedrock player and a Java player.
 */
final class Harness {
    final StandInServer server;
    final StandInWorld world;
    final StandInPlayer bedrock;
    final StandInPlayer java;

    /**
     * The edits come in pairs of dotted path and value. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    Harness(Path root, Object... edits) throws Exception {
        // The file is written before loading so the plugin reads these edits instead of writing
        // its defaults.
        writeConfig(root, edits);
        server = new StandInServer(root.toFile());
        server.registerFloodgate();
        server.loadPlugin();
        world = server.createWorld();
        // Both players stand on the same spot; yaw 0 faces +z.
        bedrock = server.join("Bedrock", true, new Location(world, 0.5D, 65.0D, -2.5D));
        java = server.join("Java", false, new Location(world, 0.5D, 65.0D, -2.5D));
    }

    /** As another plugin does before this one's MONITOR handlers see the event. */
    static <T extends Cancellable> T cancelled(T event) {
        event.setCancelled(true);
        return event;
    }

    @SuppressWarnings("unchecked")
    static void writeConfig(Path root, Object... edits) throws Exception {
        Map<String, Object> config;
        try (InputStream bundled = Harness.class.getResourceAsStream("/config.yml")) {
            config = new Yaml().load(bundled);
        }
        for (int i = 0; i < edits.length; i += 2) {
            String[] keys = ((String) edits[i]).split("\\.");
            Map<String, Object> section = config;
            // Every section on the path must already exist in the bundled file, or the next lookup
            // throws NullPointerException. A missing last key is simply added.
            for (int k = 0; k < keys.length - 1; k++) {
                section = (Map<String, Object>) section.get(keys[k]);
            }
            section.put(keys[keys.length - 1], edits[i + 1]);
        }
        Path file = root.resolve("plugins/BedrockEssentials/config.yml");
        Files.createDirectories(file.getParent());
        // Dumping rewrites the file in SnakeYAML's own layout, so its text need not match the
        // bundled file.
        Files.writeString(file, new Yaml().dump(config));
    }
}
