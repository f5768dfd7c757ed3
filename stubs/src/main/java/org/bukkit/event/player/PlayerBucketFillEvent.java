// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Keeps just player, clicked block, target block and face, without the bucket and the settable
 * resulting item stack of Bukkit's event.
 */
public class PlayerBucketFillEvent extends Event implements Cancellable {
    private final Player player;
    private final Block blockClicked;
    private final Block block;
    private final BlockFace blockFace;
    private boolean cancelled;

    public PlayerBucketFillEvent(Player player, Block blockClicked, Block block, BlockFace blockFace) {
        this.player = player;
        this.blockClicked = blockClicked;
        this.block = block;
        this.blockFace = blockFace;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlockClicked() {
        return blockClicked;
    }

    public Block getBlock() {
        return block;
    }

    public BlockFace getBlockFace() {
        return blockFace;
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
