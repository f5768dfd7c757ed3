// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit;

import java.util.UUID;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    World getWorld(UUID uid);
}
