// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit;

public enum Sound { ITEM_TRIDENT_RIPTIDE_1, ITEM_TRIDENT_RIPTIDE_2, ITEM_TRIDENT_RIPTIDE_3, ENTITY_ITEM_BREAK }
