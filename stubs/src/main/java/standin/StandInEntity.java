// Stand-in for a Paper entity, not Paper's code: lives in its world until it is removed.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class StandInEntity implements Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;
    final double width;
    final double height;

    StandInEntity(Location location, double width, double height) {
        this.location = location;
        this.width = width;
        this.height = height;
        getWorld().entities.add(this);
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        // This returns the stored Location itself, but Bukkit gives a fresh copy on each call.
        return location;
    }

    @Override
    public StandInWorld getWorld() {
        return (StandInWorld) location.getWorld();
    }

    @Override
    public boolean isValid() {
        return getWorld().entities.contains(this);
    }

    /** The entity leaves its world and is no longer valid. */
    public void remove() {
        getWorld().entities.remove(this);
    }

    /** The server's internal entity behind this one, which the plugin reaches by reflection. */
    public net.minecraft.world.entity.Entity getHandle() {
        return new net.minecraft.world.entity.Entity(this);
    }
}
