// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.command;

import net.kyori.adventure.text.Component;

public interface CommandSource {
    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
