// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit;

import org.bukkit.util.Vector;

/** A place in a world and the unit vector the entity there looks along. */
public record Location(World world, double x, double y, double z, Vector direction) {
    public Vector getDirection() {
        return direction;
    }
}
