// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final Inventory clicked;
    private final int slot;
    private final boolean rightClick;
    private final ItemStack cursor;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, boolean rightClick, ItemStack cursor) {
        super(view);
        this.clicked = clicked;
        this.slot = slot;
        this.rightClick = rightClick;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public ItemStack getCurrentItem() {
        return clicked.getItem(slot);
    }

    /**
     * The cursor is fixed when the event is built here, whereas Bukkit reads it live from the
     * view.
     */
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
