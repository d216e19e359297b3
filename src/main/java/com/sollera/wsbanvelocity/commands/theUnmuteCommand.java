/*
 * Implements /wsunmute. It removes a player's entry from the mute store by exact name, then
 * optionally posts a webhook and confirms to the sender. The admin name is the sender's username,
 * or terminal for the console or any other non-player source. The webhook message fills $target
 * and $admin and is sent only when webhook.sendwebhookon.unmute is true. Completion lists every
 * key in the mute file, which are exactly the names that can be unmuted.
 */
package com.sollera.wsbanvelocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.sollera.wsbanvelocity.WSbanVelocity;
import com.sollera.wsbanvelocity.discord_webhook.Webhooksenders;
import com.sollera.wsbanvelocity.mute_system.MutedPlayerManager;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

public class theUnmuteCommand implements SimpleCommand {
    @Override
    public void execute(SimpleCommand.Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        YamlDocument config = WSbanVelocity.getConfig();
        String usage = config.getString("simple_messages.messages.usage");
        // This is read up front so it is ready for the else branch.
        String notMuted = config.getString("simple_messages.messages.player_not_muted");

        if (args.length == 0) {
            source.sendMessage(Component.text(usage+": /wsunmute <playername>"));
            return;
        }

        String playerName = args[0];
        // The name must match the stored key exactly. If it does not match, nothing is removed and
        // the not-muted message is sent.
        if (MutedPlayerManager.removeMutedPlayer(playerName)){
            // The mute is already removed at this point. Any exception below is only printed, so
            // the sender gets no confirmation, but the mute stays removed.
            try{
                String unmuter = source instanceof Player ? ((Player) source).getUsername() : "terminal";
                String webhookmessage = config.getString(Route.from("unmute", "messages", "webhook_message"));
                webhookmessage = webhookmessage.replace("$target",playerName);
                webhookmessage = webhookmessage.replace("$admin", unmuter);

                if(config.getBoolean("webhook.sendwebhookon.unmute")) {
                    // The webhook is posted before the admin confirmation, so a failure in the
                    // webhook also suppresses the confirmation.
                    Webhooksenders.sendWebhook(webhookmessage, "");
                }
                String unmutesucces = config.getString(Route.from("unmute", "messages", "message_to_admin"));
                unmutesucces = unmutesucces.replace("$target", playerName);
                source.sendMessage(Component.text(unmutesucces));
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            source.sendMessage(Component.text(notMuted));
        }
    }
    @Override
    public List<String> suggest(@NotNull SimpleCommand.Invocation invocation) {
        String[] args = invocation.arguments();
        if (args.length == 1) {
            // The mute file is read from disk on every completion request.
            return new ArrayList<>(MutedPlayerManager.readMutedPlayersFromFile().keySet());
        }

        return List.of();
    }
    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("wsbans.wsunmute");
    }
}
