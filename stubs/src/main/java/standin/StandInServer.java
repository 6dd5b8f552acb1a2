// Stand-in for the host, a Paper server: it loads plug-in jars through a URLClassLoader as Paper
// does, runs their commands, events and tasks, keeps players and a world of blocks, and prints
// every message a player or the console receives under the receiver's name. It is driven by the
// console lines of handle(), from Main or from tests.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, CommandMap {
    private static final Logger LOG = Logger.getLogger("Server");

    private final File root;
    private final File pluginsDir;
    private final File userCache;
    private final boolean placeholderApi;
    private final PrintStream out;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final World world = new StandInWorld("world");

    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Command> commands = new TreeMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Set<String>> grants = new HashMap<>();
    private final Map<UUID, StandInPlayer> online = new ConcurrentHashMap<>();
    private final Map<UUID, String> known = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("console", message); }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public String getName() { return "console"; }
    };

    private record Handler(Plugin plugin, Listener listener, Method method) {}

    /**
     * @param root the server's folder, in which plugins/ and the user cache lie
     * @param placeholderApi whether PlaceholderAPI counts as installed and enabled
     */
    public StandInServer(File root, boolean placeholderApi, PrintStream out) {
        this.root = root;
        this.pluginsDir = new File(root, "plugins");
        this.userCache = new File(root, "usercache.txt");
        this.placeholderApi = placeholderApi;
        this.out = out;
        Bukkit.setServer(this);
        try {
            if (userCache.exists())
                for (String line : Files.readAllLines(userCache.toPath()))
                    known.put(UUID.fromString(line.split(" ")[0]), line.split(" ")[1]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /* Plug-ins */

    /** Loads a plug-in from a jar or a class folder that holds its plugin.yml. */
    public JavaPlugin load(File source) throws Exception {
        URL url = source.toURI().toURL();
        Map<String, Object> description;
        try (URLClassLoader probe = new URLClassLoader(new URL[]{url}, null);
             InputStream in = probe.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        PluginClassLoader loader = new PluginClassLoader(url, getClass().getClassLoader(), this, name, new File(pluginsDir, name));
        if (description.get("permissions") instanceof Map<?, ?> permissions)
            permissions.forEach((node, properties) -> permissionDefaults.put(node.toString().toLowerCase(),
                    String.valueOf(((Map<?, ?>) properties).get("default")).toLowerCase()));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        return plugin;
    }

    /** Loads each jar in plugins/, then enables every loaded plug-in. */
    public void start() throws Exception {
        File[] jars = pluginsDir.listFiles((dir, file) -> file.endsWith(".jar"));
        if (jars != null) {
            // Jars load and enable in file-name order; plugin.yml depend, softdepend and
            // loadbefore are not read, though Bukkit orders plug-ins by them.
            Arrays.sort(jars);
            // A jar that throws while loading ends start, so later jars never load and nothing is
            // enabled; Bukkit logs such a jar and goes on.
            for (File jar : jars) load(jar);
        }
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Error while enabling " + plugin.getName(), e);
            }
        }
    }

    /** Lets every player leave, then disables the plug-ins in reverse order. */
    public void stop() {
        new ArrayList<>(online.values()).forEach(player -> quit(player.getName()));
        for (JavaPlugin plugin : plugins.reversed()) {
            try {
                plugin.setEnabled(false);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Error while disabling " + plugin.getName(), e);
            }
            scheduler.cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin == plugin);
        }
        scheduler.shutdown();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /* Console */

    /**
     * Runs one console line of the stand-in's protocol. Returns false for "stop".
     */
    public boolean handle(String line) throws InterruptedException {
        String[] words = line.stripLeading().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "" -> {}
            case "stop" -> { return false; }
            case "join" -> join(words[1], rest.equals("op"));
            case "quit" -> quit(words[1]);
            case "wait" -> {
                long ticks = Math.round(Double.parseDouble(words[1]) * 20);
                for (long next = System.nanoTime(), i = 0; i < ticks; i++) {
                    next += 50_000_000L;
                    Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
                    scheduler.tick();
                }
            }
            case "perm" -> grants.computeIfAbsent(words[1].toLowerCase(), k -> new HashSet<>()).add(rest.toLowerCase());
            case "attack" -> {
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(getPlayer(words[1]), getPlayer(rest));
                callEvent(event);
                out.println("attack " + words[1] + " -> " + rest + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
            }
            case "click" -> {
                Player player = getPlayer(words[1]);
                if (player.getOpenInventory() == null) out.println(words[1] + " has no open inventory");
                else callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(rest)));
            }
            case "papi" -> out.println("papi " + words[1] + ": "
                    + (placeholderApi ? PlaceholderAPI.setPlaceholders(getPlayer(words[1]), rest) : "PlaceholderAPI is not installed"));
            case "tab" -> {
                String[] parts = rest.substring(1).split(" ", -1);
                Command command = commands.get(parts[0].toLowerCase());
                List<String> suggestions = parts.length == 1
                        ? commands.keySet().stream().filter(label -> label.startsWith(parts[0].toLowerCase())).toList()
                        : command == null ? List.of() : command.tabComplete(sender(words[1]), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                print(words[1], "tab: " + String.join(", ", suggestions));
            }
            default -> {
                String commandLine = line.trim().substring(words[0].length()).trim();
                if (commandLine.startsWith("/")) dispatch(sender(words[0]), commandLine.substring(1));
                else out.println("Unknown console line: " + line);
            }
        }
        return true;
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : getPlayer(name);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Unhandled exception executing /" + commandLine, e);
        }
    }

    /** A player connects, under the offline-mode UUID of his name, and is sent his command list. */
    private void join(String name, boolean op) {
        UUID uuid = offlineUuid(name);
        StandInPlayer player = new StandInPlayer(this, name, uuid, op);
        online.put(uuid, player);
        known.put(uuid, name);
        try {
            Files.writeString(userCache.toPath(), known.entrySet().stream()
                    .map(entry -> entry.getKey() + " " + entry.getValue() + "\n").reduce("", String::concat));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> sent = new ArrayList<>(commands.keySet());
        callEvent(new PlayerCommandSendEvent(player, sent));
        print(name, "commands: " + String.join(", ", sent));
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * No PlayerQuitEvent is fired on leaving, unlike on a real server.
     */
    private void quit(String name) {
        StandInPlayer player = (StandInPlayer) getPlayer(name);
        player.closeInventory();
        online.remove(player.getUniqueId());
    }

    void print(String receiver, String message) {
        out.println("[" + receiver + "] " + message);
    }

    boolean hasPermission(String name, boolean op, String node) {
        node = node.toLowerCase();
        String byDefault = permissionDefaults.get(node);
        // Ops pass every node here, even one whose default is false or not op, while Bukkit denies
        // ops those unless granted; only the spellings true and not op are read, and child
        // permissions are not expanded.
        return op || grants.getOrDefault(name.toLowerCase(), Set.of()).contains(node)
                || "true".equals(byDefault) || "not op".equals(byDefault);
    }

    /* Server */

    /** Looked up by reflection, as on Paper. */
    public CommandMap getCommandMap() { return this; }

    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()) instanceof PluginCommand pc ? pc : null; }
    @Override public Player getPlayer(UUID uuid) { return online.get(uuid); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override public List<World> getWorlds() { return List.of(world); }
    @Override public World getWorld(String name) { return world.getName().equalsIgnoreCase(name) ? world : null; }
    /**
     * No size check is made; Bukkit rejects a chest size that is not a multiple of 9 from 9 to 54.
     */
    @Override public Inventory createInventory(int size, String title) { return new StandInInventory(size, title); }

    @Override
    public Player getPlayer(String name) {
        // Only a whole name matches, ignoring case; Bukkit's getPlayer(String) also matches an
        // online name that starts with the given text.
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        return player != null ? player : new StandInOfflinePlayer(uuid, known.get(uuid));
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return known.entrySet().stream().filter(entry -> entry.getValue().equalsIgnoreCase(name))
                .findFirst().map(entry -> getOfflinePlayer(entry.getKey())).orElse(null);
    }

    /** Players never seen get the offline-mode UUID of the name, as on an offline-mode server. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer cached = getOfflinePlayerIfCached(name);
        return cached != null ? cached
                : new StandInOfflinePlayer(offlineUuid(name), name);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return known.keySet().stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }

    /* PluginManager */

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned; Bukkit also finds public
        // handlers inherited from superclasses.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        // PlaceholderAPI is reported from the constructor flag, not from a loaded plug-in.
        return name.equals("PlaceholderAPI") ? placeholderApi
                : plugins.stream().anyMatch(plugin -> plugin.getName().equals(name) && plugin.isEnabled());
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order; EventPriority and ignoreCancelled are not honoured,
        // unlike Bukkit.
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e);
            }
        }
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(Plugin[]::new);
    }

    /* CommandMap */

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        // Only the lowercased name is registered; Bukkit also registers fallbackPrefix:name and
        // each alias.
        return commands.putIfAbsent(command.getName().toLowerCase(), command) == null;
    }
}
