/*
 * Holds every plugin setting in one immutable record and builds it from the plugin's config file.
 * load re-reads the file, looks up each key with a fallback value, and raises most numeric values
 * to a lower bound with Math.max. As a result, out-of-range entries in the file become usable
 * minimums instead of disabling a feature through zero passes or a tiny window. The record
 * components are positional, so their order must match the argument order in load exactly.
 */
package dev.bratelor.bedrockessentials.config;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Components follow the file's sections in order: general flags, resync and its rate limit,
 * triggers, crystal-combat, totem-optimizer and anchor-optimizer. Each component is filled from
 * exactly one key in load.
 */
public record BedrockEssentialsConfig(
        boolean warnBedrockOnly,
        boolean debug,
        int delayTicks,
        int repeatPasses,
        int repeatIntervalTicks,
        int neighborRadius,
        boolean inventorySync,
        boolean actionbarHint,
        int rateWindowMillis,
        int maxResyncsPerWindow,
        boolean cancelledBlockBreak,
        boolean cancelledBlockPlace,
        boolean cancelledBlockInteract,
        boolean cancelledBucket,
        boolean cooldownPlaceAttempt,
        boolean crystalCombatEnabled,
        double crystalAttackReach,
        double crystalHitboxInflate,
        double crystalRecentPlaceRadius,
        int crystalRecentPlaceWindowMillis,
        int crystalPlacementSwingIgnoreMillis,
        int crystalAssistCooldownMillis,
        int crystalBreakBufferRetries,
        int crystalBreakBufferIntervalTicks,
        boolean totemOptimizerEnabled,
        int totemSyncPasses,
        int totemSyncIntervalTicks,
        boolean anchorOptimizerEnabled,
        int anchorResyncDelayTicks,
        int anchorResyncPasses,
        int anchorResyncIntervalTicks,
        int anchorNeighborRadius,
        boolean anchorInventorySync
) {
    public static BedrockEssentialsConfig load(JavaPlugin plugin) {
        // Reloading before getConfig makes each load call read the file from disk rather than a
        // previously cached copy.
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        return new BedrockEssentialsConfig(
                config.getBoolean("warn-bedrock-only", true),
                config.getBoolean("debug", false),
                config.getInt("resync.delay-ticks", 1),
                Math.max(1, config.getInt("resync.repeat-passes", 2)),
                Math.max(0, config.getInt("resync.repeat-interval-ticks", 2)),
                Math.max(0, config.getInt("resync.neighbor-radius", 1)),
                config.getBoolean("resync.inventory-sync", true),
                config.getBoolean("resync.actionbar-hint", false),
                Math.max(100, config.getInt("resync.rate-limit.window-millis", 1000)),
                Math.max(1, config.getInt("resync.rate-limit.max-resyncs", 12)),
                config.getBoolean("triggers.cancelled-block-break", true),
                config.getBoolean("triggers.cancelled-block-place", true),
                config.getBoolean("triggers.cancelled-block-interact", true),
                config.getBoolean("triggers.cancelled-bucket", true),
                config.getBoolean("triggers.cooldown-place-attempt", true),
                config.getBoolean("crystal-combat.enabled", true),
                Math.max(1.5D, config.getDouble("crystal-combat.attack-reach", 4.5D)),
                Math.max(0.0D, config.getDouble("crystal-combat.hitbox-inflate", 0.35D)),
                Math.max(0.5D, config.getDouble("crystal-combat.recent-place-radius", 2.25D)),
                Math.max(50, config.getInt("crystal-combat.recent-place-window-millis", 450)),
                Math.max(0, config.getInt("crystal-combat.placement-swing-ignore-millis", 35)),
                Math.max(0, config.getInt("crystal-combat.assist-cooldown-millis", 25)),
                Math.max(0, config.getInt("crystal-combat.break-buffer-retries", 2)),
                Math.max(1, config.getInt("crystal-combat.break-buffer-interval-ticks", 1)),
                config.getBoolean("totem-optimizer.enabled", true),
                Math.max(1, config.getInt("totem-optimizer.sync-passes", 3)),
                Math.max(1, config.getInt("totem-optimizer.sync-interval-ticks", 1)),
                config.getBoolean("anchor-optimizer.enabled", true),
                Math.max(0, config.getInt("anchor-optimizer.resync-delay-ticks", 1)),
                Math.max(1, config.getInt("anchor-optimizer.resync-passes", 3)),
                Math.max(1, config.getInt("anchor-optimizer.resync-interval-ticks", 1)),
                Math.max(0, config.getInt("anchor-optimizer.neighbor-radius", 1)),
                config.getBoolean("anchor-optimizer.inventory-sync", true)
        );
    }
}
