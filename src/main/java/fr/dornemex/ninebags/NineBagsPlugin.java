/*
 * Gives each player a personal nine-slot inventory, opened with the ninebags or nine command and
 * stored as a YAML file named after the player's UUID in plugins/NineBagsData. onCommand decides
 * whether to show the one-time preset of nine colored bundles or to rebuild the saved slots
 * through openPlayerInventory. When a window titled with the configured prefix plus the cached
 * player name closes, onInventoryClose passes its contents to saveInventoryItems, which rewrites
 * the file slot by slot. NINE_DATA is an in-memory cache keyed by UUID that both the command and
 * the close handler read, so a bag is only saved after onCommand has filled that player's entry.
 */
package fr.dornemex.ninebags;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class NineBagsPlugin extends JavaPlugin implements Listener, CommandExecutor {
    /**
     * Both message texts keep their & color codes until they are sent, unlike the two prefix
     * fields, which onEnable translates once.
     */
    private String MESSAGE_NO_PERMISSION;
    private String MESSAGE_DATACORRUPT;
    /**
     * Bag window titles are this prefix followed by a player name, for example the prefix plus
     * "Steve"; the close and click handlers use the prefix to tell bag windows from other windows.
     */
    private String NINE_PREFIX_INVENTORY;
    private String NINE_CHAT_PREFIX;
    
    // options
    private boolean USE_PERMISSIONS;
    private boolean USE_SOUND;
    private boolean DEBUG;
    /**
     * A relative path, so it resolves against the server's working directory rather than the
     * plugin's own data folder.
     */
    private static final File NINE_DATA_FOLDER = new File("plugins/NineBagsData");
    /**
     * Keyed by player UUID string; each value holds "inventory_name", the player name used in the
     * title, and after a save "items_count". It lives only in memory, so after a restart onCommand
     * rebuilds entries when a player's file exists.
     */
    private final Map<String, Map<String, Object>> NINE_DATA = new HashMap<>();
    /**
     * Exactly nine entries, matching the nine slots, so createRainbowBundleInventory fills slots 0
     * to 8 in this order; the color-stripped names also drive onInventoryClick.
     */
    private static final List<BundleItem> RAINBOW_BUNDLES = Arrays.asList(
        new BundleItem(Material.RED_BUNDLE, "&cRed"),
        new BundleItem(Material.ORANGE_BUNDLE, "&6Orange"),
        new BundleItem(Material.YELLOW_BUNDLE, "&eYellow"),
        new BundleItem(Material.LIME_BUNDLE, "&aLime"),
        new BundleItem(Material.LIGHT_BLUE_BUNDLE, "&bLight Blue"),
        new BundleItem(Material.BLUE_BUNDLE, "&9Blue"),
        new BundleItem(Material.PURPLE_BUNDLE, "&5Purple"),
        new BundleItem(Material.PINK_BUNDLE, "&dPink"),
        new BundleItem(Material.GRAY_BUNDLE, "&7Gray")
    );

    private static class BundleItem {
        Material material;
        String name;

        BundleItem(Material material, String name) {
            this.material = material;
            // Color codes are translated once here, so name already holds section-sign codes when
            // used as a display name or stripped.
            this.name = ChatColor.translateAlternateColorCodes('&', name);
        }
    }

    @Override
    public void onEnable() {
       // The folder must exist before createNewPlayerData calls createNewFile, which throws an
       // IOException when the parent directory is missing.
       if (!NINE_DATA_FOLDER.exists()) {
            NINE_DATA_FOLDER.mkdirs();
        }
        
        // saveDefaultConfig copies the bundled config only when none exists; reloadConfig then
        // reads the file, and the getters below fall back to their given defaults for missing
        // keys.
        saveDefaultConfig();
        reloadConfig();

        // Load config options
        USE_PERMISSIONS = getConfig().getBoolean("options.use_permissions", true);
        USE_SOUND = getConfig().getBoolean("options.use_sound", true);
        DEBUG = getConfig().getBoolean("options.debug", false);

        // Load config messages
        NINE_PREFIX_INVENTORY = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.prefix_inventory", "&d9&bB&aa&eg&6s&c@&r"));
        MESSAGE_NO_PERMISSION = getConfig().getString("messages.no_permission", "You do not have the permission.");
        MESSAGE_DATACORRUPT = getConfig().getString("messages.datacorrupt", "Your data is somehow corrupted.");
        NINE_CHAT_PREFIX = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.chat_prefix", "&c[9Bags] "));

        // Without this registration onInventoryClose never runs, so bag contents would never be
        // written to disk.
        getServer().getPluginManager().registerEvents(this, this);
        // Register each alias individually
        getCommand("ninebags").setExecutor(this::onCommand);
        getCommand("nine").setExecutor(this::onCommand);
        getLogger().info("[NineBags]...loaded." + (DEBUG ? "..DEBUG is ON." : ""));
    }

    @Override
    public void onDisable() {
        // Closing a bag fires the close event, which runs through onInventoryClose and
        // saveInventoryItems before the plugin stops.
        closeAllInventories();
        getLogger().info("[NineBags]... Stopped.");
    }

    private ItemStack createBundle(Material material, String name) {
        ItemStack bundle = new ItemStack(material, 1);
        ItemMeta meta = bundle.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            bundle.setItemMeta(meta);
        }
        return bundle;
    }

    /**
     * Volume 0.8 and pitch 0.2, so the bundle insert sound plays lower than normal.
     */
    private void playSoundOpen(Player player) {
        player.playSound(
                player.getLocation(),
                Sound.ITEM_BUNDLE_INSERT,
                SoundCategory.UI,
                0.8f,
                0.2f);
    }

    private File getPlayerDataFile(String playerUUID) {
        return new File(NINE_DATA_FOLDER, playerUUID + ".yml");
    }

    /**
     * Returns null when the player has no file yet; onCommand relies on this to detect a
     * first-time player.
     */
    private FileConfiguration loadPlayerData(String playerUUID) {
        File file = getPlayerDataFile(playerUUID);
        // FILE EXISTS? 
        if (!file.exists()) 
            return null;
        // FILE EXISTS.
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A failed write is only logged, so the changes from that session are lost without any message
     * to the player.
     */
    private void savePlayerData(String playerUUID, FileConfiguration config) {
        try {
            config.save(getPlayerDataFile(playerUUID));
        } catch (IOException e) {
            getLogger().warning("[NineBags] Failed to save data for player " + playerUUID + ": " + e.getMessage());
        }
    }

    // Create inventory from player data or empty
    private Inventory createPlayerInventory(String playerName, FileConfiguration config) {
        // The inventory has no holder, so elsewhere it is recognized only by its title.
        Inventory inv = Bukkit.createInventory(null, 9, NINE_PREFIX_INVENTORY + playerName);

        if (config != null) {
            for (String key : config.getKeys(false)) {
                try {
                    // Each top-level key is a slot index written by saveInventoryItems; for
                    // example, key "3" holding an item puts that item in slot 3.
                    int slot = Integer.parseInt(key);
                    ItemStack item = config.getItemStack(key);
                    if (item != null) {
                        inv.setItem(slot, item);
                    }
                } catch (NumberFormatException ignored) {
                    // Skip non-numeric related keys
                }
            }
        }

        return inv;
    }

    // Open inventory method unified
    private void openPlayerInventory(Player player, String invName) {
        // The file is read fresh on every open, since NINE_DATA caches only the name, not the
        // items.
        FileConfiguration config = loadPlayerData(player.getUniqueId().toString());
        Inventory inv = createPlayerInventory(invName, config);
        
        if (USE_SOUND) {
            // Play sound when inventory opens
            playSoundOpen(player);
        }

        player.openInventory(inv);
    }
    
    // New Rainbow bundle inventory starter pack
    private Inventory createRainbowBundleInventory(String playerName) {
        // Built without reading the file; the bundles reach disk only when this window closes and
        // onInventoryClose saves it.
        Inventory inv = Bukkit.createInventory(null, 9, NINE_PREFIX_INVENTORY + playerName);

        for (int i = 0; i < RAINBOW_BUNDLES.size(); i++) {
            BundleItem bundle = RAINBOW_BUNDLES.get(i);
            inv.setItem(i, createBundle(bundle.material, bundle.name));
        }
        return inv;
    }

    /**
     * Writes the cache entry and an empty file, so later calls to loadPlayerData return a
     * configuration and the preset is not offered again; the cache entry also lets
     * onInventoryClose accept the preset window.
     */
    private void createNewPlayerData(Player player) {
        String uuid = player.getUniqueId().toString();
        // Put the inventory name into the cache (ninedata)
        Map<String, Object> data = new HashMap<>();
        data.put("inventory_name", player.getName());
        NINE_DATA.put(uuid, data);

        try {
            // createNewFile leaves an existing file untouched, and an empty file loads as a
            // configuration with no keys.
            getPlayerDataFile(uuid).createNewFile();
        } catch (IOException e) {
            getLogger().warning("[NineBags] Failed to create data file for " + player.getName());
        }
    }

    // Save inventory contents to file
    private void saveInventoryItems(Player player, Inventory inventory) {
        String uuid = player.getUniqueId().toString();
        FileConfiguration config = loadPlayerData(uuid);
        if (config == null) {
            // Reached when the file is missing; the configuration is saved to that path below,
            // which creates the file.
            config = YamlConfiguration.loadConfiguration(getPlayerDataFile(uuid));
        }

        // Clear previous slots
        Set<String> oldKeys = new HashSet<>(config.getKeys(false));
        // Clearing every old key first keeps a slot that was emptied since the last save from
        // keeping its old item.
        for (String key : oldKeys) {
            config.set(key, null);
        }

        // Save non-empty slots
        int items = 0;
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            // Only non-air slots are written; for example, items in slots 0 and 4 give keys "0"
            // and "4" and a count of 2.
            if (item != null && item.getType() != Material.AIR) {
                config.set(String.valueOf(i), item);
                items++;
            }
        }
        
        // Save number of items in bags
        Map<String, Object> playerData = NINE_DATA.get(uuid);
        if (playerData != null) {
            playerData.put("items_count", items);
        }

        savePlayerData(uuid, config);
        if(DEBUG) getLogger().info("[NineBags]...filesave. items in inventory: " + items );
    }
    
    // Check permission or if option disabled
    private boolean hasPermissionOrDisabled(Player player) {
        // With use_permissions set to false every player passes; otherwise the ninebags.use
        // permission is required.
        return !USE_PERMISSIONS || player.hasPermission("ninebags.use");
    }
    
    // On stop or reload close all open bags so their contents get saved
   private void closeAllInventories() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            InventoryView view = player.getOpenInventory();
            if (view == null) continue;
            
            String title = view.getTitle();
            if (title == null) continue;
            // The match is by prefix alone, so any window whose title begins with the prefix is
            // closed.
            if (title.startsWith(NINE_PREFIX_INVENTORY)) {
                player.closeInventory();
                if(DEBUG) getLogger().info("[NineBags]...1x closed inventory for player " + player.getName());
            }
        }
    }
    
    // On player issued command /ninebags in game
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-player senders get a plain message; every path returns true, so no usage text is
        // shown.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        
        Player player = (Player) sender;

        if (!hasPermissionOrDisabled(player)) {
            player.sendMessage(NINE_CHAT_PREFIX + ChatColor.translateAlternateColorCodes('&', MESSAGE_NO_PERMISSION));
            return true;
        }

        String uuid = player.getUniqueId().toString();
        // Not set in cache? (ninedata)
        Map<String, Object> data = NINE_DATA.get(uuid);
        // Three cases: no cache and no file is a first use that shows the preset; no cache but a
        // file means the cache was lost, so it is rebuilt from the current name; an existing entry
        // opens directly.
        if (data == null) {
            if (loadPlayerData(uuid) == null ) {
                createNewPlayerData(player);

                // Open preset inventory.. only once 
                Inventory inv = createRainbowBundleInventory(player.getName());
                if (USE_SOUND) {
                    // Play sound when inventory opens
                    playSoundOpen(player);
                }
                player.openInventory(inv);
                
                return true;
            }
            
            data = new HashMap<>();
            data.put("inventory_name", player.getName());
            NINE_DATA.put(uuid, data);

        }

        // The cached name, not the current one, builds the title, and onInventoryClose compares
        // against the same value.
        String invName = (String) data.get("inventory_name");
        if (invName == null) {
            player.sendMessage(NINE_CHAT_PREFIX + ChatColor.translateAlternateColorCodes('&', MESSAGE_DATACORRUPT));
            return true;
        }
        // Open inventory. Exists and saved from before 
        openPlayerInventory(player, invName);

        return true;
    }
    
    // On Event player close inventory
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();
        
        // Make sure it's OUR inventory
        InventoryView view = event.getView();
        Inventory topInventory = view.getTopInventory();
        Inventory closedInventory = event.getInventory();
        String title = view.getTitle();
        // if inventory does not start with the NINE_PREFIX  - not our inventory
        if (title == null || !title.startsWith(NINE_PREFIX_INVENTORY)) return;
        // if closedInventory and topInventory are NOT THE SAME, exit
        if (!closedInventory.equals(topInventory)) return;

        // Load player data  
        String uuid = player.getUniqueId().toString();
        Map<String, Object> data = NINE_DATA.get(uuid);
        if (data == null) return;

        String invName = (String) data.get("inventory_name");
        if (invName == null) return;

        // Compare inventory against our NINE_PREFIX_INVENTORY
        if (!title.equals(NINE_PREFIX_INVENTORY + invName)) return;

        saveInventoryItems(player, closedInventory);
        if(DEBUG) getLogger().info("[NineBags]...saved");
    }
    // On Event player click inside inventory
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only bag windows are handled, recognized by prefix alone.
        if (!event.getView().getTitle().startsWith(NINE_PREFIX_INVENTORY)) return;
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Inventory topInventory = event.getView().getTopInventory();
        Inventory clickedInventory = event.getClickedInventory();

        // Cancel only in the top "preset" inventory
        if (clickedInventory != topInventory) return;

        ItemStack item = event.getCurrentItem();        
        // Clicked on an empty slot? exit
        if (item == null) return;
        
        // Check if the clicked item is one of the custom bundles
        ItemMeta meta = item.getItemMeta();
        if (meta == null || meta.getDisplayName() == null) return;
        
        // The match uses the color-stripped display name, so any item named "Red", for example,
        // counts as a preset bundle whatever its color or material.
        String clickedBundleName = ChatColor.stripColor(meta.getDisplayName());
        Set<String> rainbowBundleNames = new HashSet<>();
        for (BundleItem b : RAINBOW_BUNDLES) {
            rainbowBundleNames.add(ChatColor.stripColor(b.name));
        }
        
        // Compare input with our preset inventory bundle names
        if (rainbowBundleNames.contains(clickedBundleName)) {
            // Check if the player currently holds an item in cursor
            ItemStack heldItem = event.getCursor();
            // With an item on the cursor, a right-click is cancelled and a left-click is allowed;
            // with an empty cursor, a right-click is allowed and a left-click is cancelled, so the
            // bundle cannot be picked up.
            boolean isHandEmpty = (heldItem == null || heldItem.getType() == Material.AIR);
            
            if (!isHandEmpty) {
                if (event.isRightClick()) {
                    // we have some item in hand
                    // Deny right-click-place
                    event.setCancelled(true);
                }
                return;
            }
            if (event.isRightClick()) return;
            // Hand is empty
            if(DEBUG) getLogger().info("[NineBags]...held_item :" + heldItem);
            // Prevent picking up, disabling clicking preset inventory
            event.setCancelled(true);
        }
    }


}
