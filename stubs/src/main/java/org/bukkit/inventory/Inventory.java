// Stand-in for the Bukkit API, not the real one.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;
    final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    /**
     * The given stack object itself is stored, whereas Bukkit copies it into the slot.
     */
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }
}
