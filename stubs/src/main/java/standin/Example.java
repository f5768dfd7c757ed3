// The example start, on the stand-in host (not Paper): loads the plugin beside Floodgate, lets a
// Bedrock and a Java player act, advances ticks and prints what each client was sent.
package standin;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The steps share one server whose tick counter moves only in ticks, one report per tick, so a
 * task the plugin schedules just before with delay d, at least 1, shows under "tick d". Report
 * clears each player's sent list after printing, so each line covers only what arrived since the
 * previous report, and the plugin log is printed once, right after loading.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Files.createTempDirectory("server").toFile());
        server.registerFloodgate();
        server.loadPlugin();
        server.log.forEach(line -> System.out.println("log " + line));

        StandInWorld world = server.createWorld();
        StandInPlayer bedrock = server.join("BedrockPlayer", true, new Location(world, 0.5D, 65.0D, 1.5D));
        StandInPlayer java = server.join("JavaPlayer", false, new Location(world, 3.5D, 65.0D, 1.5D));
        StandInBlock stone = world.getBlockAt(0, 64, 0);
        stone.setType(Material.STONE);
        server.registerEvents(new Protection(), server.registerPlugin("Protection"));

        System.out.println("Each player breaks the stone at 0,64,0 in a protected area:");
        server.breakBlock(bedrock, stone);
        server.breakBlock(java, stone);
        ticks(server, 4, bedrock, java);

        System.out.println("The Bedrock player places an End Crystal on obsidian, then swings at it twice:");
        StandInBlock obsidian = world.getBlockAt(0, 64, 4);
        obsidian.setType(Material.OBSIDIAN);
        server.fire(new PlayerInteractEvent(bedrock, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.END_CRYSTAL), obsidian, BlockFace.UP));
        EnderCrystal crystal = world.spawnCrystal(obsidian.getLocation().add(0.5D, 1.0D, 0.5D));
        server.fire(new PlayerAnimationEvent(bedrock, PlayerAnimationType.ARM_SWING));
        System.out.println("  after the placement swing, crystal still there: " + crystal.isValid());
        Thread.sleep(100);
        server.fire(new PlayerAnimationEvent(bedrock, PlayerAnimationType.ARM_SWING));
        System.out.println("  after a later swing, crystal still there: " + crystal.isValid());

        System.out.println("The Bedrock player puts a totem from the cursor into the offhand:");
        server.click(bedrock, 40, 45, new ItemStack(Material.TOTEM_OF_UNDYING), InventoryAction.PLACE_ALL, -1);
        report("at once", bedrock);
        ticks(server, 3, bedrock);

        System.out.println("The Bedrock player places a respawn anchor on the stone:");
        server.placeBlock(bedrock, stone, BlockFace.UP, Material.RESPAWN_ANCHOR, true);
        report("at once", bedrock);
        ticks(server, 3, bedrock);
    }

    /** Another plugin that protects every block from breaking. */
    public static final class Protection implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            event.setCancelled(true);
        }
    }

    private static void ticks(StandInServer server, int count, StandInPlayer... players) {
        for (int tick = 1; tick <= count; tick++) {
            server.tick(1);
            report("tick " + tick, players);
        }
    }

    /** Prints what each client was sent since the last report; air block changes are counted. */
    private static void report(String when, StandInPlayer... players) {
        for (StandInPlayer player : players) {
            List<String> shown = player.sent.stream().filter(line -> !line.endsWith(" AIR")).toList();
            long air = player.sent.size() - shown.size();
            System.out.println("  " + when + ", " + player.getName() + "'s client: "
                    + (player.sent.isEmpty() ? "nothing" : shown + (air > 0 ? " and " + air + " AIR block changes" : "")));
            player.sent.clear();
        }
    }
}
