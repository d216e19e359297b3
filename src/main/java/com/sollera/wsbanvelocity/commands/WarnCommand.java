/*
 * Implements the /warn proxy command by dispatching on its first argument. add goes to WarnAdd and
 * get goes to WarnsGet, each built fresh with the proxy and given the sender and the full argument
 * array, including the subcommand word. Only add and get are dispatched; any other first word gets
 * no reply. Tab completion offers the two subcommand words first, then the names of online
 * players. Access needs the wsbans.warn permission.
 */
package com.sollera.wsbanvelocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.sollera.wsbanvelocity.WSbanVelocity;
import com.sollera.wsbanvelocity.commands.subcommands.WarnsGet;
import com.sollera.wsbanvelocity.commands.subcommands.WarnAdd;

import dev.dejvokep.boostedyaml.YamlDocument;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

public class WarnCommand implements SimpleCommand {

    private ProxyServer proxy;
    public WarnCommand(ProxyServer proxy) {
        this.proxy = proxy;
    }
    @Override
    public void execute(SimpleCommand.Invocation invocation) {
        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();
        YamlDocument config = WSbanVelocity.getConfig();
        String usage = config.getString("simple_messages.messages.usage");
        if (args.length == 0) {
            sender.sendMessage(Component.text(usage+": /warn <add/clear/get> <player> <expiredate> <reason>"));
            return;
        }
        // The match is case-sensitive, so Add or GET is not dispatched.
        if(args[0].equals("add")){
            new WarnAdd(proxy).exec(sender, args);
        }else if(args[0].equals("get")){
            new WarnsGet(proxy).exec(sender, args);
        }
    }
    @Override
    public List<String> suggest(@NotNull SimpleCommand.Invocation invocation) {
        String[] args = invocation.arguments();
        // With zero or one argument typed, both subcommands are returned and are not filtered by
        // the partial word.
        if (args.length <= 1) {
            ArrayList<String> arr = new ArrayList<>();
            arr.add("add");
            arr.add("get");
            return arr;
        }else if (args[0].equals("add")) {
            ArrayList<String> arr = new ArrayList<>();
            for (Player p:
                    proxy.getAllPlayers()) {
                arr.add(p.getUsername());
            }
            return arr;
        }else if (args[0].equals("get")){
            ArrayList<String> arr = new ArrayList<>();
            for (Player p:
                    proxy.getAllPlayers()) {
                arr.add(p.getUsername());
            }
            return arr;
        }
        // For any other first word there are no suggestions.
        return List.of();
    }
    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("wsbans.warn");
    }
}
