// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit;

import java.io.Serializable;
import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

/** A key in an item's persistent data; the namespace is the plug-in's name in lower case. */
public record NamespacedKey(String namespace, String key) implements Serializable {
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
