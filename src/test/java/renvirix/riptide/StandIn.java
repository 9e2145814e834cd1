package renvirix.riptide;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

import standin.Console;

/** The plug-in from the class path, started on the stand-in server (stubs/) with a temporary plugins folder. */
final class StandIn {
    final Server server;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Console console;

    /** A config, when given, is written to plugins/Riptide/config.yml before the start. */
    StandIn(File plugins, String config) throws Exception {
        File folder = new File(plugins, "Riptide");
        folder.mkdirs();
        if (config != null) Files.writeString(new File(folder, "config.yml").toPath(), config);
        server = new Server(new PrintStream(printed, true, UTF_8));
        console = new Console(server);
        try (InputStream in = Riptide.class.getResourceAsStream("/plugin.yml")) {
            server.load(Riptide.class, new Yaml().load(in), plugins);
        }
        server.enable();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        int start = printed.toString(UTF_8).length();
        for (String line : lines) console.run(line);
        return printed.toString(UTF_8).substring(start);
    }

    /** Lets ticks pass until the output holds the text, for five seconds at most. */
    void awaitOutput(String text) {
        for (int i = 0; i < 100 && !printed.toString(UTF_8).contains(text); i++) run("wait 50");
    }
}
