/*
 * Posts a single blue Discord embed carrying the given description to the webhook link read from
 * the config, but only when the webhook.webhook switch is on; otherwise it returns false without
 * sending anything. A successful post returns true.
 */
package com.sollera.wsbanvelocity.discord_webhook;

import com.sollera.wsbanvelocity.WSbanVelocity;
import com.sollera.wsbanvelocity.discord_webhook.manager.DiscordWebhook;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;

import java.awt.Color;
import java.io.IOException;

public class Webhooksenders {


    public static Boolean sendWebhook(String description, String extra) {
        YamlDocument config = WSbanVelocity.getConfig();
        DiscordWebhook webhook = null;

        if(config.getBoolean(Route.from("webhook", "webhook"))){
            webhook = new DiscordWebhook(config.getString(Route.from("webhook", "webhook_link")));
            webhook.addEmbed(new DiscordWebhook.EmbedObject()
                    .setColor(Color.BLUE)
                    .setDescription(description)
                    .setTitle("WsBan")
                    .setUrl("https://chat.example/invite")
                    .setFooter("Example Development", "https://icons.example/favicon.png")
                    .setUrl("https://site.example/")
            );
        }else {
            return false;
        }

        // Only reached when the switch is on, so webhook is non-null here; an IOException from the
        // post is rethrown unchecked to the caller.
        try {
            webhook.execute();
            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }
}
