/*
 * Re-sends the server's actual block and inventory state to a player whose client may show a
 * result the server rejected. resync gathers a cube of positions around up to three origins into a
 * deduplicated set. schedule applies a per-player rate limit and queues repeatPasses delayed
 * tasks. Each task sends every target's current block data, optionally refreshes the inventory and
 * shows an action-bar hint. Targets are stored as world UUID plus coordinates, so each pass reads
 * the block as it is when that pass runs.
 */
package dev.bratelor.bedrockessentials.sync;

import dev.bratelor.bedrockessentials.config.BedrockEssentialsConfig;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class GhostMitigationService {
    private final JavaPlugin plugin;
    private final BedrockEssentialsConfig config;
    /**
     * Timestamps of accepted resyncs per player, oldest at the head, trimmed by allow.
     */
    private final Map<UUID, ArrayDeque<Long>> rateWindows = new HashMap<>();

    public GhostMitigationService(JavaPlugin plugin, BedrockEssentialsConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void resync(Player player, String reason, Block primary, Block secondary, BlockFace extraFace) {
        Set<BlockTarget> targets = new HashSet<>();
        collectTargets(targets, primary);
        collectTargets(targets, secondary);
        // SELF would point back at primary itself, so it adds nothing new.
        if (primary != null && extraFace != null && extraFace != BlockFace.SELF) {
            collectTargets(targets, primary.getRelative(extraFace));
        }
        schedule(player, reason, targets);
    }

    public void resyncInventoryOnly(Player player, String reason) {
        // An empty target set still counts against the rate limit and triggers inventory and hint
        // updates.
        schedule(player, reason, Set.of());
    }

    private void schedule(Player player, String reason, Set<BlockTarget> targets) {
        if (!allow(player.getUniqueId())) {
            debug("Rate limit active for " + player.getName() + " on reason " + reason);
            return;
        }

        // Example: delayTicks 2, repeatIntervalTicks 5, repeatPasses 3 run passes 1, 2 and 3 at
        // ticks 2, 7 and 12. With repeatPasses zero or less nothing is queued, yet the rate-limit
        // slot is already used.
        for (int pass = 0; pass < config.repeatPasses(); pass++) {
            int passNumber = pass + 1;
            int delay = config.delayTicks() + (pass * config.repeatIntervalTicks());
            Bukkit.getScheduler().runTaskLater(plugin, () -> runResync(player, reason, targets, passNumber), delay);
        }
    }

    private void runResync(Player player, String reason, Set<BlockTarget> targets, int pass) {
        // A task can fire after the player has quit, and it then does nothing.
        if (!player.isOnline()) {
            return;
        }

        for (BlockTarget target : targets) {
            World world = Bukkit.getWorld(target.worldId());
            // A world that is not loaded when the pass runs is skipped.
            if (world == null) {
                continue;
            }
            Block block = world.getBlockAt(target.x(), target.y(), target.z());
            player.sendBlockChange(block.getLocation(), block.getBlockData());
        }

        if (config.inventorySync()) {
            player.updateInventory();
        }

        if (config.actionbarHint()) {
            player.sendActionBar(Component.text("Bedrock Essentials resync: " + reason));
        }

        debug("Resync pass " + pass + " for " + player.getName() + " -> " + reason + " (" + targets.size() + " blocks)");
    }

    private void collectTargets(Set<BlockTarget> targets, Block origin) {
        if (origin == null) {
            return;
        }
        // Radius 1 gives 27 positions per origin and radius 0 only the origin; a negative radius
        // adds none. Overlapping cubes from nearby origins collapse in the set.
        int radius = config.neighborRadius();
        UUID worldId = origin.getWorld().getUID();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = origin.getRelative(x, y, z);
                    targets.add(new BlockTarget(worldId, block.getX(), block.getY(), block.getZ()));
                }
            }
        }
    }

    // Sliding-window rate limit: drops timestamps older than the window, then checks the remaining count.
    private boolean allow(UUID playerId) {
        long now = System.currentTimeMillis();
        ArrayDeque<Long> window = rateWindows.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
        // Example: window 1000 ms, max 3, stored 0, 400 and 900. At now 1100, the 0 entry is
        // dropped because 1100 exceeds 1000, which leaves two. The call is allowed and 1100 is
        // appended. A rejected call stores nothing.
        while (!window.isEmpty() && now - window.peekFirst() > config.rateWindowMillis()) {
            window.removeFirst();
        }
        if (window.size() >= config.maxResyncsPerWindow()) {
            return false;
        }
        window.addLast(now);
        return true;
    }

    private void debug(String message) {
        if (config.debug()) {
            plugin.getLogger().info(message);
        }
    }

    /**
     * Record equality on all four components lets the HashSet drop duplicate positions.
     */
    private record BlockTarget(UUID worldId, int x, int y, int z) {
    }
}
