// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public final class PrepareAnvilEvent extends Event {
    private final List<Entity> viewers;
    private final AnvilInventory inventory;
    private ItemStack result;

    public PrepareAnvilEvent(List<Entity> viewers, AnvilInventory inventory) {
        this.viewers = viewers;
        this.inventory = inventory;
    }

    public List<Entity> getViewers() {
        return viewers;
    }

    public AnvilInventory getInventory() {
        return inventory;
    }

    /**
     * This starts as null here, while in Paper it starts as the anvil's own computed result.
     */
    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
