// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A thrown trident, carrying a copy of the item it was thrown from. */
public final class Trident implements Projectile {
    private final Entity shooter;
    private final ItemStack item;

    public Trident(Entity shooter, ItemStack item) {
        this.shooter = shooter;
        this.item = item;
    }

    public Entity getShooter() {
        return shooter;
    }

    public ItemStack getItemStack() {
        return item;
    }
}
