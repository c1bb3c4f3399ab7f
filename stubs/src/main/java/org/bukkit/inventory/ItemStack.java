// Stand-in for the Bukkit API, not the real one.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private String displayName;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        ItemMeta meta = new ItemMeta();
        meta.setDisplayName(displayName);
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        displayName = meta.getDisplayName();
        return true;
    }

    /**
     * Amount is always written and the name is stored flat, whereas Bukkit omits an amount of 1
     * and nests the name in meta.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (displayName != null) {
            map.put("name", displayName);
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack item = new ItemStack(Material.valueOf((String) args.get("type")), (Integer) args.getOrDefault("amount", 1));
        item.displayName = (String) args.get("name");
        return item;
    }

    @Override
    public String toString() {
        // Bukkit wraps this text in braces, as ItemStack{...}.
        return type + " x " + amount + (displayName == null ? "" : " \"" + displayName + "\"");
    }
}
