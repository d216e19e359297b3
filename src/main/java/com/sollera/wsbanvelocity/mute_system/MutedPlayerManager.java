/*
 * Stores mute records in muted_players.json in the working directory as a pretty-printed JSON
 * object keyed by name. Nothing is cached: each add or remove reads the whole file, changes the
 * map and writes the whole file back.
 */
package com.sollera.wsbanvelocity.mute_system;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class MutedPlayerManager {

    private static final String FILE_PATH = "muted_players.json";
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic Map<String, MutedPlayer> type so Gson builds MutedPlayer
     * values rather than plain maps.
     */
    private static final Type mutedPlayerMapType = new TypeToken<Map<String, MutedPlayer>>() {}.getType();

    public static void saveMutedPlayersToFile(Map<String, MutedPlayer> mutedPlayers) {
        String json = gson.toJson(mutedPlayers, mutedPlayerMapType);
        try {
            // Files.write with no options creates the file or truncates it, so the previous
            // content is fully replaced.
            Files.write(Paths.get(FILE_PATH), json.getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, MutedPlayer> readMutedPlayersFromFile() {
        try {
            String json = new String(Files.readAllBytes(Paths.get(FILE_PATH)));
            Map<String, MutedPlayer> mutedPlayers = gson.fromJson(json, mutedPlayerMapType);
            // An empty file makes Gson return null and a missing or unreadable file throws
            // IOException; both give an empty mutable map so callers can always add to it.
            return mutedPlayers != null ? mutedPlayers : new HashMap<>();
        } catch (IOException e) {
            return new HashMap<>();
        }
    }

    public static void addMutedPlayer(String name, MutedPlayer player) {
        Map<String, MutedPlayer> mutedPlayers = readMutedPlayersFromFile();
        // A name already present is overwritten, so each name has at most one record.
        mutedPlayers.put(name, player);
        saveMutedPlayersToFile(mutedPlayers);
    }

    public static boolean removeMutedPlayer(String name) {
        Map<String, MutedPlayer> mutedPlayers = readMutedPlayersFromFile();
        if (mutedPlayers.containsKey(name)) {
            mutedPlayers.remove(name);
            saveMutedPlayersToFile(mutedPlayers);
            return true;
        } else {
            return false;
        }
    }
}
