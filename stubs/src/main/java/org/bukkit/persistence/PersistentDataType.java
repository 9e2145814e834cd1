// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.persistence;

/** The Java type a persistent value is kept as. */
public record PersistentDataType<T>(Class<T> type) {
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
}
