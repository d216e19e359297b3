/*
 * Implements /wsunban. It deletes the named entry from the ban file through removeBannedPlayer,
 * which rewrites the file only when the key existed. It then posts a webhook naming the target and
 * the admin when webhook.sendwebhookon.unban is true, and confirms to the sender. The admin is the
 * sender's username, or terminal for the console or any other non-player source. Completion offers
 * the keys of the ban file.
 */
package com.sollera.wsbanvelocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.sollera.wsbanvelocity.WSbanVelocity;
import com.sollera.wsbanvelocity.bansystem.BannedPlayerManager;
import com.sollera.wsbanvelocity.discord_webhook.Webhooksenders;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

public class unBanCommand implements SimpleCommand {
    @Override
    public void execute(SimpleCommand.Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        YamlDocument config = WSbanVelocity.getConfig();
        String usage = config.getString("simple_messages.messages.usage");
        String notBanned = config.getString("simple_messages.messages.player_not_banned");

        if (args.length == 0) {
            source.sendMessage(Component.text(usage+": /wsunban <playername>"));
            return;
        }

        String playerName = args[0];
        // A false result means no entry had that exact key. The file is left untouched and the
        // sender gets the not-banned message.
        if (BannedPlayerManager.removeBannedPlayer(playerName)){
            try{
                String unbanner = source instanceof Player ? ((Player) source).getUsername() : "terminal";
                String webhookmessage = config.getString(Route.from("unban", "messages", "webhook_message"));
                webhookmessage = webhookmessage.replace("$target",playerName);
                webhookmessage = webhookmessage.replace("$admin", unbanner);

                if(config.getBoolean("webhook.sendwebhookon.unban")) {
                    // The webhook is posted before the admin confirmation, so an exception while
                    // posting also skips the confirmation.
                    Webhooksenders.sendWebhook(webhookmessage, "");
                }
                String unbansucces = config.getString(Route.from("unban", "messages", "message_to_admin"));
                unbansucces = unbansucces.replace("$target", playerName);
                source.sendMessage(Component.text(unbansucces));
            }catch(Exception e){
                // The entry is already removed at this point, yet the sender is shown the
                // not-banned message.
                source.sendMessage(Component.text(notBanned));
            }
        }else{
            source.sendMessage(Component.text(notBanned));
        }
    }
    @Override
    public List<String> suggest(@NotNull SimpleCommand.Invocation invocation) {
        String[] args = invocation.arguments();
        if (args.length == 1) {
            // The keys of the ban file are exactly the names that removeBannedPlayer can match.
            return new ArrayList<>(BannedPlayerManager.readBannedPlayersFromFile().keySet());
        }

        return List.of();
    }
    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("wsbans.wsunban");
    }
}
