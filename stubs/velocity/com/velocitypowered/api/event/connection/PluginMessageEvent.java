// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;

/** Fired when a plugin message arrives on a registered channel. */
public final class PluginMessageEvent {
    private final Object source;
    private final ChannelIdentifier identifier;
    private final byte[] data;

    public PluginMessageEvent(Object source, ChannelIdentifier identifier, byte[] data) {
        this.source = source;
        this.identifier = identifier;
        this.data = data;
    }

    public Object getSource() {
        return source;
    }

    public ChannelIdentifier getIdentifier() {
        return identifier;
    }

    public byte[] getData() {
        return data;
    }
}
