// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public interface Player extends HumanEntity, Audience {
    boolean isOnline();

    void sendBlockChange(Location location, BlockData data);

    void updateInventory();

    void sendEquipmentChange(LivingEntity entity, EquipmentSlot slot, ItemStack item);
}
