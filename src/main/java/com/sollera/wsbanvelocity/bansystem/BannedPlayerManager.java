/*
 * Keeps bans as one JSON object in wsbanned_players.json, resolved against the working directory,
 * with each key string mapped to a ban record. No map is kept in memory; the file is the only
 * state the methods share. Each call reads the whole file fresh, and add and remove write the
 * whole map back. Lookups by IP or UUID scan every value and return the first match, or null if
 * none matches.
 */
package com.sollera.wsbanvelocity.bansystem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BannedPlayerManager {

  private static final String FILE_PATH = "wsbanned_players.json";
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic value type, so Gson rebuilds each value as a
     * BannedPlayerObject instead of a plain map.
     */
    private static final Type BannedPlayerMapType = new TypeToken<Map<String, BannedPlayerObject>>() {}.getType();

    public static void saveBannedPlayersToFile(Map<String, BannedPlayerObject> BannedPlayers) {
        String json = gson.toJson(BannedPlayers, BannedPlayerMapType);
        try {
            // An IOException here is thrown on, so callers see that the file was not written.
            Files.write(Paths.get(FILE_PATH), json.getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, BannedPlayerObject> readBannedPlayersFromFile() {
        try {
            // The file is read with the platform default charset, the same one getBytes uses when
            // writing.
            String json = new String(Files.readAllBytes(Paths.get(FILE_PATH)));
            Map<String, BannedPlayerObject> BannedPlayers = gson.fromJson(json, BannedPlayerMapType);
            // Gson returns null for an empty file, so an empty mutable map is returned instead and
            // callers can put into it.
            return BannedPlayers != null ? BannedPlayers : new HashMap<>();
        } catch (IOException e) {
            // A missing or unreadable file counts as no bans. Malformed JSON is not an
            // IOException, so Gson's parse exception passes through to the caller.
            return new HashMap<>();
        }
    }

    public static void addBannedPlayer(String name, BannedPlayerObject player) {
        Map<String, BannedPlayerObject> BannedPlayers = readBannedPlayersFromFile();
        // An existing entry under the same key is replaced, so banning the same name twice keeps
        // only the newer record.
        BannedPlayers.put(name, player);
        saveBannedPlayersToFile(BannedPlayers);
    }

    public static Boolean removeBannedPlayer(String name) {
        Map<String, BannedPlayerObject> BannedPlayers = readBannedPlayersFromFile();
        // Keys are matched exactly and case-sensitively. On a miss the file is not rewritten.
        if (BannedPlayers.containsKey(name)) {
            BannedPlayers.remove(name);
            saveBannedPlayersToFile(BannedPlayers);
            return true;
        }else return false;
    }
    public static BannedPlayerObject getBannedPlayerByIp(String ipAddress) {
      Map<String, BannedPlayerObject> BannedPlayers = readBannedPlayersFromFile();
      for (BannedPlayerObject player : BannedPlayers.values()) {
          // Records with no stored IP are skipped. If several records share an IP, the first in
          // the map's iteration order is returned.
          if (player.getIp_address() != null && player.getIp_address().equals(ipAddress)) {
              return player;
          }
      }
     return null;
    }

    public static BannedPlayerObject getBannedPlayerByUUID(UUID uuid) {
     Map<String, BannedPlayerObject> BannedPlayers = readBannedPlayersFromFile();
     for (BannedPlayerObject player : BannedPlayers.values()) {
         if (player.getUuid() != null && player.getUuid().equals(uuid)) {
             return player;
         }
     }

     return null;
    }
}
