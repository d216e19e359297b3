/*
 * Proxy plugin entry point. The constructor loads config.yml and web.yml into static documents
 * that HtmlThingies also reads, then registers the plugin message channels. On proxy start it
 * registers the commands and, if enabled, starts a Spark web server. Connect, chat and
 * plugin-message events then enforce or record bans, mutes, reports and kicks. Ban and mute state
 * is reread from file through BannedPlayerManager and MutedPlayerManager on each event, rather
 * than kept in memory here.
 */
package com.sollera.wsbanvelocity;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.sollera.wsbanvelocity.bansystem.BanMessage;
import com.sollera.wsbanvelocity.bansystem.BannedPlayerManager;
import com.sollera.wsbanvelocity.bansystem.BannedPlayerObject;
import com.sollera.wsbanvelocity.commands.WarnCommand;
import com.sollera.wsbanvelocity.commands.getPlayerProfile;
import com.sollera.wsbanvelocity.commands.getReports;
import com.sollera.wsbanvelocity.commands.theUnmuteCommand;
import com.sollera.wsbanvelocity.commands.unBanCommand;
import com.sollera.wsbanvelocity.mute_system.MutedPlayer;
import com.sollera.wsbanvelocity.mute_system.MutedPlayerManager;
import com.sollera.wsbanvelocity.player_profiles.managers.PlayerPManager;
import com.sollera.wsbanvelocity.player_profiles.objects.PlayerProfile;
import com.sollera.wsbanvelocity.report_system.managers.ReportManager;
import com.sollera.wsbanvelocity.report_system.objects.ReportData;

import hu.mellara.CalculateExpire;
import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;
import dev.dejvokep.boostedyaml.settings.dumper.DumperSettings;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;
import dev.dejvokep.boostedyaml.settings.loader.LoaderSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import spark.Spark;

@Plugin(id = "wsbansvelocity", name = "wsBansVelocity", version = "1.1.1", authors = {"ExampleDev"})
public class WSbanVelocity {

    // Set from website.website in the constructor and unboxed by the if in onInitialize to decide
    // whether the web server starts.
    private static Boolean web;
    public final ProxyServer proxyServer;
    @Getter
    private static YamlDocument config;
    @Getter
    public static YamlDocument webconfig;
    @Inject
    public WSbanVelocity(ProxyServer proxyServer, Logger logger, @DataDirectory Path dataDirectory) {
        this.proxyServer = proxyServer;
        try {
            // The bundled /config.yml is the default source; auto-update is off at load, so
            // update() merges in the bundled defaults explicitly and save() writes the result back
            // to disk.
            config = YamlDocument.create(new File(dataDirectory.toFile(), "config.yml"),
                    getClass().getResourceAsStream("/config.yml"),
                    GeneralSettings.DEFAULT,
                    LoaderSettings.builder().setAutoUpdate(false).build(),
                    DumperSettings.DEFAULT
            );
            WSbanVelocity.config.update();
            WSbanVelocity.config.save();

            webconfig = YamlDocument.create(new File(dataDirectory.toFile(), "web.yml"),
                    getClass().getResourceAsStream("/web.yml"),
                    GeneralSettings.DEFAULT,
                    LoaderSettings.builder().setAutoUpdate(false).build(),
                    DumperSettings.DEFAULT
            );
            webconfig.update();
            webconfig.save();

            logger.info("Config loaded");
        }catch (IOException e){
            logger.warning("Config can't load");
            logger.warning("Shutting down");
            Optional<PluginContainer> plugin = proxyServer.getPluginManager().getPlugin("wsbansvelocity");
            plugin.ifPresent(pluginContainer -> pluginContainer.getExecutorService().shutdown());
        }
        web = config.getBoolean("website.website");
        try{

            // Channels are registered so the proxy delivers messages on them; onPluginMessage
            // tells them apart by comparing these same id strings.
            MinecraftChannelIdentifier banChannel = MinecraftChannelIdentifier.from("wsban:velocityban");
            proxyServer.getChannelRegistrar().register(banChannel);
            MinecraftChannelIdentifier muteChannel = MinecraftChannelIdentifier.from("wsban:velocitymute");
            proxyServer.getChannelRegistrar().register(muteChannel);
            MinecraftChannelIdentifier unbanChannel = MinecraftChannelIdentifier.from("wsban:velocityunban");
            proxyServer.getChannelRegistrar().register(unbanChannel);
            MinecraftChannelIdentifier unmuteChannel = MinecraftChannelIdentifier.from("wsban:velocityunmute");
            proxyServer.getChannelRegistrar().register(unmuteChannel);
            MinecraftChannelIdentifier reportChannel = MinecraftChannelIdentifier.from("wsban:velocityreport");
            proxyServer.getChannelRegistrar().register(reportChannel);
            MinecraftChannelIdentifier kickChannel = MinecraftChannelIdentifier.from("wsban:kick");
            proxyServer.getChannelRegistrar().register(kickChannel);
            // create with namespace and name yields the id wsban:getprofile.
            MinecraftChannelIdentifier profileChannel = MinecraftChannelIdentifier.create("wsban", "getprofile");
            proxyServer.getChannelRegistrar().register(profileChannel);
        }catch (Exception exception){
            throw new RuntimeException(exception);
        }
    }




    @Subscribe
    public void onInitialize(ProxyInitializeEvent event){

        CommandManager commandManager = proxyServer.getCommandManager();

        // Each command is registered under two names, with a separate handler instance for each
        // name.
        commandManager.register("wsunban", new unBanCommand());
        commandManager.register("wsunmute", new theUnmuteCommand());
        commandManager.register("getreport", new getReports());
        commandManager.register("unban", new unBanCommand());
        commandManager.register("unmute", new theUnmuteCommand());
        commandManager.register("wsgetreport", new getReports());
        commandManager.register("warn", new WarnCommand(proxyServer));
        commandManager.register("getprofile", new getPlayerProfile(proxyServer));

        // One instance serves all routes, so its style text is fixed from this point on.
        HtmlThingies html = new HtmlThingies();

        if(web){
            // Spark needs the port set before the first route is defined, because defining a route
            // starts the embedded server.
            int port = config.getInt("website.port");
            Spark.port(port);

            // Define routes using lambda expressions
            Spark.get("/", (req, res) -> html.HomeThing());

            // Each request rebuilds the page from the current files, so new bans show without a
            // restart.
            Spark.get("/bans", (req, res) -> html.Bans());

            Spark.get("/reports", (req, res) -> html.Reportok());

            Spark.get("/mutes", (req, res) -> html.Mutes());
            System.out.println("WebServer has ben started");
        }

        ComponentLogger.logger().info("---------------------------------------------------------");
        ComponentLogger.logger().info("--------------------The best Plugin----------------------");
        ComponentLogger.logger().info("--------------------The wsBans plugin---------------------");
        ComponentLogger.logger().info("-----------------------is started------------------------");
        ComponentLogger.logger().info("---------------------------------------------------------");
    }



    @Subscribe
    public void onPlayerJoin(ServerPreConnectEvent e){

        // A profile is created the first time a UUID is seen, before any ban check, so banned
        // players get one too.
        PlayerPManager ppm = new PlayerPManager();

        if (ppm.getProfile(e.getPlayer().getUniqueId()) == null) {
            PlayerProfile playerProfile = new PlayerProfile(e.getPlayer());
            ppm.addProfile(playerProfile);
        }

        String banmessage = new BanMessage().banmessage;

        Map<String, BannedPlayerObject> loadedBannedPlayers = BannedPlayerManager.readBannedPlayersFromFile();

        // Any exception during the checks is caught and ignored, and the connection then goes
        // ahead.
        try {

            String playerName = e.getPlayer().getUsername();
            String playerIp = e.getPlayer().getRemoteAddress().getAddress().getHostAddress();

            UUID uuid = e.getPlayer().getUniqueId();


            // The ban map is keyed by username. A null expiry means permanent; otherwise the ban
            // is active while the expiry is after now. For example, an expiry one hour ahead gives
            // compareTo > 0 and a disconnect. An expired name ban falls through to the IP and UUID
            // checks.
            if (loadedBannedPlayers.containsKey(playerName)) {
                BannedPlayerObject playerData = loadedBannedPlayers.get(playerName);

                boolean ipBan = playerData.getIp_ban();
                Date expireDate = playerData.GetExpire_Date();
                if (expireDate == null || expireDate.compareTo(new Date()) > 0) {
                    // Ban is still active
                    e.getPlayer().disconnect(Component.text(BanMessage.ReplacePlaceholder(banmessage, playerData,e.getPlayer())));
                    return;
                }
            }

            BannedPlayerObject bannedByIp = BannedPlayerManager.getBannedPlayerByIp(playerIp);

            // The IP check only applies when the matching record has its IP-ban flag set; the
            // record is then looked up again, and that second result is used.
            if (bannedByIp != null && bannedByIp.getIp_ban() && playerIp != null) {
                BannedPlayerObject ipBannedPlayer = BannedPlayerManager.getBannedPlayerByIp(playerIp);
                if (ipBannedPlayer != null) {
                    Date ipExpireDate = ipBannedPlayer.GetExpire_Date();
                    if (ipExpireDate == null || ipExpireDate.compareTo(new Date()) > 0) {
                        // IP ban is still active
                        e.getPlayer().disconnect(Component.text(BanMessage.ReplacePlaceholder(banmessage, ipBannedPlayer,e.getPlayer())));
                        return;
                    }
                }
            }

            // The UUID check does not depend on the IP-ban flag.
            if (uuid != null) {
                BannedPlayerObject uuidBannedPlayer = BannedPlayerManager.getBannedPlayerByUUID(uuid);
                if (uuidBannedPlayer != null) {
                    Date uuidExpireDate = uuidBannedPlayer.GetExpire_Date();
                    if (uuidExpireDate == null || uuidExpireDate.compareTo(new Date()) > 0) {
                        // UUID ban is still active
                        e.getPlayer().disconnect(Component.text(BanMessage.ReplacePlaceholder(banmessage, uuidBannedPlayer,e.getPlayer())));
                        return;
                    }
                }
            }


            // Reached only when no active ban matched by name, IP or UUID, so any expired entry
            // stored under this username is deleted here.
            BannedPlayerManager.removeBannedPlayer(e.getPlayer().getUsername());

        }catch (Exception ignored){}

    }

    @Subscribe
    public void onMessageEvent(PlayerChatEvent e){

        // The mute map is keyed by username and reread from file on every chat message.
        Map<String, MutedPlayer> loadedMutedPlayers = MutedPlayerManager.readMutedPlayersFromFile();
        try{
            // A player with no entry makes get return null; the NullPointerException this causes
            // is swallowed below, and the chat goes through.
            Date expiredate = loadedMutedPlayers.get(e.getPlayer().getUsername()).GetExpire_Date();
            // Using >= 0 keeps the mute active up to and including the exact expiry instant, while
            // the ban checks use > 0.
            if(expiredate.compareTo(new Date()) >= 0 ){
                e.setResult(PlayerChatEvent.ChatResult.denied());
                // The text comes from mute.messages.muted_message, with $expiredate replaced by
                // the remaining time that CalculateExpire produces.
                String mutedMessage = config.getString(Route.from("mute","messages","muted_message"));
                mutedMessage = mutedMessage.replace("$expiredate",CalculateExpire.calculateBanExpiry(expiredate));
                e.getPlayer().sendMessage(Component.text(mutedMessage));
            }else{
                // An expired mute is removed on the player's first chat after it expires.
                MutedPlayerManager.removeMutedPlayer(e.getPlayer().getUsername());
            }
        }catch (Exception ignored){}

    }

    @Subscribe
    public void onPluginMessage(PluginMessageEvent event) {
        // Messages whose source is not a backend server connection, such as those sent by a
        // player's client, are ignored.
        if (!(event.getSource() instanceof ServerConnection)) {
            return; // Only process plugin messages from servers
        }

        PlayerPManager ppm = new PlayerPManager();

        // The payload is one readUTF string (a 2-byte length followed by modified UTF-8) holding a
        // JSON BannedPlayerObject. Its dates must use the pattern given to GsonBuilder, or parsing
        // fails.
        if (event.getIdentifier().getId().equals("wsban:velocityban")) {
            ByteArrayDataInput input = ByteStreams.newDataInput(event.getData());
            String jsonData = input.readUTF();

            BanMessage banMessage = new BanMessage();

            Gson gson = new GsonBuilder().setDateFormat("MMM d, yyyy, h:mm:ss a").create();

            BannedPlayerObject bpo = gson.fromJson(jsonData, BannedPlayerObject.class);

            Optional<Player> playerOptional = proxyServer.getPlayer(bpo.getUuid());
            PlayerProfile profile = ppm.getProfile(bpo.getUuid());

            // The map key is the online username, else the stored profile name, else the UUID
            // string when the player has never been seen.
            BannedPlayerManager.addBannedPlayer(playerOptional.map(Player::getUsername).orElse(profile != null ? profile.Name() : bpo.getUuid().toString()), bpo);

            // Only a player online on this proxy is disconnected; the ban record is stored either
            // way.
            playerOptional.ifPresent(player -> player.disconnect(Component.text(BanMessage.ReplacePlaceholder(banMessage.banmessage, bpo,player))));

            // The profile's ban counter is raised whether or not the player is online.
            ppm.incrementBans(bpo.getUuid());

        }else if (event.getIdentifier().getId().equals("wsban:velocitymute")) {

            ByteArrayDataInput input = ByteStreams.newDataInput(event.getData());

            String jsonData = input.readUTF();

            Gson gson = new GsonBuilder().setDateFormat("MMM d, yyyy, h:mm:ss a").create();

            MutedPlayer mp = gson.fromJson(jsonData, MutedPlayer.class);

            Optional<Player> playerOptional = proxyServer.getPlayer(mp.getUuid());
            PlayerProfile profile = ppm.getProfile(mp.getUuid());

            // Mutes are keyed the same way as bans; the muted player gets no notice here, only
            // when they next chat.
            MutedPlayerManager.addMutedPlayer(playerOptional.map(Player::getUsername).orElse(profile != null ? profile.Name() : mp.getUuid().toString()),mp);

            ppm.incrementMutes(mp.getUuid());

        }else if (event.getIdentifier().getId().equals("wsban:velocityunban")){

            ByteArrayDataInput input = ByteStreams.newDataInput(event.getData());

            // The payload is just the username, the map key, whose entry is removed.
            BannedPlayerManager.removeBannedPlayer(input.readUTF());

        }else if (event.getIdentifier().getId().equals("wsban:velocityunmute")){

            ByteArrayDataInput input = ByteStreams.newDataInput(event.getData());

            MutedPlayerManager.removeMutedPlayer(input.readUTF());

        }else if (event.getIdentifier().getId().equals("wsban:velocityreport")){
            ByteArrayDataInput input = ByteStreams.newDataInput(event.getData());

            String jsonData = input.readUTF();

            ReportManager rm = new ReportManager();

            Gson gson = new GsonBuilder().setDateFormat("MMM d, yyyy, h:mm:ss a").create();

            ReportData report = gson.fromJson(jsonData, ReportData.class);

            // The report is stored first; the reported player's counter is raised only if findUuid
            // resolves the name.
            rm.addReport(report);

            ppm.findUuid(proxyServer, report.getName()).ifPresent(ppm::incrementReports);

        }else if (event.getIdentifier().getId().equals("wsban:kick")) {

            ByteArrayDataInput input = ByteStreams.newDataInput(event.getData());

            // The payload is a plain player name, not JSON, despite the variable's name.
            String jsonData = input.readUTF();

            // Only the kick counter is updated here; the kick itself is not done by this handler.
            ppm.findUuid(proxyServer, jsonData).ifPresent(ppm::incrementKicks);

        }
    }

}
