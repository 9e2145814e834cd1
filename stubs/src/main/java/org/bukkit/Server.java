// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The server the plug-in sees: its plug-ins, players, commands, scheduler and one world. Output goes to one stream. */
public final class Server {
    private final PrintStream out;
    private final World world = new World(this, "world");
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = message -> print("[CONSOLE] " + message);

    public Server(PrintStream out) {
        this.out = out;
    }

    public void print(String line) {
        out.println(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** The online player of that name, in any case. */
    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** The player of that name, online or not, made on first use. */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new Player(this, name));
    }

    /** Creates a plug-in's main class and hands it what its plugin.yml says. */
    public void load(Class<?> main, Map<String, Object> description, File pluginsFolder) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(this, description, pluginsFolder);
        plugins.add(plugin);
    }

    /** Loads every jar in the plugins folder, each with a class loader of its own. */
    public void loadJars(File pluginsFolder) throws Exception {
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                load(loader.loadClass((String) description.get("main")), description, pluginsFolder);
            }
        }
    }

    public void enable() {
        for (JavaPlugin plugin : plugins) {
            print("[" + plugin.getName() + "] Enabling " + plugin.getName());
            plugin.onEnable();
        }
    }

    public void disable() {
        for (JavaPlugin plugin : plugins) {
            print("[" + plugin.getName() + "] Disabling " + plugin.getName());
            plugin.onDisable();
        }
    }

    public void tick() {
        scheduler.tick();
    }

    private Command command(String label) {
        return plugins.stream().map(p -> p.getCommand(label.toLowerCase(Locale.ROOT))).filter(c -> c != null).findFirst().orElse(null);
    }

    /** Runs a command line (without "/") as the sender: a plug-in's command, or the server's own version command. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Command command = command(words[0]);
        if (command != null && command.getExecutor() != null) {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } else if (words[0].equalsIgnoreCase("version") || words[0].equalsIgnoreCase("ver")) {
            sender.sendMessage("This server is running the Paper stand-in for 1.21");
        } else {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    /** The completions for the last argument of a command line (without "/"); a bare command completes its first argument. */
    public List<String> complete(CommandSender sender, String line) {
        int space = line.indexOf(' ');
        String label = space < 0 ? line : line.substring(0, space);
        String[] args = space < 0 ? new String[] {""} : line.substring(space + 1).split(" ", -1);
        Command command = command(label);
        List<String> completions = command == null || command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(sender, command, label, args);
        return completions == null ? List.of() : completions;
    }
}
