package com.sollera.wsbanvelocity.warn_system.objects;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.sollera.wsbanvelocity.player_profiles.managers.PlayerPManager;

import java.util.ArrayList;
import java.util.List;

public class WarnData {
    private String name;
    private List<Warn> warns;

    public WarnData(String name) {
        this.name = name;
        this.warns = new ArrayList<>();  // Initialize as an ArrayList to allow adding warns
    }

    // Getters
    public String getName() {
        return name;
    }

    public List<Warn> getwarns() {
        return warns;
    }

    /**
     * The warn is counted on the profile of the online player of this name, or else on the stored
     * profile of that name.
     */
    public void addwarn(Warn warn, ProxyServer proxy) {
        warns.add(warn);
        PlayerPManager ppm = new PlayerPManager();
        ppm.findUuid(proxy, name).ifPresent(ppm::incrementWarns);
    }
}
