// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit;

import java.util.UUID;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static World getWorld(UUID uid) {
        return server.getWorld(uid);
    }
}
