// Stand-in for the Minecraft server and its players, run from typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    public static final CommandSender CONSOLE = message -> System.out.println("console is told: " + message);
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: [%3$s] %5$s%n");
        StandInServer server = new StandInServer();
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) server.run(line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("Cannot read \"" + line + "\": " + e);
            }
        }
        server.stop();
    }

    private void run(String[] words) {
        if (words[0].equals("op")) {
            player(words[1]).setOp(true);
            System.out.println(words[1] + " is op");
        } else if (words[1].startsWith("/")) {
            String commandLine = String.join(" ", Arrays.copyOfRange(words, 1, words.length)).substring(1);
            dispatchCommand(words[0].equals("console") ? CONSOLE : player(words[0]), commandLine);
        } else if (words[1].equals("close")) {
            player(words[0]).closeInventory();
        } else if (words[1].equals("click")) {
            boolean right = words.length > 3 && words[3].equals("right");
            int held = right ? 4 : 3;
            player(words[0]).click(Integer.parseInt(words[2]), right,
                    words.length > held ? new ItemStack(Material.valueOf(words[held].toUpperCase()), 1) : null);
        } else {
            throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    public void start() throws IOException, ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(String.valueOf(command), new PluginCommand());
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File("plugins", name));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
        listeners.clear();
    }

    public StandInPlayer player(String name) {
        // Players exist from their first mention and never leave, and no join event fires.
        return players.computeIfAbsent(name, StandInPlayer::new);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void callEvent(InventoryEvent event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    // A throwing handler aborts the caller here, whereas Bukkit logs the error and
                    // goes on to the next handler.
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public class StandInPlayer implements Player {
        private final String name;
        private boolean op;
        private InventoryView view;
        private final Inventory own = new Inventory(36, "");

        StandInPlayer(String name) {
            this.name = name;
            System.out.println(name + " joined");
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            // Only the bare name is hashed, so the result differs from an offline-mode server's
            // UUID, which hashes the name with a prefix.
            return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        }

        public void setOp(boolean value) {
            op = value;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Returns op for any permission name, whereas Bukkit also checks each permission's
            // declared default and any attachments.
            return op;
        }

        @Override
        public Location getLocation() {
            return new Location();
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(name + " is told: " + message);
        }

        @Override
        public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
            // Location, category, volume and pitch are ignored, and the sound is only printed.
            System.out.println(name + " hears " + sound);
        }

        @Override
        public InventoryView getOpenInventory() {
            return view;
        }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            closeInventory();
            view = new InventoryView(this, inventory);
            System.out.println(name + " sees \"" + view.getTitle() + "\"");
            for (int i = 0; i < inventory.getSize(); i++) {
                if (inventory.getItem(i) != null) {
                    System.out.println("  " + i + ": " + inventory.getItem(i));
                }
            }
            return view;
        }

        @Override
        public void closeInventory() {
            if (view != null) {
                callEvent(new InventoryCloseEvent(view));
                view = null;
                System.out.println(name + " closed the inventory");
            }
        }

        public boolean click(int slot, boolean rightClick, ItemStack cursor) {
            if (view == null) {
                throw new IllegalStateException(name + " has no inventory open");
            }
            Inventory top = view.getTopInventory();
            Inventory clicked = slot < top.getSize() ? top : own;
            slot -= clicked == top ? 0 : top.getSize();
            InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, rightClick, cursor);
            callEvent(event);
            if (event.isCancelled()) {
                System.out.println(name + ": cancelled");
            } else {
                // An uncancelled click swaps cursor and slot whatever the button, unlike the game,
                // where a right click picks up half a stack or places one item.
                ItemStack taken = clicked.getItem(slot);
                clicked.setItem(slot, cursor);
                System.out.println(name + ": put " + Objects.toString(cursor, "nothing") + ", took " + Objects.toString(taken, "nothing"));
            }
            return event.isCancelled();
        }
    }
}
