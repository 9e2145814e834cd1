// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.event;

/** Every event; the stand-in lets each one be cancelled, and the server honours that where the real one does. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
