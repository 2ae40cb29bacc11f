// Stand-in for a Minecraft server: a console host that loads one plugin jar the way a server does.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plugin named by plugin.yml in a jar (or a class folder), gives it plugins/NAME/ under
 * the server folder, and plays console lines as players' actions. Everything the players see is
 * printed, one line each: a message as "[NAME] text" without colour codes, a menu as its title
 * and its slots, and chat in the event's format.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private record Registration(Listener listener, Method method, EventHandler annotation) {
    }

    private final File folder;
    private final File pluginFile;
    private final Consumer<String> sink;
    private final List<String> printed = new ArrayList<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<String> knownNames = new LinkedHashSet<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final CommandSender console = message -> print("[console] " + ChatColor.stripColor(message));
    private URLClassLoader loader;
    private JavaPlugin plugin;

    /**
     * @param folder     the server folder, which holds plugins/ and players.txt
     * @param pluginFile the plugin jar, or a folder with plugin.yml and the classes
     * @param sink       receives every printed line
     */
    public StandInServer(File folder, File pluginFile, Consumer<String> sink) {
        this.folder = folder;
        this.pluginFile = pluginFile;
        this.sink = sink;
    }

    /** java -jar server.jar plugin.jar: the server folder is the working folder. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar server-standin.jar <plugin jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), new File(args[0]), out::println);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    public void start() throws Exception {
        Bukkit.setServer(this);
        File known = new File(folder, "players.txt");
        if (known.exists()) {
            knownNames.addAll(Files.readAllLines(known.toPath(), StandardCharsets.UTF_8));
        }
        loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) {
            throw new IllegalStateException(pluginFile + " holds no plugin.yml");
        }
        Map<String, Object> description;
        try (InputStream in = descriptor.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Object declared = description.get("commands");
        if (declared instanceof Map) {
            ((Map<?, ?>) declared).forEach((command, settings) -> addCommand(String.valueOf(command), (Map<?, ?>) settings));
        }
        plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins" + File.separator + name), pluginLogger(name), commands);
        print("[server] Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        runTasks();
    }

    public void stop() throws IOException {
        for (StandInPlayer player : new ArrayList<>(online.values())) {
            quit(player);
        }
        plugin.onDisable();
        loader.close();
        print("[server] Stopped");
    }

    /**
     * Plays one console line and returns what it printed, including the output of the tasks it
     * scheduled.
     */
    public List<String> run(String line) {
        printed.clear();
        String[] words = line.trim().split(" +", 3);
        // Only a tab line keeps its trailing space, which asks for the next argument.
        String[] untrimmed = line.stripLeading().split(" +", 3);
        String rest = words.length < 3 ? "" : words[1].equals("tab") ? untrimmed[2] : words[2];
        if (words.length == 2 && words[0].equals("join")) {
            join(words[1]);
        } else if (words.length == 2 && words[0].equals("quit") && online.containsKey(words[1].toLowerCase())) {
            quit(online.get(words[1].toLowerCase()));
        } else if (words[0].equals("console") && words.length > 1) {
            dispatch(console, line.trim().substring("console".length()).trim());
        } else if (words.length > 1 && online.containsKey(words[0].toLowerCase())) {
            act(online.get(words[0].toLowerCase()), words[1], rest);
        } else {
            print("[server] Not understood (or the player is not online): " + line);
        }
        runTasks();
        return new ArrayList<>(printed);
    }

    private void act(StandInPlayer player, String verb, String rest) {
        if (verb.startsWith("/")) {
            dispatch(player, (verb + " " + rest).trim());
        } else if (verb.equals("chat")) {
            chat(player, rest);
        } else if ((verb.equals("click") || verb.equals("rclick")) && rest.matches("\\d+")) {
            click(player, Integer.parseInt(rest), verb.equals("click") ? ClickType.LEFT : ClickType.RIGHT);
        } else if (verb.equals("close")) {
            player.closeInventory();
        } else if (verb.equals("tab") && rest.startsWith("/")) {
            tab(player, rest.substring(1));
        } else if ((verb.equals("hit") || verb.equals("kill")) && online.containsKey(rest.toLowerCase())) {
            hit(player, online.get(rest.toLowerCase()), verb.equals("kill"));
        } else {
            print("[server] Not understood: " + player.getName() + " " + verb + " " + rest);
        }
    }

    private void join(String name) {
        if (online.containsKey(name.toLowerCase())) {
            print("[server] " + name + " is already online");
            return;
        }
        StandInPlayer player = new StandInPlayer(this, name, uuidOf(name));
        online.put(name.toLowerCase(), player);
        if (knownNames.add(name)) {
            try {
                Files.write(new File(folder, "players.txt").toPath(), knownNames, StandardCharsets.UTF_8);
            } catch (IOException e) {
                print("[server] Cannot save players.txt: " + e.getMessage());
            }
        }
        print("[server] " + name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) {
        player.closeInventory();
        callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase());
        player.setOffline();
        print("[server] " + player.getName() + " left the game");
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" +");
        String label = parts[0];
        Command command = commandFor(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            report("command /" + label, e);
        }
    }

    /** The command whose name or alias is the label, or null. */
    private Command commandFor(String label) {
        return commands.values().stream().filter(c -> c.answersTo(label)).findFirst().orElse(null);
    }

    private void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        // The line is built from the message as typed and goes to every online player, while
        // Bukkit uses the event's message and recipients, so a handler's change to either is not
        // seen here; the event is also fired on the calling thread rather than asynchronously.
        String line = String.format(event.getFormat(), player.getDisplayName(), message);
        for (StandInPlayer listener : online.values()) {
            listener.sendMessage(line);
        }
    }

    private void click(StandInPlayer player, int slot, ClickType type) {
        StandInInventory menu = player.getOpenInventory();
        if (menu == null || slot >= menu.getSize()) {
            print("[" + player.getName() + "] (no menu open or no slot " + slot + ")");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(player, menu, slot, type, menu.getItem(slot));
        callEvent(event);
        if (!event.isCancelled() && event.getCurrentItem() != null) {
            menu.setItem(slot, null);
            print("[" + player.getName() + "] took " + event.getCurrentItem().getType() + " out of the menu");
        }
    }

    /** "clan" and "clan " both ask for the first argument; "clan join " for the second. */
    private void tab(StandInPlayer player, String commandLine) {
        String[] parts = commandLine.split(" ", 2);
        String[] args = (parts.length > 1 ? parts[1] : "").split(" ", -1);
        Command command = commandFor(parts[0]);
        List<String> suggestions = command == null ? List.of() : command.tabComplete(player, parts[0], args);
        print("[" + player.getName() + "] tab: " + String.join(", ", suggestions));
    }

    private void hit(StandInPlayer attacker, StandInPlayer victim, boolean fatal) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim);
        callEvent(event);
        print("[server] " + attacker.getName() + " hit " + victim.getName() + ": "
                + (event.isCancelled() ? "cancelled" : "went through"));
        if (fatal && !event.isCancelled()) {
            print("[server] " + victim.getName() + " was slain by " + attacker.getName());
            victim.setKiller(attacker);
            callEvent(new PlayerDeathEvent(victim));
            victim.setKiller(null);
        }
    }

    void print(String line) {
        printed.add(line);
        sink.accept(line);
    }

    /** Runs each handler of the event's type, from NORMAL to HIGHEST, in the order registered. */
    void callEvent(Event event) {
        List<Registration> receivers = new ArrayList<>();
        for (Registration handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                receivers.add(handler);
            }
        }
        // Handlers are ordered by priority alone, and each one runs even when the event is already
        // cancelled, whereas Bukkit skips a handler marked ignoreCancelled once the event has been
        // cancelled.
        receivers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
        for (Registration handler : receivers) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                report(event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                report(event.getClass().getSimpleName(), e);
            }
        }
    }

    private void runTasks() {
        while (!tasks.isEmpty()) {
            try {
                tasks.poll().run();
            } catch (RuntimeException e) {
                report("a scheduled task", e);
            }
        }
    }

    private void report(String what, Throwable error) {
        print("[server] ERROR in " + what + ": " + error);
        error.printStackTrace();
    }

    private void addCommand(String name, Map<?, ?> settings) {
        Object aliases = settings == null ? null : settings.get("aliases");
        List<String> names = new ArrayList<>();
        if (aliases instanceof List) {
            ((List<?>) aliases).forEach(alias -> names.add(String.valueOf(alias)));
        } else if (aliases != null) {
            names.add(String.valueOf(aliases));
        }
        Object usage = settings == null ? null : settings.get("usage");
        commands.put(name.toLowerCase(), new PluginCommand(name, names, usage == null ? null : usage.toString()));
    }

    private Logger pluginLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[log] " + record.getLevel() + " [" + name + "] " + ChatColor.stripColor(record.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** The same id for a name on every start, as an offline-mode server gives. */
    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods, inherited ones included, are scanned and the owner is ignored;
        // Bukkit also registers the listener class's own non-public handler methods and refuses a
        // plugin that is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Registration(listener, method, annotation));
            }
        }
    }

    @Override
    public void runTask(Plugin owner, Runnable task) {
        // The task is queued and runs on the same thread once the current console line, or start,
        // has been played, rather than on a later server tick; the owner is ignored.
        tasks.add(task);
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
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, in any case, is found; Bukkit's getPlayer(String) also falls back to
        // an online player whose name starts with the given text.
        return online.get(name.toLowerCase());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return () -> knownNames.stream().filter(name -> uuidOf(name).equals(id)).findFirst().orElse(null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The holder is dropped, whereas a Bukkit inventory reports the owner it was created with
        // as its holder.
        return new StandInInventory(size, title);
    }
}
