// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.util;

public record Vector(double x, double y, double z) {
    public Vector multiply(double m) {
        return new Vector(x * m, y * m, z * m);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }
}
