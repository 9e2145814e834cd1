// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
