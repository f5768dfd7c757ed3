// Stand-in for a Paper world, not Paper's code: holds blocks (AIR where none was set) and entities.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class StandInWorld implements World {
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    final List<StandInEntity> entities = new ArrayList<>();

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public StandInBlock getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    /** Spawns an End Crystal standing on the location, as the game does after a placement. */
    public Crystal spawnCrystal(Location location) {
        return new Crystal(location);
    }

    /**
     * Only the entity's location is tested and a null filter throws; Paper takes any entity whose
     * bounding box meets the box, and null as no filter.
     */
    @Override
    public Collection<Entity> getNearbyEntities(Location center, double x, double y, double z, Predicate<? super Entity> filter) {
        List<Entity> nearby = new ArrayList<>();
        for (StandInEntity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - center.getX()) <= x && Math.abs(at.getY() - center.getY()) <= y
                    && Math.abs(at.getZ() - center.getZ()) <= z && filter.test(entity)) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    /**
     * Returns the nearest entity passing the filter whose box, grown by raySize on every side, the
     * ray meets within maxDistance; blocks do not stop the ray.
     */
    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
            boolean ignorePassableBlocks, double raySize, Predicate<? super Entity> filter) {
        // A zero direction gives NaN steps here; Paper rejects it with an exception.
        double length = Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY() + direction.getZ() * direction.getZ());
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] step = {direction.getX() / length, direction.getY() / length, direction.getZ() / length};
        StandInEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (StandInEntity entity : entities) {
            Location at = entity.getLocation();
            double half = entity.width / 2 + raySize;
            double[] low = {at.getX() - half, at.getY() - raySize, at.getZ() - half};
            double[] high = {at.getX() + half, at.getY() + entity.height + raySize, at.getZ() + half};
            // Slab test: the ray is inside the box between the latest entry and the earliest exit.
            double enter = 0.0D;
            double exit = maxDistance;
            for (int axis = 0; axis < 3; axis++) {
                if (step[axis] == 0.0D) {
                    enter = origin[axis] < low[axis] || origin[axis] > high[axis] ? Double.MAX_VALUE : enter;
                    continue;
                }
                double first = (low[axis] - origin[axis]) / step[axis];
                double second = (high[axis] - origin[axis]) / step[axis];
                enter = Math.max(enter, Math.min(first, second));
                exit = Math.min(exit, Math.max(first, second));
            }
            if (enter <= exit && enter < nearestDistance && filter.test(entity)) {
                nearest = entity;
                nearestDistance = enter;
            }
        }
        return nearest == null ? null : new RayTraceResult(nearest);
    }

    /** Stand-in for an End Crystal entity: a box 2 wide and 2 high standing on its location. */
    public static class Crystal extends StandInEntity implements EnderCrystal {
        Crystal(Location location) {
            super(location, 2.0D, 2.0D);
        }
    }
}
