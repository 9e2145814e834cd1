/*
 * Reads plugin settings once from the loaded configuration into final fields. Each value falls
 * back to a built-in default when its key is missing, and message texts are looked up by key with
 * a caller-supplied fallback.
 */
package renvirix.riptide;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class RiptideConfig {
    private final String labelTyagyn;
    private final int maxDurability;
    private final double velocityMultiplier;
    private final long dashDurationMs;
    private final Map<String, String> messages = new HashMap<>();

    /**
     * Values are read only here, so changes to the configuration take effect only when a new
     * instance is built.
     */
    public RiptideConfig(FileConfiguration config) {
        this.labelTyagyn = config.getString("lore-tyagyn", "Тягyн");
        this.maxDurability = config.getInt("max-durability", 250);
        this.velocityMultiplier = config.getDouble("velocity-multiplier", 1.5);
        this.dashDurationMs = config.getLong("dash-duration-ms", 1000);

        // If the messages section is absent, the map stays empty and every getMessage call returns
        // its fallback.
        ConfigurationSection sec = config.getConfigurationSection("messages");
        if (sec != null) {
            // Only direct keys are read (getKeys(false)), so nested subsections are not flattened
            // into message keys.
            for (String key : sec.getKeys(false)) {
                messages.put(key, sec.getString(key));
            }
        }
    }

    public String getLabelTyagyn() {
        return labelTyagyn;
    }

    public int getMaxDurability() {
        return maxDurability;
    }

    public double getVelocityMultiplier() {
        return velocityMultiplier;
    }

    public long getDashDurationMs() {
        return dashDurationMs;
    }

    public String getMessage(String key, String def) {
        return messages.getOrDefault(key, def);
    }
}
