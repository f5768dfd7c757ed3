/*
 * Starts the plugin by writing the default config file if it is absent, loading the settings into
 * an immutable record, and then checking that Bedrock players can be detected. When detection is
 * unavailable the plugin disables itself and returns before any service or listener exists.
 * Otherwise it builds the ghost-mitigation, crystal, totem and anchor services. These share one
 * config instance, and all but the mitigation service share one detection service. They are passed
 * together to a single listener that is registered with the server. The remaining startup steps
 * only log which features are active.
 */
package dev.bratelor.bedrockessentials;

import dev.bratelor.bedrockessentials.anchor.BedrockAnchorOptimizerService;
import dev.bratelor.bedrockessentials.config.BedrockEssentialsConfig;
import dev.bratelor.bedrockessentials.crystal.BedrockCrystalCombatService;
import dev.bratelor.bedrockessentials.detect.BedrockDetectionService;
import dev.bratelor.bedrockessentials.listener.BedrockGhostMitigationListener;
import dev.bratelor.bedrockessentials.sync.GhostMitigationService;
import dev.bratelor.bedrockessentials.totem.BedrockTotemOptimizerService;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public final class BedrockEssentialsPlugin extends JavaPlugin {
    /**
     * Assigned once in onEnable and returned as-is by the accessor; it stays null until onEnable
     * has run.
     */
    private BedrockEssentialsConfig pluginConfig;

    @Override
    public void onEnable() {
        // Runs before load so that a first start has a config file on disk; load still supplies
        // its own fallback for any key missing from that file.
        saveDefaultConfig();
        pluginConfig = BedrockEssentialsConfig.load(this);

        BedrockDetectionService detectionService = new BedrockDetectionService(this);
        // Checked before any service is built, so a failed check leaves nothing registered that
        // could touch Java players.
        if (!detectionService.runtimeAvailable()) {
            getLogger().severe("Bedrock Essentials requires Floodgate on the Paper backend to detect Bedrock players.");
            getLogger().severe("If you use Velocity/Bungee with Geyser on the proxy, install Floodgate on this backend and share the proxy key.pem.");
            getLogger().severe("The plugin will disable itself to avoid affecting Java players by mistake.");
            getServer().getPluginManager().disablePlugin(this);
            // disablePlugin does not end this method, so without this return the services and
            // listener would still be created.
            return;
        }

        // The mitigation service gets no detection service, unlike the three feature services
        // below.
        GhostMitigationService mitigationService = new GhostMitigationService(this, pluginConfig);
        BedrockCrystalCombatService crystalCombatService = new BedrockCrystalCombatService(this, pluginConfig, detectionService);
        BedrockTotemOptimizerService totemOptimizerService = new BedrockTotemOptimizerService(this, pluginConfig, detectionService);
        BedrockAnchorOptimizerService anchorOptimizerService = new BedrockAnchorOptimizerService(this, pluginConfig, detectionService);
        getServer().getPluginManager().registerEvents(
                new BedrockGhostMitigationListener(
                        this,
                        pluginConfig,
                        detectionService,
                        mitigationService,
                        crystalCombatService,
                        totemOptimizerService,
                        anchorOptimizerService
                ),
                this
        );

        if (pluginConfig.warnBedrockOnly()) {
            getLogger().info("Bedrock Essentials is enabled.");
            getLogger().info("Warning: this plugin only fixes or mitigates ghosting for Bedrock players detected through Floodgate.");
            getLogger().info("It does not change Java player behavior.");
            // The reported mode depends only on whether a Geyser plugin is present on this server,
            // not on any config value.
            if (detectionService.geyserPluginPresent()) {
                getLogger().info("Detection mode: local backend mode (Geyser plugin detected on this Paper server).");
            } else {
                getLogger().info("Detection mode: proxy mode (no local Geyser plugin detected; relying on Floodgate forwarding).");
            }
            if (pluginConfig.crystalCombatEnabled()) {
                getLogger().info("Bedrock crystal combat assist enabled: prioritized manual place+break flow for End Crystals.");
            }
            if (pluginConfig.totemOptimizerEnabled()) {
                getLogger().info("Bedrock totem optimizer enabled: accelerated offhand synchronization without autototem.");
            }
            if (pluginConfig.anchorOptimizerEnabled()) {
                getLogger().info("Bedrock anchor optimizer enabled: faster respawn anchor placement and glowstone charging.");
            }
        }
        // Logged independently of warn-bedrock-only, so debug mode is reported even when the other
        // startup messages are off.
        if (pluginConfig.debug()) {
            getLogger().log(Level.INFO, "Debug enabled. Bedrock resync events will be logged to the console.");
        }
    }

    /**
     * Returns the record loaded at enable time; nothing here re-reads the file.
     */
    public BedrockEssentialsConfig pluginConfig() {
        return pluginConfig;
    }
}
