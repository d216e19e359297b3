/*
 * Handles the warn add subcommand: it checks that the sender is a player and that a target name
 * plus at least one reason word were given, records the warn through WarnManager, optionally posts
 * a webhook, then messages the sender and the target. All message text comes from the shared YAML
 * config, with $-placeholders replaced by names and the reason. The target must be online, because
 * the proxy lookup is the only check before recording and the target is messaged at the end.
 */
package com.sollera.wsbanvelocity.commands.subcommands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.sollera.wsbanvelocity.WSbanVelocity;
import com.sollera.wsbanvelocity.discord_webhook.Webhooksenders;
import com.sollera.wsbanvelocity.warn_system.managers.WarnManager;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.kyori.adventure.text.Component;

public class WarnAdd {
    private ProxyServer proxy;

    public WarnAdd(ProxyServer proxy) {
        this.proxy = proxy;
    }

    /**
     * args[0] is the subcommand word itself, so args[1] is the target name and everything after it
     * is the reason.
     */
    public boolean exec(CommandSource sender, String[] args) {
        YamlDocument config = WSbanVelocity.getConfig();

        String usage = config.getString("simple_messages.messages.usage");

            if (!(sender instanceof Player p)) {
                sender.sendMessage(Component.text(config.getString("simple_messages.messages.only_players_allowed")));
                return true;
            }


            // For example "add Steve" has length 2 and gets the usage line, while "add Steve spam
            // chat" has length 4 and goes on.
            if (args.length < 3) {
                sender.sendMessage(Component.text(usage + ": /warn add <player> <reason>"));
                return true;
            }

            final String warnedPlayer = args[1];
            // Joins every word after the name with single spaces, so the arguments "spam" and
            // "chat" become the reason "spam chat".
            String reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            WarnManager warnManager = new WarnManager(proxy);
            Player target = proxy.getPlayer(warnedPlayer).orElse(null);
            // Checked before addwarn, so an offline or unknown name records nothing and only the
            // sender is told.
            if (target == null) {
                p.sendMessage(Component.text(config.getString("simple_messages.messages.player_not_exist")));
                return false;
            }
            warnManager.addwarn(warnedPlayer, reason, date, p);

            // Any exception in this block, such as a missing message route or a failed send, is
            // dropped so the warn still reports success.
            try {
                String webhookmessage = config.getString(Route.from("warn", "messages", "webhook_message"));
                webhookmessage = webhookmessage.replace("$target", warnedPlayer);
                webhookmessage = webhookmessage.replace("$warnerplayer", p.getUsername());
                webhookmessage = webhookmessage.replace("$reason", reason);

                if(config.getBoolean("webhook.sendwebhookon.warn")) Webhooksenders.sendWebhook(webhookmessage, "");
            }catch(Exception ignored){}

            String successfull = config.getString(Route.from("warn", "messages", "warn_successful"));

            sender.sendMessage(Component.text(successfull));

            String to_target = config.getString(Route.from("warn", "messages", "message_to_target"));
            to_target = to_target.replace("$admin", p.getUsername());
            to_target = to_target.replace("$reason",reason);

            target.sendMessage(Component.text(to_target));
        return false;
    }

}
