// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

/** Fired before a player is connected to a backend server. */
public final class ServerPreConnectEvent {
    private final Player player;

    public ServerPreConnectEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
