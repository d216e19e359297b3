/*
 * Implements /getprofile. It looks up a stored player profile by name and sends it as
 * pretty-printed JSON to the backend server the requesting player is on, over the wsban:getprofile
 * plugin-message channel. Only players may run it with a name, because the message travels through
 * the sender's own server connection. The payload wraps the requester's username together with the
 * profile, so the backend knows whom to show it to. Tab completion lists the name of every stored
 * profile.
 */
package com.sollera.wsbanvelocity.commands;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.sollera.wsbanvelocity.WSbanVelocity;
import com.sollera.wsbanvelocity.player_profiles.managers.PlayerPManager;
import com.sollera.wsbanvelocity.player_profiles.objects.PlayerProfile;
import com.sollera.wsbanvelocity.player_profiles.objects.VelocityOpenProfile;

import dev.dejvokep.boostedyaml.YamlDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

public class getPlayerProfile implements SimpleCommand {

	private ProxyServer server;
    public getPlayerProfile(ProxyServer server) {
        this.server = server;
    }
	/**
	 * Returns false when the player is not connected to a backend server; otherwise it returns the
	 * result of sendPluginMessage.
	 */
	public boolean sendPluginMessageToBackendUsingPlayer(Player player, ChannelIdentifier identifier, byte[] data) {
        Optional<ServerConnection> connection = player.getCurrentServer();
        if (connection.isPresent()) {
            return connection.get().sendPluginMessage(identifier, data);
        }
        return false;
    }

    /**
     * The backend must listen on this same namespace and name to receive the profile.
     */
    private final ChannelIdentifier channel = MinecraftChannelIdentifier.create("wsban", "getprofile");

	@Override
    public void execute(SimpleCommand.Invocation invocation) {
        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();
        YamlDocument config = WSbanVelocity.getConfig();
        String usage = config.getString("simple_messages.messages.usage");
        if (args.length == 0) {
            sender.sendMessage(Component.text(usage+": /getprofile <playername>"));
            return;
        }
        // With two or more arguments the command does nothing and sends no reply.
        if (args.length == 1){
            if (!(sender instanceof Player)) {
		        sender.sendMessage(Component.text(config.getString("simple_messages.messages.only_players_allowed")));
		        return;
		    }
            Player p = (Player) sender;
            PlayerPManager ppm = new PlayerPManager();
            String playerName = args[0];
            // A null profile means no profile exists under that name.
            if(ppm.getProfile(playerName) == null) {
                sender.sendMessage(Component.text(config.getString("simple_messages.messages.player_not_exist")));
                return;
            }
            PlayerProfile pp = ppm.getProfile(playerName);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // The requester's username goes into the payload rather than the target's, so the
            // backend can route the result to the requesting player.
            String str = gson.toJson(new VelocityOpenProfile(p.getUsername(), pp));

            // The payload bytes use the platform default charset.
            if (sendPluginMessageToBackendUsingPlayer(p, channel, str.getBytes())) {
                // The JSON is printed to the console only when the send succeeds. If it fails, the
                // sender gets no message.
                System.out.println(str);
            }
        }
    }

	@Override
    public List<String> suggest(@NotNull SimpleCommand.Invocation invocation) {
        String[] args = invocation.arguments();
        if (args.length == 1) {
            ArrayList<String> arr = new ArrayList<>();
            PlayerPManager ppm = new PlayerPManager();
            // All profiles are loaded again on every completion request.
            for(PlayerProfile s : ppm.loadProfiles()) {
                arr.add(s.Name());
            }
            return arr;
        }
        
        return List.of();
    }
    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("wsbans.getprofile");
    }
}
