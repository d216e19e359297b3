// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;

/** A player's connection to a backend server. */
public interface ServerConnection {
    /** Returns whether the message was handed to the backend. */
    boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data);
}
