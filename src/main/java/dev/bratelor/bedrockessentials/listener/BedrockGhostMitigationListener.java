/*
 * Routes Bukkit events to the plugin's services. Every handler runs at MONITOR priority with
 * ignoreCancelled false, so it sees the final outcome, including cancellations made by other
 * plugins. Break, place, interact and bucket actions by a Bedrock player that end cancelled or
 * denied become a GhostMitigationService resync of the affected blocks, each gated by its own
 * config switch. Crystal, anchor-glowstone, animation and totem hooks receive events here without
 * a Bedrock check, so any filtering is up to those services. No handler modifies the event.
 */
package dev.bratelor.bedrockessentials.listener;

import dev.bratelor.bedrockessentials.anchor.BedrockAnchorOptimizerService;
import dev.bratelor.bedrockessentials.config.BedrockEssentialsConfig;
import dev.bratelor.bedrockessentials.crystal.BedrockCrystalCombatService;
import dev.bratelor.bedrockessentials.detect.BedrockDetectionService;
import dev.bratelor.bedrockessentials.sync.GhostMitigationService;
import dev.bratelor.bedrockessentials.totem.BedrockTotemOptimizerService;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class BedrockGhostMitigationListener implements Listener {
    private final JavaPlugin plugin;
    private final BedrockEssentialsConfig config;
    private final BedrockDetectionService detectionService;
    private final GhostMitigationService mitigationService;
    private final BedrockCrystalCombatService crystalCombatService;
    private final BedrockTotemOptimizerService totemOptimizerService;
    private final BedrockAnchorOptimizerService anchorOptimizerService;

    public BedrockGhostMitigationListener(
            JavaPlugin plugin,
            BedrockEssentialsConfig config,
            BedrockDetectionService detectionService,
            GhostMitigationService mitigationService,
            BedrockCrystalCombatService crystalCombatService,
            BedrockTotemOptimizerService totemOptimizerService,
            BedrockAnchorOptimizerService anchorOptimizerService) {
        this.plugin = plugin;
        this.config = config;
        this.detectionService = detectionService;
        this.mitigationService = mitigationService;
        this.crystalCombatService = crystalCombatService;
        this.totemOptimizerService = totemOptimizerService;
        this.anchorOptimizerService = anchorOptimizerService;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onBlockBreak(BlockBreakEvent event) {
        // Returns early unless the switch is on and the break ended cancelled. The Bedrock lookup
        // comes last because it calls into Floodgate.
        if (!config.cancelledBlockBreak() || !event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        if (!detectionService.isBedrock(player)) {
            return;
        }
        // Only the broken block and its neighbourhood are resent; there is no second block or
        // extra face.
        mitigationService.resync(player, "cancelled-break", event.getBlock(), null, null);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onBlockPlaceDenied(BlockPlaceEvent event) {
        // canBuild false counts as denied even when no plugin cancelled the event.
        boolean denied = event.isCancelled() || !event.canBuild();
        if (!config.cancelledBlockPlace() || !denied) {
            return;
        }
        Player player = event.getPlayer();
        if (!detectionService.isBedrock(player)) {
            return;
        }
        Block placed = event.getBlockPlaced();
        Block against = event.getBlockAgainst();
        // getFace gives the direction from the against block to the placed one, or null when they
        // are not adjacent. resync then adds the block one further step that way from the placed
        // block. Example: against at y 64, placed at y 65, face UP, so y 66 is also targeted.
        BlockFace face = against != null ? against.getFace(placed) : null;
        // A cancelled event is labelled cancelled-place. An uncancelled one reaching here had
        // canBuild false, so it is labelled denied-place.
        String reason = event.isCancelled() ? "cancelled-place" : "denied-place";
        mitigationService.resync(player, reason, placed, against, face);
    }

    /**
     * Runs on the same event as the denied handler but only for placements that were neither
     * cancelled nor refused through canBuild.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onSuccessfulBlockPlace(BlockPlaceEvent event) {
        if (event.isCancelled() || !event.canBuild()) {
            return;
        }
        Player player = event.getPlayer();
        if (!detectionService.isBedrock(player)) {
            return;
        }
        Block placed = event.getBlockPlaced();
        Block against = event.getBlockAgainst();
        BlockFace face = against != null ? against.getFace(placed) : null;
        // Unlike the glowstone hook in onInteract, this anchor hook is reached only for Bedrock
        // players.
        anchorOptimizerService.handleSuccessfulAnchorPlacement(player, placed, against, face);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // The crystal and anchor hooks run before the Bedrock check, so they see interactions from
        // every player.
        crystalCombatService.trackPlacementIntent(
                player,
                event.getAction(),
                event.getItem(),
                event.getClickedBlock(),
                event.getBlockFace());
        anchorOptimizerService.handleAnchorGlowstoneUse(
                player,
                event.getAction(),
                event.getItem(),
                event.getClickedBlock(),
                event.getBlockFace(),
                event.useInteractedBlock() == Event.Result.DENY
                        || event.useItemInHand() == Event.Result.DENY);
        if (!detectionService.isBedrock(player)) {
            return;
        }

        Block block = event.getClickedBlock();
        BlockFace face = event.getBlockFace();
        ItemStack item = event.getItem();

        // A denial of either half of the interaction counts as a cancelled interact.
        boolean cancelledInteract = config.cancelledBlockInteract() && (event.useInteractedBlock() == Event.Result.DENY
                || event.useItemInHand() == Event.Result.DENY);

        // Only a right click holding a placeable block item counts, and only while that material
        // has a cooldown for the player.
        boolean cooldownPlacement = config.cooldownPlaceAttempt()
                && isPlacementAction(event.getAction())
                && item != null
                && item.getType().isBlock()
                && hasCooldown(player, item.getType());

        // A cancelled interact takes precedence: the return skips the cooldown branch, so at most
        // one resync is scheduled per event.
        if (cancelledInteract) {
            if (block != null) {
                mitigationService.resync(player, "cancelled-interact", block, null, face);
            } else {
                mitigationService.resyncInventoryOnly(player, "cancelled-interact-inventory");
            }
            return;
        }

        if (cooldownPlacement) {
            if (block != null) {
                mitigationService.resync(player, "cooldown-place", block, null, face);
            } else {
                mitigationService.resyncInventoryOnly(player, "cooldown-place");
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onPlayerAnimation(PlayerAnimationEvent event) {
        // Every swing is forwarded; any Bedrock filtering happens in the crystal service.
        crystalCombatService.handleManualSwing(event.getPlayer(), event.getAnimationType());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        // The totem service receives click, drag and swap events for every player.
        totemOptimizerService.handleInventoryClick(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        totemOptimizerService.handleInventoryDrag(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onSwapHandItems(PlayerSwapHandItemsEvent event) {
        totemOptimizerService.handleSwap(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        if (!config.cancelledBucket() || !event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        if (!detectionService.isBedrock(player)) {
            return;
        }
        // The clicked block and the event's block are both used as origins. The neighbour of the
        // clicked block in the clicked face's direction is added too.
        mitigationService.resync(player, "cancelled-bucket-empty", event.getBlockClicked(), event.getBlock(), event.getBlockFace());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onBucketFill(PlayerBucketFillEvent event) {
        if (!config.cancelledBucket() || !event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        if (!detectionService.isBedrock(player)) {
            return;
        }
        mitigationService.resync(player, "cancelled-bucket-fill", event.getBlockClicked(), event.getBlock(), event.getBlockFace());
    }

    /**
     * Any Throwable from the cooldown query is treated as no cooldown, so onInteract keeps
     * running. The failure is logged only in debug mode.
     */
    private boolean hasCooldown(Player player, Material material) {
        try {
            return player.hasCooldown(material);
        } catch (Throwable throwable) {
            if (config.debug()) {
                plugin.getLogger().info("Failed to query cooldown for " + material + ": " + throwable.getMessage());
            }
            return false;
        }
    }

    private boolean isPlacementAction(Action action) {
        // Left clicks and PHYSICAL actions never count as placement attempts.
        return action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR;
    }
}
