package renvirix.riptide;

import org.bukkit.inventory.ItemStack;

/**
 * An item stashed by a dash and the slot it goes back to; slot -1 is the off hand.
 */
public final class RestoreData {
    private final ItemStack item;
    private final int slot;

    public RestoreData(ItemStack item, int slot) {
        this.item = item;
        this.slot = slot;
    }

    public ItemStack item() {
        return item;
    }

    public int slot() {
        return slot;
    }
}
