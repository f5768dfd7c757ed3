// Stand-in for the Floodgate API: only the member that Bedrock Essentials calls.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.bukkit.Bukkit;

public interface FloodgateApi {
    /**
     * The loaded Floodgate plugin answers; null while it is not loaded.
     */
    static FloodgateApi getInstance() {
        return Bukkit.getServer().getPluginManager().getPlugin("floodgate") instanceof FloodgateApi api ? api : null;
    }

    boolean isFloodgatePlayer(UUID uuid);
}
