package fr.dornemex.ninebags;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

class NineBagsPluginTest {
    private static final Path CONFIG = Path.of("plugins/NineBags/config.yml");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private StandInServer server;
    private StandInPlayer alex;

    @BeforeEach
    void start() throws Exception {
        // Output is redirected before the first start, so join and enable output is captured too.
        System.setOut(new PrintStream(out, true, UTF_8));
        restart();
    }

    @AfterEach
    void clean() throws Exception {
        System.setOut(stdout);
        // Reverse order puts children before their parents, so each directory is already empty
        // when File.delete reaches it.
        Files.walk(Path.of("plugins")).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }

    private void restart() throws Exception {
        // The old plugin's onDisable runs before a new plugin instance loads the same files from
        // disk.
        if (server != null) server.stop();
        server = new StandInServer();
        server.start();
        // Players belong to one server, so Alex is a new object after each restart and needs op
        // again.
        alex = server.player("Alex");
        alex.setOp(true);
    }

    /**
     * This is a plain text replace; the restart makes the plugin read the edited file at its next
     * start.
     */
    private void editConfig(String from, String to) throws Exception {
        Files.writeString(CONFIG, Files.readString(CONFIG).replace(from, to));
        restart();
    }

    /**
     * The result is null when the command opened nothing, for example for a refused sender.
     */
    private Inventory nine(StandInPlayer player) {
        server.dispatchCommand(player, "nine");
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTopInventory();
    }

    private File dataFile() {
        return new File("plugins/NineBagsData/" + alex.getUniqueId() + ".yml");
    }

    @Test
    void enableWritesDefaultConfigAndReadsEditsAtNextStart() throws Exception {
        // The config written on first enable must match the copy of the resource under classes.
        assertEquals(Files.readString(Path.of("classes/config.yml")), Files.readString(CONFIG));
        editConfig("use_sound: true", "use_sound: false");
        assertEquals(9, nine(alex).getSize());
        assertFalse(out.toString(UTF_8).contains("hears"));
    }

    @Test
    void firstTimePlayerGetsTheStarterPackOnce() {
        Inventory bag = nine(alex);
        // Each letter of the prefix gets its own § colour code, and §r resets the colour before
        // the player name.
        assertEquals("§d9§bB§aa§eg§6s§c@§rAlex", alex.getOpenInventory().getTitle());
        String[] colours = {"cRed", "6Orange", "eYellow", "aLime", "bLight Blue", "9Blue", "5Purple", "dPink", "7Gray"};
        for (int i = 0; i < 9; i++) {
            // For example, "bLight Blue" gives LIGHT_BLUE_BUNDLE with the display name §bLight
            // Blue, because the first character is the colour code.
            String type = colours[i].substring(1).toUpperCase().replace(' ', '_') + "_BUNDLE";
            assertEquals(type + " x 1 \"§" + colours[i] + "\"", bag.getItem(i).toString());
        }
        assertTrue(out.toString(UTF_8).contains("Alex hears ITEM_BUNDLE_INSERT"));
        assertTrue(dataFile().exists());

        // After slot 0 is emptied, reopening must not give the starter pack again.
        bag.setItem(0, null);
        alex.closeInventory();
        server.dispatchCommand(alex, "ninebags");
        assertNull(alex.getOpenInventory().getTopInventory().getItem(0));
    }

    @Test
    void closeSavesTheBagAndRestartShowsIt() throws Exception {
        nine(alex);
        alex.closeInventory();
        Inventory bag = nine(alex);
        bag.setItem(0, new ItemStack(Material.DIAMOND, 3));
        bag.setItem(1, null);
        alex.closeInventory();
        // Only non-empty slots are saved as keys: slot 1 was cleared, and slot 0 now holds
        // diamonds.
        assertEquals(Set.of("0", "2", "3", "4", "5", "6", "7", "8"), YamlConfiguration.loadConfiguration(dataFile()).getKeys(false));

        restart();
        // Clearing the buffer makes the sound check below apply only to this reopen.
        out.reset();
        bag = nine(alex);
        assertEquals("DIAMOND x 3", bag.getItem(0).toString());
        assertNull(bag.getItem(1));
        assertTrue(out.toString(UTF_8).contains("Alex hears ITEM_BUNDLE_INSERT"));
    }

    @Test
    void consoleAndPlayersWithoutPermissionAreRefused() throws Exception {
        server.dispatchCommand(StandInServer.CONSOLE, "nine");
        assertNull(nine(server.player("Bob")));
        assertTrue(out.toString(UTF_8).contains("console is told: Only players can use this command."));
        assertTrue(out.toString(UTF_8).contains("Bob is told: §c[9Bags] You do not have the permission."));

        editConfig("use_permissions: true", "use_permissions: false");
        assertEquals(9, nine(server.player("Bob")).getSize());
    }

    @Test
    void clicksProtectStarterBundles() {
        Inventory bag = nine(alex);
        ItemMeta meta = bag.getItem(5).getItemMeta();
        meta.setDisplayName("§bShiny");
        bag.getItem(5).setItemMeta(meta);
        bag.setItem(6, null);

        // click returns true when a listener cancelled the click. An unchanged starter bundle is
        // protected against a plain left click and against a right click made with an item held.
        assertTrue(alex.click(0, false, null));
        assertTrue(alex.click(1, true, new ItemStack(Material.DIAMOND, 1)));
        // The other button and cursor combinations pass, as do a renamed bundle and an empty slot.
        assertFalse(alex.click(2, false, new ItemStack(Material.DIAMOND, 1)));
        assertFalse(alex.click(3, true, null));
        assertFalse(alex.click(5, false, null));
        assertFalse(alex.click(6, false, null));
        // Slot 9 is past the nine-slot bag, so it hits slot 0 of the player's own inventory.
        assertFalse(alex.click(9, false, bag.getItem(0)));
        assertFalse(alex.click(9, false, null));

        // The same bundle placed in another inventory is not protected.
        Inventory chest = Bukkit.createInventory(null, 9, "Chest");
        chest.setItem(0, bag.getItem(0));
        alex.openInventory(chest);
        assertFalse(alex.click(0, false, null));
    }

    @Test
    void stopSavesOpenBags() {
        // The bag is left open, so only the server stop can save it.
        nine(alex).setItem(0, new ItemStack(Material.STONE, 1));
        server.stop();
        assertEquals(Material.STONE, YamlConfiguration.loadConfiguration(dataFile()).getItemStack("0").getType());
    }
}
