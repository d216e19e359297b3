// Stand-in for the Velocity proxy's API: only the members this plug-in and the console stand-in proxy call.
package com.velocitypowered.api.plugin;

import java.util.concurrent.ExecutorService;

public interface PluginContainer {
    ExecutorService getExecutorService();
}
