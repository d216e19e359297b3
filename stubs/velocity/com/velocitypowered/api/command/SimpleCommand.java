// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.command;

import java.util.List;

/** A command that gets its arguments as one array of words. */
public interface SimpleCommand {
    void execute(Invocation invocation);

    default List<String> suggest(Invocation invocation) {
        return List.of();
    }

    /** Asked before execute; the command runs only when it answers true. */
    default boolean hasPermission(Invocation invocation) {
        return true;
    }

    interface Invocation {
        CommandSource source();

        String[] arguments();
    }
}
