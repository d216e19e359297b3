/*
 * Keeps player profiles in memory as a list read once from wsplayer_profiles.json when the manager
 * is built, and writes the whole list back to that file after every add, remove or counter change.
 * Lookups scan the list by UUID or exact name and return the first match or null, and findUuid
 * prefers the online player over the stored profile. The increment methods change a counter only
 * on an existing profile and save only then, so an unknown UUID leaves both memory and file
 * untouched.
 */
package com.sollera.wsbanvelocity.player_profiles.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.sollera.wsbanvelocity.player_profiles.objects.PlayerProfile;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class PlayerPManager{
    /**
     * A relative path, so the file lives in the process's working directory.
     */
    private final File profileFile = new File("wsplayer_profiles.json");
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final List<PlayerProfile> profiles;


    public PlayerPManager(){
        this.profiles = this.loadProfiles();
    }

    /**
     * A missing file and any read or parse error both yield an empty list, so the manager starts
     * with no profiles instead of failing; the error is printed.
     */
    public List<PlayerProfile> loadProfiles() {
        if (!this.profileFile.exists()) {
            return new ArrayList<>();
        }
        try (FileReader reader = new FileReader(this.profileFile)) {
            Type listType = new TypeToken<List<PlayerProfile>>() {}.getType();
            List<PlayerProfile> loaded = gson.fromJson(reader, listType);
            return loaded != null ? loaded : new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * FileWriter truncates the file first; an error is printed and not rethrown, so the in-memory
     * list can then hold changes the file lacks.
     */
    private void saveProfiles() {
        try (FileWriter writer = new FileWriter(this.profileFile)) {
            gson.toJson(this.profiles, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PlayerProfile getProfile(UUID uuid) {
        for (PlayerProfile profile : this.profiles) {
            if (profile.uuid().equals(uuid)) {
                return profile;
            }
        }
        return null;
    }

    public PlayerProfile getProfile(String name) {
        for (PlayerProfile profile : this.profiles) {
            // The name match is case-sensitive, so "steve" does not find a profile stored as
            // "Steve".
            if (profile.Name().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * The UUID of the online player of this name, or else of the stored profile of that name.
     */
    public Optional<UUID> findUuid(ProxyServer proxy, String name) {
        return proxy.getPlayer(name).map(Player::getUniqueId)
                .or(() -> Optional.ofNullable(getProfile(name)).map(PlayerProfile::uuid));
    }

    public void addProfile(PlayerProfile profile) {
        // There is no duplicate check, so adding a profile whose UUID already exists keeps both
        // and getProfile returns the earlier one.
        this.profiles.add(profile);
        saveProfiles();
    }

    public void removeProfile(UUID uuid) {
        // Removes every profile with that UUID and saves even when none matched.
        this.profiles.removeIf(profile -> profile.uuid().equals(uuid));
        saveProfiles();
    }

    public void incrementBans(UUID uuid) {
        PlayerProfile profile = this.getProfile(uuid);
        if (profile != null) {
            profile.incraseBans();
            saveProfiles();
        }
    }

    public void incrementMutes(UUID uuid) {
        PlayerProfile profile = this.getProfile(uuid);
        if (profile != null) {
            profile.incraseMutes();
            saveProfiles();
        }
    }

    public void incrementKicks(UUID uuid) {
        PlayerProfile profile = this.getProfile(uuid);
        if (profile != null) {
            profile.incraseKicks();
            saveProfiles();
        }
    }

    public void incrementReports(UUID uuid) {
        PlayerProfile profile = this.getProfile(uuid);
        if (profile != null) {
            profile.incraseReports();
            saveProfiles();
        }
    }

    public void incrementWarns(UUID uuid) {
        PlayerProfile profile = this.getProfile(uuid);
        if (profile != null) {
            profile.incraseWarns();
            saveProfiles();
        }
    }
}
