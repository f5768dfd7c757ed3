/*
 * Tests the ghost-block resync for Bedrock players. When a break, place, interact or bucket event
 * arrives cancelled, or a placement is refused, later ticks resend block states as "block x,y,z
 * TYPE" lines, then an inventory update. An action-bar reason follows when the hint is on. Block
 * counts come from 3 x 3 x 3 cubes around each affected block, merged where they overlap. Nothing
 * is sent during the event itself. With the default two passes, sends happen on ticks 1 and 3
 * only.
 */
package dev.bratelor.bedrockessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInBlock;
import standin.StandInPlayer;

class GhostResyncTest {
    @TempDir
    Path root;

    /**
     * Keeps only block-state lines and drops inventory, equipment and action-bar lines.
     */
    private static List<String> blocks(StandInPlayer player) {
        return player.sent.stream().filter(line -> line.startsWith("block ")).toList();
    }

    @Test
    void cancelledBreakResendsTheCubeEachPassWithTheBlockOfThatTick() throws Exception {
        Harness harness = new Harness(root, "resync.actionbar-hint", true);
        StandInBlock stone = harness.world.getBlockAt(0, 64, 0);
        stone.setType(Material.STONE);
        // Harness.cancelled marks the event cancelled before it is fired, as another plugin would.
        harness.server.fire(Harness.cancelled(new BlockBreakEvent(harness.bedrock, stone)));
        assertTrue(harness.bedrock.sent.isEmpty());

        harness.server.tick(1);
        // 27 is one 3 x 3 x 3 cube centred on 0, 64, 0; its corner -1, 63, 1 is empty and is sent
        // as AIR.
        assertEquals(27, blocks(harness.bedrock).size());
        assertTrue(harness.bedrock.sent.containsAll(List.of("block 0,64,0 STONE", "block -1,63,1 AIR", "inventory",
                "actionbar Bedrock Essentials resync: cancelled-break")));
        harness.bedrock.sent.clear();
        // The type is changed between passes, and the second pass sends OBSIDIAN. So each pass
        // reads the block at that tick, not the state when the event happened.
        stone.setType(Material.OBSIDIAN);
        harness.server.tick(1);
        assertTrue(harness.bedrock.sent.isEmpty());
        harness.server.tick(1);
        assertTrue(harness.bedrock.sent.contains("block 0,64,0 OBSIDIAN"));
        // 29 is the 27 blocks plus the inventory line and the action-bar line.
        assertEquals(29, harness.bedrock.sent.size());
        harness.bedrock.sent.clear();
        // After the second pass, ten more ticks send nothing.
        harness.server.tick(10);
        assertTrue(harness.bedrock.sent.isEmpty());
    }

    @Test
    void requestsPastTheRateLimitSendNothing() throws Exception {
        // At most two resyncs are allowed; debug logging shows the refusal.
        Harness harness = new Harness(root, "debug", true, "resync.rate-limit.max-resyncs", 2);
        for (int i = 0; i < 3; i++) {
            // The breaks are at z 0, 10 and 20, far enough apart that their cubes never overlap.
            harness.server.fire(Harness.cancelled(new BlockBreakEvent(harness.bedrock, harness.world.getBlockAt(0, 64, i * 10))));
        }
        harness.server.tick(3);
        // Only two of the three requests run: 2 requests times 2 passes times 27 blocks gives 108
        // lines within ticks 1 to 3.
        assertEquals(2 * 2 * 27, blocks(harness.bedrock).size());
        assertTrue(harness.server.log.contains("INFO: Rate limit active for Bedrock on reason cancelled-break"));
    }

    @Test
    void refusedPlacementsResendPlacedAgainstAndFaceNeighbourUnderTheirReason() throws Exception {
        Harness harness = new Harness(root, "resync.actionbar-hint", true, "resync.repeat-passes", 1);
        StandInBlock against = harness.world.getBlockAt(0, 64, 0);
        against.setType(Material.STONE);
        // The placed block is directly above the stone it was placed against.
        harness.server.fire(Harness.cancelled(new BlockPlaceEvent(harness.bedrock, against.getRelative(BlockFace.UP), against, true)));
        harness.server.tick(1);
        // Cubes around y 64, 65 and 66 overlap into 3 x 5 x 3 blocks.
        assertEquals(45, blocks(harness.bedrock).size());
        // The corner 0, 66, 1 is only reached because cubes above the placed block are included.
        assertTrue(harness.bedrock.sent.contains("block 0,66,1 AIR"));
        assertTrue(harness.bedrock.sent.contains("actionbar Bedrock Essentials resync: cancelled-place"));

        harness.bedrock.sent.clear();
        // A placement made through placeBlock with false as its last argument is expected to
        // resync under denied-place. The unbuilt block 0, 65, 0 is sent as AIR.
        harness.server.placeBlock(harness.bedrock, against, BlockFace.UP, Material.STONE, false);
        harness.server.tick(1);
        assertTrue(harness.bedrock.sent.contains("block 0,65,0 AIR"));
        assertTrue(harness.bedrock.sent.contains("actionbar Bedrock Essentials resync: denied-place"));
    }

    @Test
    void interactionsResendTheClickedCubeOrOnlyTheInventory() throws Exception {
        Harness harness = new Harness(root, "resync.actionbar-hint", true, "resync.repeat-passes", 1);
        StandInBlock clicked = harness.world.getBlockAt(0, 64, 0);
        // The clicked block and its north neighbour give overlapping cubes of 3 x 3 x 4 = 36
        // blocks.
        harness.server.fire(Harness.cancelled(new PlayerInteractEvent(harness.bedrock, Action.RIGHT_CLICK_BLOCK, null, clicked, BlockFace.NORTH)));
        harness.server.tick(1);
        assertEquals(36, blocks(harness.bedrock).size());

        harness.bedrock.sent.clear();
        // A click with no block resends only the inventory, in that exact order before the reason.
        harness.server.fire(Harness.cancelled(new PlayerInteractEvent(harness.bedrock, Action.RIGHT_CLICK_AIR, null, null, null)));
        harness.server.tick(1);
        assertEquals(List.of("inventory", "actionbar Bedrock Essentials resync: cancelled-interact-inventory"), harness.bedrock.sent);

        harness.bedrock.sent.clear();
        // This event is not cancelled. The item cooldown on STONE alone triggers a resync of the
        // clicked block and its UP neighbour, 3 x 4 x 3 = 36 blocks.
        harness.bedrock.cooldowns.add(Material.STONE);
        harness.server.fire(new PlayerInteractEvent(harness.bedrock, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.STONE), clicked, BlockFace.UP));
        harness.server.tick(1);
        assertEquals(36, blocks(harness.bedrock).size());
        assertTrue(harness.bedrock.sent.contains("actionbar Bedrock Essentials resync: cooldown-place"));
    }

    @Test
    void cancelledBucketsResendTheClickedAndTheFluidBlocks() throws Exception {
        Harness harness = new Harness(root, "resync.actionbar-hint", true, "resync.repeat-passes", 1);
        StandInBlock clicked = harness.world.getBlockAt(0, 64, 0);
        StandInBlock fluid = harness.world.getBlockAt(0, 65, 0);
        harness.server.fire(Harness.cancelled(new PlayerBucketEmptyEvent(harness.bedrock, clicked, fluid, BlockFace.UP)));
        // Both events fire in the same tick.
        harness.server.fire(Harness.cancelled(new PlayerBucketFillEvent(harness.bedrock, clicked, fluid, BlockFace.UP)));
        harness.server.tick(1);
        // The fluid block is the clicked block's UP neighbour: cubes around y 64 and 65, per event.
        assertEquals(2 * 36, blocks(harness.bedrock).size());
        assertTrue(harness.bedrock.sent.containsAll(List.of("actionbar Bedrock Essentials resync: cancelled-bucket-empty",
                "actionbar Bedrock Essentials resync: cancelled-bucket-fill")));
    }

    @Test
    void javaPlayersSuccessfulBreaksAndSwitchedOffTriggersAreLeftAlone() throws Exception {
        // Only the bucket trigger is switched off, and the other cases in this test are expected
        // to be ignored for other reasons.
        Harness harness = new Harness(root, "triggers.cancelled-bucket", false);
        StandInBlock block = harness.world.getBlockAt(0, 64, 0);
        // Cancelled events from a Java player are ignored.
        harness.server.fire(Harness.cancelled(new BlockBreakEvent(harness.java, block)));
        harness.server.fire(Harness.cancelled(new PlayerInteractEvent(harness.java, Action.RIGHT_CLICK_AIR, null, null, null)));
        // A break that was not cancelled is ignored too.
        harness.server.fire(new BlockBreakEvent(harness.bedrock, block));
        harness.server.fire(Harness.cancelled(new PlayerBucketEmptyEvent(harness.bedrock, block, block.getRelative(BlockFace.UP), BlockFace.UP)));
        harness.server.tick(5);
        assertTrue(harness.java.sent.isEmpty());
        assertTrue(harness.bedrock.sent.isEmpty());
    }
}
