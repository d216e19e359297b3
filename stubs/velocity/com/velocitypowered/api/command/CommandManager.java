// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.command;

public interface CommandManager {
    void register(String alias, SimpleCommand command);
}
