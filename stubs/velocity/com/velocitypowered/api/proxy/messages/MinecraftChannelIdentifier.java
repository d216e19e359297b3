// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.proxy.messages;

/** A channel named namespace:name. */
public final class MinecraftChannelIdentifier implements ChannelIdentifier {
    private final String namespace;
    private final String name;

    private MinecraftChannelIdentifier(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public static MinecraftChannelIdentifier create(String namespace, String name) {
        return new MinecraftChannelIdentifier(namespace, name);
    }

    public static MinecraftChannelIdentifier from(String identifier) {
        int colon = identifier.indexOf(':');
        return create(identifier.substring(0, colon), identifier.substring(colon + 1));
    }

    @Override
    public String getId() {
        return namespace + ":" + name;
    }
}
