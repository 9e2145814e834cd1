// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

/** Slots 0-35 (0-8 the hotbar), then the off hand as slot 36; an empty slot holds null. */
public final class PlayerInventory {
    public static final int OFF_HAND = 36;
    private final ItemStack[] slots = new ItemStack[OFF_HAND + 1];
    private int held;

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    /** The live stacks, by slot. */
    public ItemStack[] getContents() {
        return slots.clone();
    }

    public ItemStack getItemInMainHand() {
        return orAir(slots[held]);
    }

    public ItemStack getItemInOffHand() {
        return orAir(slots[OFF_HAND]);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    public void setHeldItemSlot(int slot) {
        held = slot;
    }

    /** Puts each item into the first empty slot of 0-35; returns those that did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = Arrays.asList(slots).subList(0, OFF_HAND).indexOf(null);
            if (free < 0) left.put(i, items[i]);
            else slots[free] = items[i].clone();
        }
        return left;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
