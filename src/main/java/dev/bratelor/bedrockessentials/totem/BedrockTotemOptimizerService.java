/*
 * For players the detection service flags as Bedrock, a click involving a totem of undying, a drag
 * that drops one onto the offhand raw slot, or a hand swap that moves one into the offhand makes
 * the client show the totem in its offhand at once. It does this with a client-only equipment
 * packet and an inventory resend, then schedules delayed passes that re-set the real offhand item
 * and push it again. Each public handler first checks that the optimizer is enabled, the event is
 * not cancelled and the player is Bedrock. The service keeps no per-player state; scheduled tasks
 * capture the player and recheck that they are online.
 */
package dev.bratelor.bedrockessentials.totem;

import dev.bratelor.bedrockessentials.config.BedrockEssentialsConfig;
import dev.bratelor.bedrockessentials.detect.BedrockDetectionService;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public final class BedrockTotemOptimizerService {
    // Offhand index inside the PlayerInventory, and its raw slot in the player's own inventory view
    private static final int PLAYER_OFFHAND_SLOT = 40;
    private static final int VIEW_OFFHAND_RAW_SLOT = 45;

    private final JavaPlugin plugin;
    private final BedrockEssentialsConfig config;
    private final BedrockDetectionService detectionService;

    public BedrockTotemOptimizerService(
            JavaPlugin plugin,
            BedrockEssentialsConfig config,
            BedrockDetectionService detectionService
    ) {
        this.plugin = plugin;
        this.config = config;
        this.detectionService = detectionService;
    }

    public void handleInventoryClick(InventoryClickEvent event) {
        if (!config.totemOptimizerEnabled() || event.isCancelled()) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (!detectionService.isBedrock(player)) {
            return;
        }

        // A non-null result is the cursor totem, the clicked totem or the pressed hotbar slot's
        // totem; null means the click involves no totem and nothing is sent or scheduled.
        ItemStack predictedTotem = resolveTotemCandidate(event, player);
        if (predictedTotem == null) {
            return;
        }

        optimisticOffhandVisual(player, predictedTotem);
        player.updateInventory();
        scheduleOffhandSync(player, "inventory-click");
    }

    public void handleInventoryDrag(InventoryDragEvent event) {
        if (!config.totemOptimizerEnabled() || event.isCancelled()) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (!detectionService.isBedrock(player)) {
            return;
        }
        // Drags that never touch the offhand raw slot are ignored even if they spread totems
        // elsewhere; in a container view raw slot 45 is a storage slot, not the offhand.
        if (!event.getRawSlots().contains(VIEW_OFFHAND_RAW_SLOT)
                || event.getView().convertSlot(VIEW_OFFHAND_RAW_SLOT) != PLAYER_OFFHAND_SLOT) {
            return;
        }

        boolean containsTotem = event.getNewItems().values().stream().anyMatch(this::isTotem);
        if (!containsTotem) {
            return;
        }

        // Takes the first totem among the newly placed stacks; the check above guarantees one
        // exists, so this is never null here.
        ItemStack predictedTotem = event.getNewItems().values().stream()
                .filter(this::isTotem)
                .findFirst()
                .orElse(null);

        optimisticOffhandVisual(player, predictedTotem);
        player.updateInventory();
        scheduleOffhandSync(player, "inventory-drag");
    }

    public void handleSwap(PlayerSwapHandItemsEvent event) {
        if (!config.totemOptimizerEnabled() || event.isCancelled()) {
            return;
        }

        Player player = event.getPlayer();
        if (!detectionService.isBedrock(player)) {
            return;
        }

        // getOffHandItem is the stack that ends up in the offhand after the swap, which was in the
        // main hand before it.
        ItemStack predictedTotem = isTotem(event.getOffHandItem())
                ? event.getOffHandItem()
                : null;
        if (predictedTotem == null) {
            return;
        }

        optimisticOffhandVisual(player, predictedTotem);
        player.updateInventory();
        scheduleOffhandSync(player, "swap-hand");
    }

    private ItemStack resolveTotemCandidate(InventoryClickEvent event, Player player) {
        boolean offhandTarget = isOffhandSlot(event.getSlot(), event.getRawSlot(), event.getClickedInventory());

        // With the offhand as target, the cursor totem is preferred because placing or swapping
        // moves the cursor stack into the slot.
        if (offhandTarget && (isTotem(event.getCursor()) || isTotem(event.getCurrentItem()))) {
            return isTotem(event.getCursor())
                    ? event.getCursor()
                    : event.getCurrentItem();
        }

        // Any click where the cursor or clicked stack is a totem returns here, whatever the target
        // slot, so clicking a totem inside a chest also triggers the visual and resyncs.
        if (isTotem(event.getCursor()) || isTotem(event.getCurrentItem())) {
            return isTotem(event.getCursor())
                    ? event.getCursor()
                    : event.getCurrentItem();
        }

        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY && isTotem(event.getCurrentItem())) {
            return event.getCurrentItem();
        }

        // Number-key swap into the offhand slot: the totem comes from the pressed hotbar slot
        if (event.getAction() == InventoryAction.HOTBAR_SWAP && offhandTarget) {
            int hotbarButton = event.getHotbarButton();
            // getHotbarButton gives -1 when no number key was pressed; 0 to 8 are the hotbar
            // indices of the PlayerInventory.
            if (hotbarButton >= 0 && hotbarButton <= 8) {
                ItemStack hotbarItem = player.getInventory().getItem(hotbarButton);
                return isTotem(hotbarItem) ? hotbarItem : null;
            }
        }

        return null;
    }

    private boolean isOffhandSlot(int slot, int rawSlot, Inventory clickedInventory) {
        // Raw slot 45 only means offhand in the player's own view, where it is slot 40; in a
        // container view it is a storage slot, so both must match.
        if (!(clickedInventory instanceof PlayerInventory)) {
            return false;
        }

        return slot == PLAYER_OFFHAND_SLOT && rawSlot == VIEW_OFFHAND_RAW_SLOT;
    }

    // Schedules several delayed resyncs of the offhand, spaced by the configured interval
    private void scheduleOffhandSync(Player player, String reason) {
        // A pass count of zero or less schedules nothing, so only the optimistic visual is sent.
        for (int pass = 0; pass < config.totemSyncPasses(); pass++) {
            int passNumber = pass + 1;
            // The first pass has delay 0 and runs on the next tick; for example 3 passes with
            // interval 2 run after 0, 2 and 4 ticks.
            int delay = pass * config.totemSyncIntervalTicks();
            Bukkit.getScheduler().runTaskLater(plugin, () -> runOffhandSync(player, reason, passNumber), delay);
        }
    }

    private void runOffhandSync(Player player, String reason, int pass) {
        // Tasks run after the delay, by which time the player may have disconnected.
        if (!player.isOnline()) {
            return;
        }

        PlayerInventory inventory = player.getInventory();
        ItemStack offhand = inventory.getItemInOffHand();
        // An empty offhand is not re-set but still gets the inventory resend below.
        if (offhand != null && offhand.getType() != Material.AIR) {
            // Re-set the item so the server pushes the offhand state to the client again
            inventory.setItemInOffHand(offhand.clone());
            // Sends the real server-side offhand item, replacing whatever the optimistic packet
            // showed.
            player.sendEquipmentChange(player, EquipmentSlot.OFF_HAND, offhand.clone());
        }

        player.updateInventory();
        if (config.debug()) {
            plugin.getLogger().info("Totem optimizer pass " + pass + " for " + player.getName() + " -> " + reason);
        }
    }

    private boolean isTotem(ItemStack stack) {
        // Only the material is compared; amount and item meta are ignored.
        return stack != null && stack.getType() == Material.TOTEM_OF_UNDYING;
    }

    // Shows the totem in the player's offhand client-side before the server state settles
    private void optimisticOffhandVisual(Player player, ItemStack totem) {
        // Guards against null or non-totem stacks, so callers can pass their candidate unchecked.
        if (!isTotem(totem)) {
            return;
        }

        // sendEquipmentChange changes only what this client sees; the server inventory is left as
        // it is until the event completes.
        player.sendEquipmentChange(player, EquipmentSlot.OFF_HAND, totem.clone());
    }
}
