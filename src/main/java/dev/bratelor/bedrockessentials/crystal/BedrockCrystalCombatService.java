/*
 * Turns a Bedrock player's arm swing into a server-side attack on an End Crystal the player is
 * aiming at or has just placed. trackPlacementIntent records, per player, where a crystal should
 * appear after a right-click on the top of obsidian or bedrock. handleManualSwing ray-traces for a
 * crystal and holds back swings that belong to the placement itself. Otherwise it attacks
 * directly, or schedules buffered retries that search near the recorded spot. Attacks go through a
 * reflectively resolved attack method; a successful one stamps a cooldown time and clears the
 * player's placement state. The two maps and the set are keyed by player UUID and shared by the
 * entry points and the scheduled retries.
 */
package dev.bratelor.bedrockessentials.crystal;

import dev.bratelor.bedrockessentials.config.BedrockEssentialsConfig;
import dev.bratelor.bedrockessentials.detect.BedrockDetectionService;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class BedrockCrystalCombatService {
    private final JavaPlugin plugin;
    private final BedrockEssentialsConfig config;
    private final BedrockDetectionService detectionService;
    /**
     * Holds one entry per player, overwritten by each new placement intent. An entry is removed
     * after a successful attack, or lazily by getRecentPlacement once it is older than the
     * placement window.
     */
    private final Map<UUID, RecentCrystalPlacement> recentPlacements = new HashMap<>();
    /**
     * Holds the time of each player's last successful attack, which allowAssist compares against
     * the assist cooldown.
     */
    private final Map<UUID, Long> recentAssists = new HashMap<>();
    /**
     * Marks players whose first swing after the current placement has already been held back; the
     * mark is cleared whenever the placement is replaced, expires or is consumed.
     */
    private final Set<UUID> ignoredPlacementSwings = new HashSet<>();
    /**
     * This is null when resolution failed; performVanillaAttack then returns false on every call
     * and no assist ever happens.
     */
    private final Method nmsAttackMethod;

    public BedrockCrystalCombatService(
            JavaPlugin plugin,
            BedrockEssentialsConfig config,
            BedrockDetectionService detectionService
    ) {
        this.plugin = plugin;
        this.config = config;
        this.detectionService = detectionService;
        // Resolved after config is assigned, because resolveAttackMethod logs through debug, which
        // reads config.
        this.nmsAttackMethod = resolveAttackMethod();
    }

    public void trackPlacementIntent(
            Player player,
            Action action,
            ItemStack item,
            Block clickedBlock,
            BlockFace face
    ) {
        if (!config.crystalCombatEnabled() || !detectionService.isBedrock(player)) {
            return;
        }

        if (action != Action.RIGHT_CLICK_BLOCK || item == null || item.getType() != Material.END_CRYSTAL) {
            return;
        }

        // Only a click on the top face of obsidian or bedrock is tracked, matching isCrystalBase.
        if (clickedBlock == null || face != BlockFace.UP || !isCrystalBase(clickedBlock.getType())) {
            return;
        }

        // The crystal is expected centred on top of the block, so a click on a block at 10,64,-3
        // records 10.5,65.0,-2.5.
        Location crystalLocation = clickedBlock.getLocation().add(0.5D, 1.0D, 0.5D);
        recentPlacements.put(
                player.getUniqueId(),
                new RecentCrystalPlacement(
                        clickedBlock.getWorld().getUID(),
                        crystalLocation,
                        System.currentTimeMillis()
                )
        );
        // A new placement clears the earlier mark, so the next swing is again treated as the
        // placement swing.
        ignoredPlacementSwings.remove(player.getUniqueId());
        debug("Crystal placement intent registered for " + player.getName() + " at " + format(crystalLocation));
    }

    public void handleManualSwing(Player player, PlayerAnimationType animationType) {
        if (!config.crystalCombatEnabled() || animationType != PlayerAnimationType.ARM_SWING) {
            return;
        }

        // Cooldown check: with 25 ms, after an assist at t=1000 a swing at t=1020 is refused and a
        // swing at t=1025 is allowed.
        if (!detectionService.isBedrock(player) || !allowAssist(player.getUniqueId())) {
            return;
        }

        // Reading the placement may expire it, which also clears the ignored-swing mark for this
        // player.
        RecentCrystalPlacement placement = getRecentPlacement(player.getUniqueId());
        EnderCrystal directTarget = rayTraceCrystal(player);
        if (placement != null) {
            // The swing that accompanies the placement itself must not break the new crystal.
            if (!ignoredPlacementSwings.contains(player.getUniqueId())) {
                // Even during the placement phase, a different crystal in sight, outside the
                // placement radius, can still be hit; if that attack fails, the swing is held back
                // instead.
                if (directTarget != null
                        && !isRecentPlacementCrystal(directTarget, placement)
                        && performVanillaAttack(player, directTarget, "direct-non-placement")) {
                    return;
                }

                ignoredPlacementSwings.add(player.getUniqueId());
                debug("Ignoring the first swing after crystal placement to avoid auto-break for " + player.getName());
                return;
            }

            // The ignore window is measured from the placement, not from the first swing: with 35
            // ms and placement at t=0, a later swing at t=20 is held back and one at t=40
            // continues.
            long elapsed = System.currentTimeMillis() - placement.createdAtMillis();
            if (elapsed < config.crystalPlacementSwingIgnoreMillis()) {
                if (directTarget != null
                        && !isRecentPlacementCrystal(directTarget, placement)
                        && performVanillaAttack(player, directTarget, "direct-non-placement")) {
                    return;
                }

                debug("Crystal swing ignored by the anti auto-break window for " + player.getName());
                return;
            }
        }

        // Reached with no placement, or after the placement swing and ignore window have passed;
        // any crystal on the ray is attacked directly.
        if (directTarget != null && performVanillaAttack(player, directTarget, "direct")) {
            return;
        }

        // Buffered retries search around a recorded placement, so without one there is nothing
        // left to try.
        if (placement == null) {
            return;
        }

        // Retry over the next ticks in case the crystal entity has not spawned yet.
        for (int i = 1; i <= config.crystalBreakBufferRetries(); i++) {
            // Copies the loop counter into a local so the lambda captures a fixed value; with an
            // interval of 1 and 2 retries, the attempts run at ticks 1 and 2.
            int attempt = i;
            int delay = config.crystalBreakBufferIntervalTicks() * i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> tryBufferedAttack(player, attempt), delay);
        }
    }

    private void tryBufferedAttack(Player player, int attempt) {
        if (!player.isOnline()) {
            return;
        }

        RecentCrystalPlacement placement = getRecentPlacement(player.getUniqueId());
        // An earlier successful retry has cleared the placement, so any later retries stop here.
        if (placement == null) {
            return;
        }

        EnderCrystal target = findRecentPlacementCrystal(player, placement);
        if (target == null) {
            debug("Crystal buffer attempt " + attempt + " found no target for " + player.getName());
            return;
        }

        performVanillaAttack(player, target, "buffer-" + attempt);
    }

    private EnderCrystal findRecentPlacementCrystal(Player player, RecentCrystalPlacement placement) {
        // The search only runs while the player is still in the world where the placement was
        // made.
        if (!player.getWorld().getUID().equals(placement.worldId())) {
            return null;
        }

        World world = player.getWorld();
        Location center = placement.location();
        double radius = config.crystalRecentPlaceRadius();

        // The search box has a half-size equal to the placement radius, for example 2.25 blocks
        // around the expected spot.
        Collection<Entity> nearby = world.getNearbyEntities(center, radius, radius, radius,
                entity -> entity instanceof EnderCrystal && entity.isValid());

        EnderCrystal best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : nearby) {
            EnderCrystal crystal = (EnderCrystal) entity;
            double distance = crystal.getLocation().distanceSquared(center);
            // Among the crystals found, the one closest to the expected spot wins, but only if it
            // lies within reach of the player's location. Reach is compared squared, so a reach of
            // 4.5 means a limit of 20.25.
            if (crystal.getLocation().distanceSquared(player.getLocation()) <= config.crystalAttackReach() * config.crystalAttackReach()
                    && distance < bestDistance) {
                best = crystal;
                bestDistance = distance;
            }
        }
        return best;
    }

    private boolean isRecentPlacementCrystal(EnderCrystal crystal, RecentCrystalPlacement placement) {
        if (!crystal.getWorld().getUID().equals(placement.worldId())) {
            return false;
        }
        // Uses a squared radius, so 2.25 blocks compares against 5.0625.
        return crystal.getLocation().distanceSquared(placement.location())
                <= config.crystalRecentPlaceRadius() * config.crystalRecentPlaceRadius();
    }

    private EnderCrystal rayTraceCrystal(Player player) {
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection();
        // The ray starts at the eye and runs up to reach length. It ignores fluids and passable
        // blocks, widens entity boxes by the inflate value, and considers only valid crystals, so
        // a solid block in front of a crystal stops the ray.
        RayTraceResult result = player.getWorld().rayTrace(
                eye,
                direction,
                config.crystalAttackReach(),
                FluidCollisionMode.NEVER,
                true,
                config.crystalHitboxInflate(),
                entity -> entity instanceof EnderCrystal && entity.isValid()
        );

        if (result != null && result.getHitEntity() instanceof EnderCrystal crystal) {
            return crystal;
        }
        return null;
    }

    // Calls the server-side player attack through reflection so the hit follows vanilla rules.
    private boolean performVanillaAttack(Player player, EnderCrystal crystal, String source) {
        // Detection and validity are checked again because buffered retries run ticks after the
        // swing; any failure returns false so the caller can fall back.
        if (!player.isOnline() || !crystal.isValid() || !detectionService.isBedrock(player) || nmsAttackMethod == null) {
            return false;
        }

        try {
            // getHandle is looked up on the runtime class on every call, and any exception from
            // the lookup or the invoke is caught and reported as a failed attack.
            Method playerGetHandle = player.getClass().getMethod("getHandle");
            Method crystalGetHandle = crystal.getClass().getMethod("getHandle");
            Object playerHandle = playerGetHandle.invoke(player);
            Object crystalHandle = crystalGetHandle.invoke(crystal);
            nmsAttackMethod.invoke(playerHandle, crystalHandle);
            // The cooldown stamp and the cleared placement together stop further buffered retries
            // and reset the placement-swing logic.
            recentAssists.put(player.getUniqueId(), System.currentTimeMillis());
            clearRecentPlacement(player.getUniqueId());
            debug("Crystal assist " + source + " for " + player.getName());
            return true;
        } catch (Throwable throwable) {
            debug("Failed to attack crystal for " + player.getName() + ": " + throwable.getMessage());
            return false;
        }
    }

    private boolean allowAssist(UUID playerId) {
        long now = System.currentTimeMillis();
        Long last = recentAssists.get(playerId);
        // A player with no earlier assist is always allowed.
        return last == null || now - last >= config.crystalAssistCooldownMillis();
    }

    private RecentCrystalPlacement getRecentPlacement(UUID playerId) {
        RecentCrystalPlacement placement = recentPlacements.get(playerId);
        if (placement == null) {
            return null;
        }
        // Expiry is strictly greater than the window: with 450 ms, a read at t=450 keeps the
        // placement and one at t=451 removes it.
        if (System.currentTimeMillis() - placement.createdAtMillis() > config.crystalRecentPlaceWindowMillis()) {
            recentPlacements.remove(playerId);
            ignoredPlacementSwings.remove(playerId);
            return null;
        }
        return placement;
    }

    private void clearRecentPlacement(UUID playerId) {
        recentPlacements.remove(playerId);
        ignoredPlacementSwings.remove(playerId);
    }

    private boolean isCrystalBase(Material material) {
        return material == Material.OBSIDIAN || material == Material.BEDROCK;
    }

    private Method resolveAttackMethod() {
        try {
            // These fully qualified names must exist at runtime; if either class or the method is
            // missing, the method is treated as unavailable.
            Class<?> nmsPlayerClass = Class.forName("net.minecraft.world.entity.player.Player");
            Class<?> nmsEntityClass = Class.forName("net.minecraft.world.entity.Entity");
            return nmsPlayerClass.getMethod("attack", nmsEntityClass);
        } catch (Throwable throwable) {
            debug("Failed to resolve the NMS attack(Entity) method: " + throwable.getMessage());
            return null;
        }
    }

    private String format(Location location) {
        // Block coordinates are used only in debug messages.
        return location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    private void debug(String message) {
        if (config.debug()) {
            plugin.getLogger().info(message);
        }
    }

    /**
     * The world UUID is kept beside the location so that world checks compare IDs rather than
     * World objects.
     */
    private record RecentCrystalPlacement(UUID worldId, Location location, long createdAtMillis) {
    }
}
