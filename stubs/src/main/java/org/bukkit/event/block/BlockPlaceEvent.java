// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Keeps player, placed block, block against and a build flag that, unlike Bukkit's, has no
 * setBuild to change it.
 */
public class BlockPlaceEvent extends Event implements Cancellable {
    private final Player player;
    private final Block placed;
    private final Block against;
    private final boolean canBuild;
    private boolean cancelled;

    public BlockPlaceEvent(Player player, Block placed, Block against, boolean canBuild) {
        this.player = player;
        this.placed = placed;
        this.against = against;
        this.canBuild = canBuild;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public Block getBlockAgainst() {
        return against;
    }

    public boolean canBuild() {
        return canBuild;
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
