/*
 * Decides whether a player connected through Floodgate, and reports whether the Floodgate and
 * Geyser plugins were enabled. Plugin presence is probed once, in the constructor, so a plugin
 * enabled or disabled later is not noticed. isBedrock returns false at once when Floodgate was
 * absent. Otherwise it asks FloodgateApi and turns any failure into false plus a debug log line.
 */
package dev.bratelor.bedrockessentials.detect;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.FloodgateApi;

public final class BedrockDetectionService {
    private final JavaPlugin plugin;
    private final boolean floodgatePresent;
    private final boolean geyserPresent;

    public BedrockDetectionService(JavaPlugin plugin) {
        this.plugin = plugin;
        PluginManager manager = plugin.getServer().getPluginManager();
        // Either spelling counts, and the first enabled match wins.
        this.floodgatePresent = hasPlugin(manager, "floodgate", "Floodgate");
        this.geyserPresent = hasPlugin(manager, "Geyser-Spigot", "Geyser");
    }

    public boolean runtimeAvailable() {
        // Reflects only Floodgate, because isBedrock depends on it; Geyser alone leaves this
        // false.
        return floodgatePresent;
    }

    public boolean geyserPluginPresent() {
        return geyserPresent;
    }

    public boolean isBedrock(Player player) {
        if (!floodgatePresent) {
            return false;
        }
        UUID uuid = player.getUniqueId();
        try {
            FloodgateApi api = FloodgateApi.getInstance();
            if (api == null) {
                return false;
            }
            return api.isFloodgatePlayer(uuid);
        } catch (Throwable throwable) {
            debug("FloodgateApi failed while checking " + player.getName() + ": " + throwable.getMessage());
            return false;
        }
    }

    private boolean hasPlugin(PluginManager manager, String... names) {
        for (String name : names) {
            Plugin loaded = manager.getPlugin(name);
            if (loaded != null && loaded.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    private void debug(String message) {
        // The debug flag is read on every call, not cached.
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getLogger().info(message);
        }
    }
}
