// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.event.proxy;

/** Fired once, after every plug-in is loaded. */
public final class ProxyInitializeEvent {
}
