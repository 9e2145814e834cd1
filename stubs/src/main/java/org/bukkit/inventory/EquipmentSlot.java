// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
