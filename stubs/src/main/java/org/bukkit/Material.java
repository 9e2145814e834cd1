// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit;

public enum Material { AIR, TRIDENT, ENCHANTED_BOOK }
