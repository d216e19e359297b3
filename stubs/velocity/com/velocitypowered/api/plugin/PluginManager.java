// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginManager {
    Optional<PluginContainer> getPlugin(String id);
}
