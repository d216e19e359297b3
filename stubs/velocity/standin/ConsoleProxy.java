// Stand-in for the Velocity proxy: a small console program that loads the plug-in and plays the
// proxy's part (players, one backend server each, plugin messages, commands) from lines typed in.
package standin;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.common.net.InetAddresses;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public class ConsoleProxy implements ProxyServer, PluginManager, ChannelRegistrar, CommandManager, CommandSource {

    private final PrintStream out;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<UUID, ConsolePlayer> players = new LinkedHashMap<>();
    public final Set<String> channels = new LinkedHashSet<>();
    public final Map<String, SimpleCommand> commands = new LinkedHashMap<>();
    private String pluginId;
    private Object plugin;

    public ConsoleProxy(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        ConsoleProxy proxy = new ConsoleProxy(System.out);
        proxy.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                if (!line.isBlank()) {
                    proxy.handle(line);
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        System.exit(0);
    }

    /** Finds the plug-in from velocity-plugin.json, creates it with its data folder plugins/<id>, and starts it. */
    public void load() throws Exception {
        JsonObject description = JsonParser.parseReader(new InputStreamReader(
                ConsoleProxy.class.getResourceAsStream("/velocity-plugin.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        pluginId = description.get("id").getAsString();
        Path dataDirectory = Path.of("plugins", pluginId);
        plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
        }).getInstance(Class.forName(description.get("main").getAsString()));
        fire(new ProxyInitializeEvent());
        out.println("loaded " + pluginId + " with data folder " + dataDirectory);
    }

    /** Hands the event to every @Subscribe method of the plug-in that takes its type. */
    private void fire(Object event) {
        // Handlers run synchronously on the calling thread, in whatever order getMethods returns
        // them, and any order set on @Subscribe is ignored; Velocity sorts handlers by their order
        // and does not run them on the caller's thread.
        for (Method method : plugin.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(plugin, event);
                } catch (ReflectiveOperationException e) {
                    out.println("error in " + method.getName() + ": " + (e.getCause() != null ? e.getCause() : e));
                }
            }
        }
    }

    /** Runs one console line: join, leave, chat, send, as, tab, or a command typed at the console. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1], words[2], Set.copyOf(Arrays.asList(Arrays.copyOfRange(words, 3, words.length))));
            case "leave" -> players.remove(player(words[1]).getUniqueId());
            case "chat" -> {
                ConsolePlayer player = player(words[1]);
                PlayerChatEvent event = new PlayerChatEvent(player);
                fire(event);
                out.println(event.getResult().isAllowed() ? "<" + player.name + "> " + text(line, 2) : "chat of " + player.name + " denied");
            }
            case "send" -> {
                if (!channels.contains(words[2])) {
                    out.println("channel " + words[2] + " is not registered");
                    return;
                }
                ByteArrayDataOutput data = ByteStreams.newDataOutput();
                data.writeUTF(text(line, 3));
                // The stub never passes the message on to the backend, even when the plug-in
                // leaves the event allowed; Velocity forwards allowed plugin messages.
                fire(new PluginMessageEvent(player(words[1]).server, MinecraftChannelIdentifier.from(words[2]), data.toByteArray()));
            }
            case "as" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length), false);
            case "tab" -> {
                // A trailing space starts an empty argument, as it does in the game's chat box.
                String[] typed = line.stripLeading().split("\\s+", -1);
                boolean as = typed[1].equals("as");
                command(as ? player(typed[2]) : this, Arrays.copyOfRange(typed, as ? 3 : 1, typed.length), true);
            }
            default -> command(this, words, false);
        }
    }

    private void join(String name, String ip, Set<String> permissions) {
        // Every player gets port 25565 here, whereas in Velocity the remote address carries the
        // client's own port.
        ConsolePlayer player = new ConsolePlayer(name, new InetSocketAddress(InetAddresses.forString(ip), 25565), permissions);
        players.put(player.getUniqueId(), player);
        // The event's result is never read, so a denied connection still joins here, unlike
        // Velocity, which keeps the player off that server; a player is left out only if a handler
        // calls disconnect.
        fire(new ServerPreConnectEvent(player));
        if (players.containsKey(player.getUniqueId())) {
            out.println(name + " joined the server");
        }
    }

    private void command(CommandSource source, String[] words, boolean suggest) {
        SimpleCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            out.println("unknown command " + words[0]);
            return;
        }
        Invocation invocation = new Invocation(source, Arrays.copyOfRange(words, 1, words.length));
        if (!command.hasPermission(invocation)) {
            out.println(nameOf(source) + " has no permission for /" + words[0]);
        } else if (suggest) {
            out.println("suggestions: " + command.suggest(invocation));
        } else {
            command.execute(invocation);
        }
    }

    private record Invocation(CommandSource source, String[] arguments) implements SimpleCommand.Invocation {
    }

    private static String text(String line, int skippedWords) {
        String[] parts = line.trim().split("\\s+", skippedWords + 1);
        return parts.length > skippedWords ? parts[skippedWords] : "";
    }

    private String nameOf(CommandSource source) {
        return source instanceof Player player ? player.getUsername() : "console";
    }

    private ConsolePlayer player(String name) {
        return (ConsolePlayer) getPlayer(name).orElseThrow(() -> new IllegalArgumentException("no player " + name + " online"));
    }

    private void print(CommandSource source, Component message) {
        // Only the top component's content is printed, so its children and styles are lost and a
        // component that is not a TextComponent fails the cast; Velocity sends the whole
        // component.
        out.println(nameOf(source) + " <- " + ((TextComponent) message).content());
    }

    @Override
    public void sendMessage(Component message) {
        print(this, message);
    }

    /** The console holds every permission. */
    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Optional<PluginContainer> getPlugin(String id) {
        return id.equals(pluginId) ? Optional.of(() -> executor) : Optional.empty();
    }

    @Override
    public ChannelRegistrar getChannelRegistrar() {
        return this;
    }

    @Override
    public void register(ChannelIdentifier... identifiers) {
        for (ChannelIdentifier identifier : identifiers) {
            channels.add(identifier.getId());
        }
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public void register(String alias, SimpleCommand command) {
        commands.put(alias.toLowerCase(), command);
    }

    @Override
    public Optional<Player> getPlayer(UUID uuid) {
        return Optional.ofNullable(players.get(uuid));
    }

    @Override
    public Optional<Player> getPlayer(String username) {
        return players.values().stream().filter(p -> p.name.equalsIgnoreCase(username)).map(Player.class::cast).findFirst();
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return List.copyOf(players.values());
    }

    /** An online player with the offline-mode UUID of its name, connected to one backend server. */
    public class ConsolePlayer implements Player {
        private final String name;
        private final UUID uuid;
        private final InetSocketAddress address;
        private final Set<String> permissions;
        public final ServerConnection server = this::toBackend;

        ConsolePlayer(String name, InetSocketAddress address, Set<String> permissions) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.address = address;
            this.permissions = permissions;
        }

        private boolean toBackend(ChannelIdentifier identifier, byte[] data) {
            out.println("backend of " + name + " <- " + identifier.getId() + " " + new String(data, StandardCharsets.UTF_8));
            // This always reports success, unlike Velocity, which returns false when the message
            // could not be sent.
            return true;
        }

        @Override
        public String getUsername() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public InetSocketAddress getRemoteAddress() {
            return address;
        }

        @Override
        public Optional<ServerConnection> getCurrentServer() {
            // This is always present here, unlike Velocity, where it is empty while the player is
            // not connected to any backend.
            return Optional.of(server);
        }

        @Override
        public void disconnect(Component reason) {
            players.remove(uuid);
            out.println(name + " disconnected: " + ((TextComponent) reason).content());
        }

        @Override
        public void sendMessage(Component message) {
            print(this, message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }
    }
}
