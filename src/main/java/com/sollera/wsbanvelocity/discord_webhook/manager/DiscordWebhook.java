/*
 * Builds a Discord webhook payload of the shape {"embeds":[...]} from the embeds added so far, in
 * order, and sends it in one blocking HTTP POST when execute is called. EmbedObject is a chained
 * builder, and its fields become one embed's JSON only when execute assembles the array.
 */
package com.sollera.wsbanvelocity.discord_webhook.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts embeds to a Discord webhook URL as one JSON message.
 */
public class DiscordWebhook {

    private final String url;
    /**
     * Embeds stay in the list after execute, so a second call posts all of them again.
     */
    private final List<EmbedObject> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void addEmbed(EmbedObject embed) {
        this.embeds.add(embed);
    }

    /**
     * An error status from the webhook is thrown as an IOException.
     */
    public void execute() throws IOException {
        JsonArray array = new JsonArray();
        for (EmbedObject embed : embeds) {
            array.add(embed.toJson());
        }
        JsonObject json = new JsonObject();
        json.add("embeds", array);

        // setDoOutput must be set before getOutputStream is called, otherwise HttpURLConnection
        // refuses to send a body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        // Closing the stream finishes writing the request body before the response is requested.
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream answer = connection.getInputStream()) {
            // The reply body is read to the end and dropped, because only its status matters. The
            // finally block releases the connection even when reading fails.
            answer.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Every setter returns this so that calls can be chained; fields that are never set stay null.
     */
    public static class EmbedObject {
        private String title;
        private String description;
        private String url;
        private Color color;
        private String footerText;
        private String footerIconUrl;

        public EmbedObject setTitle(String title) {
            this.title = title;
            return this;
        }

        public EmbedObject setDescription(String description) {
            this.description = description;
            return this;
        }

        public EmbedObject setUrl(String url) {
            this.url = url;
            return this;
        }

        public EmbedObject setColor(Color color) {
            this.color = color;
            return this;
        }

        public EmbedObject setFooter(String text, String iconUrl) {
            this.footerText = text;
            this.footerIconUrl = iconUrl;
            return this;
        }

        private JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("title", title);
            json.addProperty("description", description);
            json.addProperty("url", url);
            if (color != null) {
                // getRGB packs alpha into the top byte, and the mask keeps only the 24-bit colour.
                // For example, Color.RED gives 0xFFFF0000 and is sent as 0xFF0000, which is
                // 16711680.
                json.addProperty("color", color.getRGB() & 0xFFFFFF);
            }
            // The footer object is added only when its text is set; its icon URL may still be
            // null.
            if (footerText != null) {
                JsonObject footer = new JsonObject();
                footer.addProperty("text", footerText);
                footer.addProperty("icon_url", footerIconUrl);
                json.add("footer", footer);
            }
            return json;
        }
    }
}
