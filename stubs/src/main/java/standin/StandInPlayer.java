// Stand-in for a Paper player, not Paper's code: keeps, in order, what was sent to its client.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Records what Paper would send to the client: each send method appends one line to sent and
 * reaches no client, while online and cooldowns are plain public fields set directly.
 */
public class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private final Items inventory = new Items();
    /** Materials the player may not use yet. */
    public final Set<Material> cooldowns = EnumSet.noneOf(Material.class);
    /** What the client was sent, such as "block 0,64,0 STONE", "inventory", "equipment OFF_HAND TOTEM_OF_UNDYING". */
    public final List<String> sent = new ArrayList<>();
    public boolean online = true;

    StandInPlayer(String name, Location location) {
        super(location, 0.6D, 1.8D);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Items getInventory() {
        return inventory;
    }

    @Override
    public boolean hasCooldown(Material material) {
        // Cooldowns here never expire on their own, unlike Paper's, which end after their ticks.
        return cooldowns.contains(material);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getEyeLocation() {
        Location at = getLocation();
        return new Location(at.getWorld(), at.getX(), at.getY() + 1.62D, at.getZ(), at.getYaw(), at.getPitch());
    }

    @Override
    public void sendBlockChange(Location location, BlockData data) {
        sent.add("block " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ() + " " + data.getMaterial());
    }

    @Override
    public void updateInventory() {
        sent.add("inventory");
    }

    @Override
    public void sendEquipmentChange(LivingEntity entity, EquipmentSlot slot, ItemStack item) {
        sent.add("equipment " + slot + " " + item.getType());
    }

    @Override
    public void sendActionBar(Component message) {
        sent.add("actionbar " + ((TextComponent) message).content());
    }

    @Override
    public net.minecraft.world.entity.player.Player getHandle() {
        return new net.minecraft.world.entity.player.Player(this);
    }

    /** Slots 0-8 are the hotbar and 40 the off hand. */
    public static class Items implements PlayerInventory {
        private final ItemStack[] slots = new ItemStack[41];

        @Override
        public ItemStack getItem(int index) {
            return slots[index];
        }

        public void setItem(int index, ItemStack item) {
            slots[index] = item;
        }

        @Override
        public ItemStack getItemInOffHand() {
            return slots[40];
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            slots[40] = item;
        }
    }
}
