// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final int slot;
    private final boolean rightClick;
    private final ItemStack cursor;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int slot, boolean rightClick, ItemStack cursor) {
        super(view);
        this.slot = slot;
        this.rightClick = rightClick;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    public ItemStack getCurrentItem() {
        return getInventory().getItem(slot);
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
