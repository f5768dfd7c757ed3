/*
 * Re-sends server block state, and optionally the inventory, to Bedrock players after they place a
 * respawn anchor or right-click one with glowstone. Both entry points check the anchor-optimizer
 * toggle and Bedrock detection, then call schedule. schedule gathers a set of block coordinates
 * around the affected blocks and queues several delayed passes. Each pass runs later on the
 * scheduler, reads those blocks from the world at that moment and sends them to the player.
 * Coordinates are kept as world UUID plus x, y and z instead of Block references.
 */
package dev.bratelor.bedrockessentials.anchor;

import dev.bratelor.bedrockessentials.config.BedrockEssentialsConfig;
import dev.bratelor.bedrockessentials.detect.BedrockDetectionService;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class BedrockAnchorOptimizerService {
    private final JavaPlugin plugin;
    private final BedrockEssentialsConfig config;
    private final BedrockDetectionService detectionService;

    public BedrockAnchorOptimizerService(
            JavaPlugin plugin,
            BedrockEssentialsConfig config,
            BedrockDetectionService detectionService
    ) {
        this.plugin = plugin;
        this.config = config;
        this.detectionService = detectionService;
    }

    /**
     * Expected to be called only for placements that succeeded; it returns early if the block is
     * null or no longer an anchor.
     */
    public void handleSuccessfulAnchorPlacement(Player player, Block placed, Block against, BlockFace face) {
        if (!config.anchorOptimizerEnabled() || !detectionService.isBedrock(player)) {
            return;
        }

        if (placed == null || placed.getType() != Material.RESPAWN_ANCHOR) {
            return;
        }

        // The placed anchor is sent once immediately, and the delayed passes repeat it together
        // with its neighbours.
        player.sendBlockChange(placed.getLocation(), placed.getBlockData());
        if (config.anchorInventorySync()) {
            player.updateInventory();
        }
        // The targets cover cubes around the placed block and the clicked block, plus a cube
        // around the block on the face side of the placed block.
        schedule(player, "anchor-place", placed, against, face);
    }

    public void handleAnchorGlowstoneUse(
            Player player,
            Action action,
            ItemStack item,
            Block clickedBlock,
            BlockFace face,
            boolean interactionDenied
    ) {
        if (!config.anchorOptimizerEnabled() || !detectionService.isBedrock(player)) {
            return;
        }

        // Denied interactions are skipped, so only a permitted right-click on a block with an item
        // in hand can continue.
        if (interactionDenied || action != Action.RIGHT_CLICK_BLOCK || item == null || clickedBlock == null) {
            return;
        }

        if (item.getType() != Material.GLOWSTONE || clickedBlock.getType() != Material.RESPAWN_ANCHOR) {
            return;
        }

        // Unlike placement, no immediate block change is sent here; only the inventory is
        // refreshed before the delayed passes.
        if (config.anchorInventorySync()) {
            player.updateInventory();
        }
        // Passing null as the secondary makes collectTargets skip it, so the targets are the
        // anchor's cube plus the cube around its face-side neighbour.
        schedule(player, "anchor-glowstone", clickedBlock, null, face);
    }

    private void schedule(Player player, String reason, Block primary, Block secondary, BlockFace extraFace) {
        // The set removes duplicates where cubes overlap: three origins in a line one block apart
        // with radius 1 yield 45 unique coordinates instead of 81.
        Set<BlockTarget> targets = new HashSet<>();
        collectTargets(targets, primary);
        collectTargets(targets, secondary);
        // SELF is excluded because getRelative(SELF) is the primary block itself, which is already
        // collected.
        if (primary != null && extraFace != null && extraFace != BlockFace.SELF) {
            collectTargets(targets, primary.getRelative(extraFace));
        }

        // Pass timing is delay + pass * interval; with delay 1, interval 1 and 3 passes the passes
        // run at ticks 1, 2 and 3. Every pass shares the same targets set, which is not modified
        // after this loop.
        for (int pass = 0; pass < config.anchorResyncPasses(); pass++) {
            int passNumber = pass + 1;
            int delay = config.anchorResyncDelayTicks() + (pass * config.anchorResyncIntervalTicks());
            Bukkit.getScheduler().runTaskLater(plugin, () -> runResync(player, reason, targets, passNumber), delay);
        }
    }

    private void runResync(Player player, String reason, Set<BlockTarget> targets, int pass) {
        // The player may disconnect before a delayed pass runs, so that pass is dropped.
        if (!player.isOnline()) {
            return;
        }

        for (BlockTarget target : targets) {
            World world = Bukkit.getWorld(target.worldId());
            // A world unloaded since scheduling returns null and its targets are skipped.
            if (world == null) {
                continue;
            }
            // The block is re-read when the pass runs, so the player receives the current state
            // rather than the state at scheduling time.
            Block block = world.getBlockAt(target.x(), target.y(), target.z());
            player.sendBlockChange(block.getLocation(), block.getBlockData());
        }

        if (config.anchorInventorySync()) {
            player.updateInventory();
        }

        if (config.debug()) {
            plugin.getLogger().info("Anchor optimizer pass " + pass + " for " + player.getName() + " -> " + reason);
        }
    }

    // Adds every block in a cube of the configured radius around the origin.
    private void collectTargets(Set<BlockTarget> targets, Block origin) {
        if (origin == null) {
            return;
        }
        // A radius of 0 adds only the origin; radius r adds (2r+1)^3 coordinates, for example 27
        // at radius 1.
        int radius = config.anchorNeighborRadius();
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

    /**
     * Record equality on all four components is what lets the HashSet drop duplicate coordinates.
     */
    private record BlockTarget(UUID worldId, int x, int y, int z) {
    }
}
