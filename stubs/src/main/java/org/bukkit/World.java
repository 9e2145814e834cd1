// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** A world prints what happens in it. */
public final class World {
    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print(name + " drops " + item);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name + " plays " + sound);
    }

    @Override
    public String toString() {
        return name;
    }
}
