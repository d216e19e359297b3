/*
 * Builds the HTML pages for the web routes. Each method reads a template from the web
 * configuration and fills its placeholders with JSON of the current ban, mute or report data, plus
 * the shared style text. Templates and data are reread on every call, while the style is read
 * once, when the object is created.
 */
package com.sollera.wsbanvelocity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollera.wsbanvelocity.bansystem.BannedPlayerManager;
import com.sollera.wsbanvelocity.mute_system.MutedPlayerManager;
import com.sollera.wsbanvelocity.report_system.managers.ReportManager;

import java.lang.reflect.Type;
import java.util.Map;

public class HtmlThingies {

    ReportManager reportManager= new ReportManager();
    /**
     * Read during construction, so WSbanVelocity.webconfig must already be loaded; later edits to
     * the style are not picked up by this instance.
     */
    String style = WSbanVelocity.getWebconfig().getString("style");

    public String HomeThing() {
        String str = WSbanVelocity.getWebconfig().getString("home");
        str = str.replace("$style",style);
        return str;
    }

    public String Bans() {
        String str = WSbanVelocity.getWebconfig().getString("bans");
        Gson gson = new Gson();
        String json = gson.toJson(BannedPlayerManager.readBannedPlayersFromFile());
        // Going back through JSON into a map of JsonObject lets fields be dropped generically
        // without changing the stored ban type.
        Type type = new TypeToken<Map<String, JsonObject>>() {}.getType();
        Map<String, JsonObject> data = gson.fromJson(json, type);

        // Strips the IP address and UUID from each ban entry before it is embedded in the page.
        for (JsonObject obj : data.values()) {
            obj.remove("ip_address");
            obj.remove("uuid");
        }

        String updatedJson = gson.toJson(data);
        // String.replace swaps every occurrence of the placeholder, not only the first.
        str = str.replace("$bans", updatedJson);
        str = str.replace("$style",style);
        return str;
    }

    public String Reportok() {
        String str = WSbanVelocity.getWebconfig().getString("reports");
        Gson gson = new Gson();
        str = str.replace("$report", gson.toJson(reportManager.loadReports()));
        str = str.replace("$style",style);
        return str;
    }

    public String Mutes() {
        String str = WSbanVelocity.getWebconfig().getString("mutes");
        Gson gson = new Gson();
        str = str.replace("$mutes", gson.toJson(MutedPlayerManager.readMutedPlayersFromFile()));
        str = str.replace("$style",style);
        return str;
    }
}
