/*
 * Tests the crystal-combat assist for Bedrock players. A right-click with an End Crystal on
 * obsidian records a placement intent, and arm swings are fired as animation events. Each test
 * then asserts whether the crystal entity is still valid and which assist path the debug log
 * names. Every test builds its own Harness, so config edits and cooldowns never carry over between
 * tests.
 */
package dev.bratelor.bedrockessentials;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInBlock;
import standin.StandInPlayer;

/** The players stand at 0.5, 65, -2.5 looking to +z, at the obsidian on 0, 64, 0. */
class CrystalCombatTest {
    /**
     * JUnit gives each test a new empty directory, which Harness uses as the server root for
     * plugins/BedrockEssentials/config.yml.
     */
    @TempDir
    Path root;

    /**
     * The block is always at y 64, just under the players' feet at y 65, and the block at z 0 lies
     * straight ahead of them.
     */
    private static StandInBlock obsidian(Harness harness, int x, int z) {
        StandInBlock block = harness.world.getBlockAt(x, 64, z);
        block.setType(Material.OBSIDIAN);
        return block;
    }

    /**
     * Only the right-click intent is fired and no crystal appears, so tests spawn the crystal with
     * spawnOn in whatever order the case needs.
     */
    private static void placeIntent(Harness harness, StandInBlock base) {
        harness.server.fire(new PlayerInteractEvent(harness.bedrock, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.END_CRYSTAL), base, BlockFace.UP));
    }

    /**
     * Centres the crystal on the top face: corner 0, 64, 0 plus 0.5, 1.0, 0.5 gives 0.5, 65, 0.5.
     */
    private static EnderCrystal spawnOn(Harness harness, StandInBlock base) {
        return harness.world.spawnCrystal(base.getLocation().add(0.5D, 1.0D, 0.5D));
    }

    private static void swing(Harness harness, StandInPlayer player) {
        harness.server.fire(new PlayerAnimationEvent(player, PlayerAnimationType.ARM_SWING));
    }

    @Test
    void ignoresThePlacementSwingThenBreaksThePlacedCrystalOnALaterSwing() throws Exception {
        Harness harness = new Harness(root, "debug", true);
        StandInBlock base = obsidian(harness, 0, 0);
        placeIntent(harness, base);
        EnderCrystal crystal = spawnOn(harness, base);
        // This swing follows the placement intent on the same block, and the test expects it to
        // leave the new crystal standing.
        swing(harness, harness.bedrock);
        assertTrue(crystal.isValid());

        // The 80 ms wall-clock gap is what this test relies on for the next swing to count as a
        // new attack.
        Thread.sleep(80);
        swing(harness, harness.bedrock);
        assertFalse(crystal.isValid());
        assertTrue(harness.server.log.contains("INFO: Crystal assist direct for Bedrock"));
    }

    @Test
    void thePlacementSwingStillBreaksAnotherCrystalItAimsAt() throws Exception {
        Harness harness = new Harness(root, "debug", true);
        // The intent is on a block at 10, 10, away from the aim, while the crystal the players
        // look at sits on 0, 0.
        placeIntent(harness, obsidian(harness, 10, 10));
        EnderCrystal other = spawnOn(harness, obsidian(harness, 0, 0));
        swing(harness, harness.bedrock);
        assertFalse(other.isValid());
        assertTrue(harness.server.log.contains("INFO: Crystal assist direct-non-placement for Bedrock"));
    }

    @Test
    void aSwingBeforeTheCrystalSpawnsIsRetriedOnTheNextTicks() throws Exception {
        Harness harness = new Harness(root, "debug", true);
        StandInBlock base = obsidian(harness, 0, 0);
        placeIntent(harness, base);
        // Both swings come before any crystal exists; after spawning, a single server tick is
        // enough for the buffered swing to break it.
        swing(harness, harness.bedrock);
        Thread.sleep(80);
        swing(harness, harness.bedrock);
        EnderCrystal crystal = spawnOn(harness, base);
        assertTrue(crystal.isValid());
        harness.server.tick(1);
        assertFalse(crystal.isValid());
        assertTrue(harness.server.log.contains("INFO: Crystal assist buffer-1 for Bedrock"));
    }

    @Test
    void noAssistWithinTheCooldownForJavaPlayersOrWhenSwitchedOff() throws Exception {
        // The 60-second cooldown covers the whole test, so only the first assisted break can
        // happen. No placement intent is needed for it.
        Harness harness = new Harness(root, "crystal-combat.assist-cooldown-millis", 60000);
        StandInBlock base = obsidian(harness, 0, 0);
        EnderCrystal first = spawnOn(harness, base);
        swing(harness, harness.bedrock);
        assertFalse(first.isValid());
        EnderCrystal second = spawnOn(harness, base);
        swing(harness, harness.bedrock);
        // A Java player's swing is also expected not to break the crystal.
        swing(harness, harness.java);
        assertTrue(second.isValid());

        // A subfolder root gives the second Harness its own config file, here with the feature
        // switched off.
        Harness off = new Harness(root.resolve("off"), "crystal-combat.enabled", false);
        EnderCrystal crystal = spawnOn(off, obsidian(off, 0, 0));
        swing(off, off.bedrock);
        assertTrue(crystal.isValid());
    }
}
