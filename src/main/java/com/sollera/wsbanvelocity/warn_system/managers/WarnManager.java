/*
 * Keeps every player's warnings in memory and writes the whole set to warns.json in the working
 * directory after each new warning. Adding a warning finds the player's entry by name ignoring
 * case, or creates one. It then hands the proxy to WarnData.addwarn so the warning is also counted
 * on a player profile.
 */
package com.sollera.wsbanvelocity.warn_system.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.sollera.wsbanvelocity.warn_system.objects.Warn;
import com.sollera.wsbanvelocity.warn_system.objects.WarnData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WarnManager {
    private final File warnFile = new File("warns.json");
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Loaded as a field initializer, before the constructor stores the proxy, so loadwarns must
     * not use it; a load failure therefore makes construction itself throw.
     */
    private final List<WarnData> warns = loadwarns();
    private ProxyServer proxy;
    public WarnManager(ProxyServer proxy) {
        this.proxy = proxy;
    }

    public List<Warn> getPlayerwarns(String playerName) {
        for (WarnData data : warns) {
            if (data.getName().equalsIgnoreCase(playerName)) {
                // Returns the live stored list; an unknown name gets an immutable empty list.
                return data.getwarns();
            }
        }
        return Collections.emptyList();
    }
    /**
     * A missing or empty file yields an empty list; an unreadable one throws, so it is not
     * overwritten.
     */
    public List<WarnData> loadwarns() {
        if (!warnFile.exists()) {
            return new ArrayList<>();
        }
        try (FileReader reader = new FileReader(warnFile)) {
            Type listType = new TypeToken<List<WarnData>>() {}.getType();
            List<WarnData> loaded = gson.fromJson(reader, listType);
            return loaded != null ? loaded : new ArrayList<>();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public void savewarns() {
        try (FileWriter writer = new FileWriter(warnFile)) {
            // Write errors are only printed, leaving the in-memory list as the only full copy
            // until the next save.
            gson.toJson(warns, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void addwarn(String playerName, String reason, String date, Player p) {
        for (WarnData data : warns) {
            if (data.getName().equalsIgnoreCase(playerName)) {
                // Player found, add new warn to their list
                data.addwarn(new Warn(reason, date, p.getUsername()),this.proxy);
                savewarns();
                return;
            }
        }

        // Player not found, create a new WarnData for them
        WarnData newwarnData = new WarnData(playerName);
        // The new entry is filled before it joins the list, and the file is then rewritten with
        // it.
        newwarnData.addwarn(new Warn(reason, date, p.getUsername()), proxy);
        warns.add(newwarnData);
        savewarns();
    }
}
