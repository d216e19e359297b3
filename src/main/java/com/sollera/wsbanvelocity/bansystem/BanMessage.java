/*
 * Builds the text shown to a banned player. An instance reads the ban display template from the
 * shared config when it is constructed. The static method fills the $name, $reason, $date and
 * $banner placeholders from the target player and the stored ban record.
 */
package com.sollera.wsbanvelocity.bansystem;

import com.velocitypowered.api.proxy.Player;
import com.sollera.wsbanvelocity.WSbanVelocity;

import hu.mellara.CalculateExpire;
import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;

public class BanMessage {
    YamlDocument config = WSbanVelocity.getConfig();
    public final String banmessage = config.getString(Route.from("ban", "ban_display"));
    public static String ReplacePlaceholder(String template, BannedPlayerObject playerData, Player target){
        template = template.replace("$name", target.getUsername());
        template = template.replace("$reason", playerData.GetReason());
        try {
        // If the expiry calculation throws for any reason, the date placeholder becomes never and
        // the other placeholders are still filled.
        template = template.replace("$date", CalculateExpire.calculateBanExpiry(playerData.GetExpire_Date()));
        }catch (Exception e){
        template = template.replace("$date", "never");
        }
        template = template.replace("$banner", playerData.GetBannerPlayer());
        return template;
    }
}
