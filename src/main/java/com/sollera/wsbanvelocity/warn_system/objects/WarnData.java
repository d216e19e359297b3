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
     * The warned player must be online: proxy.getPlayer returns an Optional and get() throws when
     * it is empty, after the warn is already in the list.
     */
    public void addwarn(Warn warn, ProxyServer proxy) {
        warns.add(warn);
        PlayerPManager ppm = new PlayerPManager();
        ppm.incrementWarns(proxy.getPlayer(name).get().getUniqueId());
    }
}
