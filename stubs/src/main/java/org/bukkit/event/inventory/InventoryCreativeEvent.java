// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/** A click in the creative inventory, which is also an InventoryClickEvent. */
public final class InventoryCreativeEvent extends InventoryClickEvent {
    public InventoryCreativeEvent(Entity whoClicked, ItemStack currentItem, ItemStack cursor) {
        super(whoClicked, currentItem, cursor);
    }
}
