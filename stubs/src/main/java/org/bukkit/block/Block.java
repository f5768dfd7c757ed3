// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    Location getLocation();

    BlockData getBlockData();

    Block getRelative(BlockFace face);

    Block getRelative(int modX, int modY, int modZ);

    /**
     * Null when the other block is not adjacent.
     */
    BlockFace getFace(Block block);

    int getX();

    int getY();

    int getZ();

    World getWorld();
}
