// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public interface ProxyServer {
    PluginManager getPluginManager();

    ChannelRegistrar getChannelRegistrar();

    CommandManager getCommandManager();

    Optional<Player> getPlayer(UUID uuid);

    /** Matches the name ignoring case. */
    Optional<Player> getPlayer(String username);

    Collection<Player> getAllPlayers();
}
