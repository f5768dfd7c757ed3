// Stand-in for the Paper server (the host), not Paper's code: loads a plugin from plugin.yml, keeps
// plugins, listeners, tasks and worlds, fires events as the game would and advances ticks.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.geysermc.floodgate.api.FloodgateApi;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private static final int OFFHAND = 40;

    private final File root;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<UUID, World> worlds = new HashMap<>();
    private Floodgate floodgate;
    private long currentTick;
    /** The registered event handlers, in registration order. */
    public final List<Registration> handlers = new ArrayList<>();
    /** Every line the plugins logged, as "LEVEL: message". */
    public final List<String> log = new ArrayList<>();

    /**
     * The server runs in the root folder; a plugin's data folder is root/plugins/name.
     */
    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public void registerFloodgate() {
        floodgate = new Floodgate(new HashSet<>());
        plugins.put("floodgate", floodgate);
    }

    /** Registers another enabled plugin under the name, such as Geyser-Spigot. */
    public Plugin registerPlugin(String name) {
        Plugin plugin = () -> true;
        plugins.put(name, plugin);
        return plugin;
    }

    /**
     * Reads plugin.yml from the classpath, creates its main class and enables it, as Paper does.
     */
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + name), logger());
        plugins.put(name, plugin);
        plugin.setEnabled(true);
        plugin.onEnable();
        return plugin;
    }

    private Logger logger() {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Messages are stored without the plugin-name prefix that Bukkit's plugin logger
                // adds.
                log.add(record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public StandInWorld createWorld() {
        StandInWorld world = new StandInWorld();
        worlds.put(world.getUID(), world);
        return world;
    }

    /** A player joins at the location; a Bedrock player joins through Floodgate. */
    public StandInPlayer join(String name, boolean throughFloodgate, Location location) {
        StandInPlayer player = new StandInPlayer(name, location);
        if (throughFloodgate) {
            floodgate.players().add(player.getUniqueId());
        }
        return player;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public World getWorld(UUID uid) {
        return worlds.get(uid);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler.plugin() == plugin);
        tasks.removeIf(task -> task.plugin() == plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared in the listener's own class are found, but Bukkit also takes
        // inherited public ones.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) {
                method.setAccessible(true);
                handlers.add(new Registration(plugin, listener, method, info));
            }
        }
    }

    /**
     * Calls each handler that takes this event, lowest priority first, skipping handlers that
     * ignore cancelled events once the event is cancelled.
     */
    public <T extends Event> T fire(T event) {
        List<Registration> ordered = handlers.stream().sorted(Comparator.comparing(handler -> handler.info().priority())).toList();
        for (Registration handler : ordered) {
            boolean skip = handler.info().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled();
            if (skip || !handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                // A handler's exception stops the event here, but Bukkit logs it and goes on to
                // the next handler.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return event;
    }

    /** A task given delay d runs on tick now + max(d, 1). */
    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task scheduled = new Task(plugin, currentTick + Math.max(delay, 1), task);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Advances the given number of ticks, running each task on its tick in scheduling order. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            List<Task> due = tasks.stream().filter(task -> task.tick() == currentTick).toList();
            tasks.removeIf(task -> task.tick() == currentTick);
            due.forEach(task -> task.task().run());
        }
    }

    /** The player breaks the block; it becomes air unless a plugin cancels the break. */
    public BlockBreakEvent breakBlock(StandInPlayer player, StandInBlock block) {
        BlockBreakEvent event = fire(new BlockBreakEvent(player, block));
        if (!event.isCancelled()) {
            block.setType(Material.AIR);
        }
        return event;
    }

    /**
     * The player places the material against the block's face: the block is set before the event
     * and put back after it when the event is cancelled or the server says the player can't build.
     */
    public BlockPlaceEvent placeBlock(StandInPlayer player, StandInBlock against, BlockFace face, Material material, boolean canBuild) {
        StandInBlock placed = (StandInBlock) against.getRelative(face);
        Material previous = placed.getType();
        placed.setType(material);
        BlockPlaceEvent event = fire(new BlockPlaceEvent(player, placed, against, canBuild));
        if (event.isCancelled() || !canBuild) {
            placed.setType(previous);
        }
        return event;
    }

    /**
     * A click in the player's own inventory with the item on the cursor; when it is not cancelled,
     * a click on the off hand puts the cursor item there, or with a number key swaps it with that
     * hotbar slot.
     */
    public InventoryClickEvent click(StandInPlayer player, int slot, int rawSlot, ItemStack cursor, InventoryAction action, int hotbarButton) {
        StandInPlayer.Items inventory = player.getInventory();
        ItemStack current = inventory.getItem(slot);
        InventoryClickEvent event = fire(new InventoryClickEvent(player, slot, rawSlot, inventory, cursor, current, action, hotbarButton));
        if (event.isCancelled() || slot != OFFHAND) {
            return event;
        }
        if (action != InventoryAction.HOTBAR_SWAP) {
            inventory.setItem(OFFHAND, cursor);
        } else if (hotbarButton >= 0) {
            inventory.setItem(OFFHAND, inventory.getItem(hotbarButton));
            inventory.setItem(hotbarButton, current);
        }
        return event;
    }

    /**
     * A drag over raw slots of the view; when it is not cancelled, the items dragged onto the
     * player's inventory go there (container slots are not kept).
     */
    public InventoryDragEvent drag(StandInPlayer player, StandInView view, Map<Integer, ItemStack> newItems) {
        InventoryDragEvent event = fire(new InventoryDragEvent(player, view, newItems));
        if (!event.isCancelled()) {
            newItems.forEach((rawSlot, item) -> {
                if (rawSlot >= view.topSize()) {
                    player.getInventory().setItem(view.convertSlot(rawSlot), item);
                }
            });
        }
        return event;
    }

    /** Swaps the held item (hotbar slot 0) with the off hand unless a plugin cancels it. */
    public PlayerSwapHandItemsEvent swapHands(StandInPlayer player) {
        StandInPlayer.Items inventory = player.getInventory();
        ItemStack held = inventory.getItem(0);
        PlayerSwapHandItemsEvent event = fire(new PlayerSwapHandItemsEvent(player, held));
        if (!event.isCancelled()) {
            inventory.setItem(0, inventory.getItem(OFFHAND));
            inventory.setItem(OFFHAND, held);
        }
        return event;
    }

    public record Registration(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private record Task(Plugin plugin, long tick, Runnable task) implements BukkitTask {
    }

    /** Stand-in for the Floodgate plugin: answers true only for players that joined through it. */
    private record Floodgate(Set<UUID> players) implements Plugin, FloodgateApi {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isFloodgatePlayer(UUID uuid) {
            return players.contains(uuid);
        }
    }
}
