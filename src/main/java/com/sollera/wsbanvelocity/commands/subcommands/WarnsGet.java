/*
 * Answers the get form of the warn command: a player holding wsbans.warn who names a target gets a
 * header and then one line per stored warn, or a single no-warns line. Warns come from a
 * WarnManager built on the proxy. Texts come from the YAML config, with $target, $warnreason,
 * $warndate and $admin filled in.
 */
package com.sollera.wsbanvelocity.commands.subcommands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.sollera.wsbanvelocity.WSbanVelocity;
import com.sollera.wsbanvelocity.warn_system.managers.WarnManager;
import com.sollera.wsbanvelocity.warn_system.objects.Warn;

import dev.dejvokep.boostedyaml.YamlDocument;

import java.util.List;

import net.kyori.adventure.text.Component;

public class WarnsGet {
    private ProxyServer proxy;

    public WarnsGet(ProxyServer proxy) {
        this.proxy = proxy;
    }
    /**
     * Holds whatever WSbanVelocity.getConfig returned when the class was initialised; the listwarn
     * texts are read from it, while the other texts come from the config fetched on each call.
     */
    static YamlDocument cmsg = WSbanVelocity.getConfig();
    /**
     * args[0] is the subcommand word and args[1] the target, so "warn get Steve" arrives as
     * ["get", "Steve"].
     */
    public boolean exec(CommandSource sender, String[] args) {
        if (sender.hasPermission("wsbans.warn")) {

            YamlDocument config = WSbanVelocity.getConfig();
            String usage = config.getString("simple_messages.messages.usage");
            String prefix = config.getString("simple_messages.prefix");
            if (!(sender instanceof Player p)) {

                sender.sendMessage(Component.text(config.getString("simple_messages.messages.only_players_allowed")));
                return true;
            }

            if (args.length < 2) {

                sender.sendMessage(Component.text(usage + ": /warn get <player>"));
                return true;
            }

            final String warnedPlayer = args[1];
            if (warnedPlayer == null || warnedPlayer.isEmpty()) {
                sender.sendMessage(Component.text(config.getString("simple_messages.messages.player_not_exist")));
                return true;
            }

            WarnManager warnManager = new WarnManager(proxy);

            // A null list is answered with the usage line; otherwise the list is fetched a second
            // time on the next line.
            if (warnManager.getPlayerwarns(warnedPlayer)  == null ) {
                sender.sendMessage(Component.text(usage + ": /warn get <player>"));
                return true;
            }

            List<Warn> warns = warnManager.getPlayerwarns(warnedPlayer);

            // With the test's bundled messages, an empty list for Alex yields "[WsBan] Alex has no
            // warns.".
            if (warns.isEmpty()) {
                String message = prefix + cmsg.getString("listwarn.messages.no_warns");
                message = message.replace("$target", warnedPlayer);
                sender.sendMessage(Component.text(message));
                return true;
            } else {

                String message = prefix + cmsg.getString("listwarn.messages.warns_for_player");
                message = message.replace("$target", warnedPlayer);
                sender.sendMessage(Component.text(message));

                for (Warn warn : warns) {
                    // Each warn fills the template's three placeholders, giving lines like "- Be
                    // nice (yyyy-MM-dd) by Alex" in the tests.
                    String warnLine = cmsg.getString("listwarn.messages.warns");
                    warnLine = warnLine.replace("$warnreason", warn.getWarnReason());
                    warnLine = warnLine.replace("$warndate", warn.getDate());
                    warnLine = warnLine.replace("$admin", warn.getAdmin());
                    sender.sendMessage(Component.text(warnLine));

                }
            }

        }
        // Reached after a full listing and when the permission is missing; every earlier exit
        // returns true.
        return false;
    }
}
