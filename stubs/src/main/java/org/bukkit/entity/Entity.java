// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

/** Any entity: a player, a thrown trident, an item on the ground. */
public interface Entity {
}
