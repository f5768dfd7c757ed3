// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /**
     * Runs the task on the main thread after the delay in ticks, at least one tick later.
     */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
