// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends Event implements Cancellable {
    private final Player player;
    private final ItemStack offHandItem;
    private boolean cancelled;

    /**
     * The off hand item is the one that goes to the off hand after the swap.
     */
    public PlayerSwapHandItemsEvent(Player player, ItemStack offHandItem) {
        this.player = player;
        this.offHandItem = offHandItem;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getOffHandItem() {
        return offHandItem;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
