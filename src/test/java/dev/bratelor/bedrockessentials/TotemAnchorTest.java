/*
 * Tests two Bedrock displays. A totem of undying moved into the off-hand is shown at once, with an
 * equipment line and an inventory update, and then resent over the next ticks. A respawn anchor
 * placed, or charged with glowstone, has the blocks around it resent. Clicks and drags use a
 * view's raw slot numbering, and only moves that end with the totem in the off-hand count.
 */
package dev.bratelor.bedrockessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInBlock;
import standin.StandInPlayer;
import standin.StandInView;

class TotemAnchorTest {
    /**
     * The line the player records when the off-hand is shown holding a totem.
     */
    private static final String TOTEM_SHOWN = "equipment OFF_HAND TOTEM_OF_UNDYING";
    private static final ItemStack TOTEM = new ItemStack(Material.TOTEM_OF_UNDYING);

    @TempDir
    Path root;

    /**
     * Counts exact repeats of one line among everything sent to the player.
     */
    private static int count(StandInPlayer player, String line) {
        return Collections.frequency(player.sent, line);
    }

    @Test
    void totemClickedIntoTheOffhandIsShownAtOnceThenResentEachPass() throws Exception {
        Harness harness = new Harness(root);
        // Inventory slot 40 is the off-hand, which is raw slot 45 in the player's own view. The
        // last argument -1 means no hotbar number key.
        harness.server.click(harness.bedrock, 40, 45, TOTEM, InventoryAction.PLACE_ALL, -1);
        harness.server.click(harness.java, 40, 45, TOTEM, InventoryAction.PLACE_ALL, -1);
        // Both lines come before any tick, equipment first.
        assertEquals(List.of(TOTEM_SHOWN, "inventory"), harness.bedrock.sent);

        harness.server.tick(5);
        // One immediate send plus three resends within five ticks.
        assertEquals(1 + 3, count(harness.bedrock, TOTEM_SHOWN));
        assertEquals(1 + 3, count(harness.bedrock, "inventory"));
        assertEquals(Material.TOTEM_OF_UNDYING, harness.bedrock.getInventory().getItemInOffHand().getType());
        assertTrue(harness.java.sent.isEmpty());
    }

    @Test
    void numberKeySwapsDragsAndHandSwapsIntoTheOffhandCountButMissesAndCancelsDoNot() throws Exception {
        Harness harness = new Harness(root);
        StandInPlayer player = harness.bedrock;
        player.getInventory().setItem(3, TOTEM);
        // A number-key swap with no key pressed moves nothing.
        harness.server.click(player, 40, 45, null, InventoryAction.HOTBAR_SWAP, -1);
        // The placement is cancelled, so it must not count.
        harness.server.fire(Harness.cancelled(new InventoryClickEvent(player, 40, 45, player.getInventory(), TOTEM, null, InventoryAction.PLACE_ALL, -1)));
        // Raw slot 36 is the first hotbar slot, not the off-hand.
        harness.server.drag(player, StandInView.OWN, Map.of(36, TOTEM));
        // With a chest open, raw slot 45 is a storage slot.
        harness.server.click(player, 27, 45, null, InventoryAction.HOTBAR_SWAP, 3);
        harness.server.drag(player, StandInView.container(27), Map.of(45, TOTEM));
        harness.server.tick(5);
        assertTrue(player.sent.isEmpty());

        // Number key 3 swaps the totem put in hotbar slot 3 into the off-hand.
        harness.server.click(player, 40, 45, null, InventoryAction.HOTBAR_SWAP, 3);
        harness.server.tick(5);
        assertEquals(1 + 3, count(player, TOTEM_SHOWN));
        assertEquals(Material.TOTEM_OF_UNDYING, player.getInventory().getItemInOffHand().getType());

        player.sent.clear();
        // One drag covering the off-hand counts once, even though it also fills slot 36.
        harness.server.drag(player, StandInView.OWN, Map.of(45, TOTEM, 36, TOTEM));
        player.getInventory().setItem(0, TOTEM);
        harness.server.swapHands(player);
        harness.server.tick(5);
        // The drag and the hand swap each count: 2 times (1 + 3).
        assertEquals(2 * (1 + 3), count(player, TOTEM_SHOWN));
    }

    @Test
    void anchorPlacementIsSentAtOnceThenItsCubesAreResentEachPass() throws Exception {
        Harness harness = new Harness(root);
        StandInBlock stone = harness.world.getBlockAt(0, 64, 0);
        stone.setType(Material.STONE);
        // An accepted anchor placement on top of the stone.
        harness.server.placeBlock(harness.bedrock, stone, BlockFace.UP, Material.RESPAWN_ANCHOR, true);
        assertEquals(List.of("block 0,65,0 RESPAWN_ANCHOR", "inventory"), harness.bedrock.sent);

        // Anchor resends run on each of ticks 1, 2 and 3, unlike the default resync passes on
        // ticks 1 and 3 only.
        for (int tick = 1; tick <= 3; tick++) {
            harness.bedrock.sent.clear();
            harness.server.tick(1);
            // Cubes around the anchor, the stone and the block above the anchor: 3 x 5 x 3.
            assertEquals(45 + 1, harness.bedrock.sent.size());
            assertTrue(harness.bedrock.sent.containsAll(List.of("block 0,65,0 RESPAWN_ANCHOR", "block 0,64,0 STONE", "block 1,67,1 AIR")));
        }
        harness.bedrock.sent.clear();
        harness.server.tick(5);
        assertTrue(harness.bedrock.sent.isEmpty());
    }

    @Test
    void glowstoneChargeIsResentButNotWhenDeniedAndARefusedAnchorIsNeverSent() throws Exception {
        Harness harness = new Harness(root);
        StandInPlayer player = harness.bedrock;
        StandInBlock anchor = harness.world.getBlockAt(0, 64, 0);
        anchor.setType(Material.RESPAWN_ANCHOR);
        // The charge arrives cancelled, so the cancelled-interact resync applies instead of the
        // anchor resend.
        harness.server.fire(Harness.cancelled(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.GLOWSTONE), anchor, BlockFace.UP)));
        assertTrue(player.sent.isEmpty());
        harness.server.tick(1);
        player.sent.clear();
        harness.server.tick(1);
        assertTrue(player.sent.isEmpty(), "the cancelled-interact resync skips tick 2; an anchor pass would not");

        // Drains what is left of that resync before the next case.
        harness.server.tick(5);
        player.sent.clear();
        harness.server.fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.GLOWSTONE), anchor, BlockFace.UP));
        assertEquals(List.of("inventory"), player.sent);
        harness.server.tick(3);
        // One immediate inventory line, then on each of three ticks 36 blocks (anchor at y 64 and
        // the block above, 3 x 4 x 3) plus an inventory line.
        assertEquals(1 + 3 * (36 + 1), player.sent.size());

        player.sent.clear();
        // A refused anchor placement must never show the anchor; its spot goes out as AIR.
        harness.server.placeBlock(player, anchor, BlockFace.UP, Material.RESPAWN_ANCHOR, false);
        harness.server.tick(5);
        assertFalse(player.sent.stream().anyMatch(line -> line.endsWith(" 0,65,0 RESPAWN_ANCHOR")));
        assertTrue(player.sent.contains("block 0,65,0 AIR"));
    }
}
