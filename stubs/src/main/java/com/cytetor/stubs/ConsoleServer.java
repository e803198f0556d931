// Stand-in for a Bukkit server: a console, not a game server.
package com.cytetor.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Loads the jars in plugins/, then reads "join NAME LOCALE", "NAME: TEXT" (chat, or a /command),
 * "tab NAME: TEXT", "/COMMAND" (the console's) and "stop" lines. A player's messages are printed
 * as "[NAME] MESSAGE".
 */
public class ConsoleServer implements Server, PluginManager, BukkitScheduler, CommandSender {

    record Handler(EventPriority priority, Listener listener, Method method) {
    }

    final Map<String, ConsolePlayer> players = new LinkedHashMap<>();
    final List<JavaPlugin> plugins = new ArrayList<>();
    final List<Handler> handlers = new ArrayList<>();
    final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2);

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        ConsoleServer server = new ConsoleServer();
        Bukkit.setServer(server);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) server.load(jar);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.handle(line);
        server.scheduler.shutdown();
        server.scheduler.awaitTermination(1, TimeUnit.MINUTES);
        System.exit(0);
    }

    /**
     * A throw out of onEnable leaves the plugin disabled and the server going on.
     */
    void load(File jar) {
        JavaPlugin plugin = null;
        try {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
            PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
            plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File("plugins", description.getName()));
            plugins.add(plugin);
            System.out.println("[Server] Enabling " + description.getName() + " v" + description.getVersion());
            plugin.setEnabled(true);
        } catch (Throwable t) {
            System.out.println("[Server] Error occurred while enabling " + jar.getName());
            t.printStackTrace(System.out);
            if (plugin != null) plugin.setEnabled(false);
        }
    }

    void handle(String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join") && words.length == 3) {
            ConsolePlayer player = new ConsolePlayer(words[1], words[2]);
            players.put(player.getName(), player);
            callEvent(new PlayerJoinEvent(player));
            return;
        }
        boolean tab = words[0].equals("tab");
        String rest = tab ? line.substring(4) : line;
        int colon = rest.indexOf(": ");
        ConsolePlayer player = colon < 0 ? null : players.get(rest.substring(0, colon));
        if (player == null && !line.startsWith("/")) {
            System.out.println("[Server] Unknown player or line: " + line);
            return;
        }
        String text = player == null ? line : rest.substring(colon + 2);
        CommandSender sender = player == null ? this : player;
        if (!tab && !text.startsWith("/")) {
            callEvent(new AsyncPlayerChatEvent(player, text));
            // Every player gets the chat line after the handlers run, and nothing is read back
            // from the event; in Bukkit the event's message, format and recipients decide what is
            // sent.
            for (ConsolePlayer reader : players.values()) reader.sendMessage("<" + player.getName() + "> " + text);
            return;
        }
        String[] args = text.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = null;
        for (JavaPlugin plugin : plugins) command = command == null ? plugin.getCommand(args[0]) : command;
        String[] commandArgs = Arrays.copyOfRange(args, 1, args.length);
        if (command == null)
            sender.sendMessage("Unknown command.");
        else if (tab)
            System.out.println("[Server] " + player.getName() + " may complete: " + command.tabComplete(player, args[0], commandArgs));
        else
            command.execute(sender, args[0], commandArgs);
    }

    void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                System.out.println("[Server] Could not pass " + event.getClass().getSimpleName() + " to a listener");
                (e.getCause() == null ? e : e.getCause()).printStackTrace(System.out);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found and ignoreCancelled is never read, whereas Bukkit also
        // registers non-public declared handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) handlers.add(new Handler(annotation.priority(), listener, method));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /**
     * Runs at once on a pool thread, whereas Bukkit's runTask waits for the next tick and runs on
     * the main server thread.
     */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLaterAsynchronously(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        scheduler.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
        return new BukkitTask() {
        };
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public String getName() {
        return "ConsoleServer";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * Always false here, whereas Bukkit reports the server's online-mode setting.
     */
    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[Server] " + message);
    }

    /**
     * The UUID is made from the name as an offline-mode server makes it.
     */
    record ConsolePlayer(String getName, String getLocale) implements Player {

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + getName + "] " + message);
        }
    }
}
