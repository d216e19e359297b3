/*
 * Exercises the plug-in end to end through ConsoleProxy. Text lines such as join, chat, send, tab
 * and as are fed to handle, and whatever the proxy prints is captured and compared. One plug-in is
 * loaded before all tests, with a fresh config that points the web panel at a free port. Before
 * each test the JSON data files are deleted, so bans, mutes, reports, warns and profiles never
 * carry over between tests. Helpers seed bans, read profiles and fetch panel pages over HTTP.
 */
package com.sollera.wsbanvelocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.sollera.wsbanvelocity.bansystem.BanMessage;
import com.sollera.wsbanvelocity.bansystem.BannedPlayerManager;
import com.sollera.wsbanvelocity.bansystem.BannedPlayerObject;
import com.sollera.wsbanvelocity.mute_system.MutedPlayer;
import com.sollera.wsbanvelocity.mute_system.MutedPlayerManager;
import com.sollera.wsbanvelocity.player_profiles.managers.PlayerPManager;
import com.sollera.wsbanvelocity.player_profiles.objects.PlayerProfile;
import com.sollera.wsbanvelocity.report_system.managers.ReportManager;
import com.sollera.wsbanvelocity.report_system.objects.Report;
import com.sollera.wsbanvelocity.report_system.objects.ReportData;
import com.sollera.wsbanvelocity.warn_system.managers.WarnManager;
import com.sun.net.httpserver.HttpServer;

import hu.mellara.CalculateExpire;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import standin.ConsoleProxy;

/**
 * Drives the plug-in as the stand-in proxy loads it: one plug-in for the whole run, since its config
 * is held statically and Spark is one server per JVM. Runs in target/test-run.
 */
class WSbanVelocityTest {

    /**
     * Receives everything the proxy prints; run resets it before each batch, so a result holds
     * only that batch's output.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static final Path dataFolder = Path.of("plugins", "wsbansvelocity");
    /**
     * A name-based UUID of the offline-mode form; tests expect the profile and the stored bans of
     * the joined Steve to carry it.
     */
    static final UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
    /**
     * Formats expire_date inside the JSON plugin messages the tests send; the US locale keeps
     * month names and AM/PM independent of the machine.
     */
    static final SimpleDateFormat wire = new SimpleDateFormat("MMM d, yyyy, h:mm:ss a", Locale.US);
    static ConsoleProxy proxy;
    static int port;

    @BeforeAll
    static void load() throws Exception {
        // Removing both files makes load copy them again, which
        // loadCopiesConfigAndRegistersChannels checks.
        Files.deleteIfExists(dataFolder.resolve("config.yml"));
        Files.deleteIfExists(dataFolder.resolve("web.yml"));
        Files.createDirectories(dataFolder);
        // Port 0 lets the system pick a free port. The socket is closed at once so the panel can
        // bind that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Only the panel's settings: loading fills in the rest from the bundled config.yml.
        Files.writeString(dataFolder.resolve("config.yml"), "website:\n  website: true\n  port: " + port + "\n");
        // The config file has to be written before load, because the panel's port comes from it.
        // UTF-8 here matches how run decodes printed.
        proxy = new ConsoleProxy(new PrintStream(printed, true, StandardCharsets.UTF_8));
        proxy.load();
    }

    @BeforeEach
    void clear() throws Exception {
        // These data files live in the working directory, not in dataFolder, and each test starts
        // with none of them.
        for (String file : List.of("wsbanned_players.json", "muted_players.json", "reports.json", "warns.json", "wsplayer_profiles.json")) {
            Files.deleteIfExists(Path.of(file));
        }
        printed.reset();
    }

    /**
     * Feeds each line to the proxy in order and returns the whole batch's output as one UTF-8
     * string. For example, run("wsunban") returns the usage line the console received.
     */
    static String run(String... lines) {
        printed.reset();
        for (String line : lines) {
            proxy.handle(line);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    static Date fromNow(long seconds) {
        // Negative seconds give a past date, so fromNow(-60) is one minute ago, which the tests
        // use for expired bans and mutes. The multiplication is done in long.
        return new Date(System.currentTimeMillis() + seconds * 1000);
    }

    /**
     * Always records reason Griefing and banner Mod. A null expire means a ban without end, and
     * ipBan makes the stored address refuse other names too.
     */
    static void ban(String key, UUID uuid, Date expire, String ip, boolean ipBan) {
        BannedPlayerManager.addBannedPlayer(key, new BannedPlayerObject(uuid, "Griefing", expire, "Mod", ip, ipBan));
    }

    static PlayerProfile profile(String name) {
        return new PlayerPManager().getProfile(name);
    }

    /**
     * Plain GET to the panel on the loopback address; only the body is returned and the status is
     * not checked.
     */
    static String get(String page) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + page)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void loadCopiesConfigAndRegistersChannels() throws Exception {
        String config = Files.readString(dataFolder.resolve("config.yml"));
        // ban_display comes from the bundled defaults while the port is the one written in load,
        // so loading merges the files rather than overwriting.
        assertTrue(config.contains("ban_display") && config.contains("port: " + port), config);
        assertTrue(Files.readString(dataFolder.resolve("web.yml")).contains("$bans"));
        // Exactly these seven channels; an extra or a missing registration fails the equality.
        assertEquals(Set.of("wsban:velocityban", "wsban:velocitymute", "wsban:velocityunban", "wsban:velocityunmute",
                "wsban:velocityreport", "wsban:kick", "wsban:getprofile"), proxy.channels);
    }

    @Test
    void startRegistersCommandsAndServesThePanel() throws Exception {
        assertEquals(Set.of("wsunban", "wsunmute", "getreport", "unban", "unmute", "wsgetreport", "warn", "getprofile"),
                proxy.commands.keySet());
        // The root page answering with a link to /bans shows the web server started on the chosen
        // port.
        assertTrue(get("/").contains("href=\"/bans\""));
    }

    @Test
    void joinRefusesBannedNameAndCreatesProfile() {
        // A random UUID makes the refusal rest on the name alone. The extra 30 seconds keep the
        // remaining time above 3h while the test runs, so the message still reads 3h.
        ban("Steve", UUID.randomUUID(), fromNow(3 * 3600 + 30), null, false);
        String out = run("join Steve 127.0.0.5");
        assertTrue(out.contains("Steve disconnected: You are banned, Steve. Reason: Griefing. Time left: 3h. Banned by: Mod"), out);
        // The refused player is not left online, yet a profile with the name-based UUID is still
        // created.
        assertTrue(proxy.getPlayer("Steve").isEmpty());
        assertEquals(steve, profile("Steve").uuid());
    }

    @Test
    void chatOfMutedPlayerIsDeniedUntilTheMuteEnds() {
        run("join Steve 127.0.0.5");
        // 90 seconds shows as 1m, because remainders below a minute are not printed.
        MutedPlayerManager.addMutedPlayer("Steve", new MutedPlayer("Spam", new Date(), fromNow(90), steve, "Mod"));
        assertEquals("Steve <- You are muted for 1m.\nchat of Steve denied\n", run("chat Steve hi"));
        // Replacing the mute with one that ended a minute ago lets the chat pass and removes the
        // stored mute.
        MutedPlayerManager.addMutedPlayer("Steve", new MutedPlayer("Spam", new Date(), fromNow(-60), steve, "Mod"));
        assertEquals("<Steve> hi\n", run("chat Steve hi"));
        assertTrue(MutedPlayerManager.readMutedPlayersFromFile().isEmpty());
    }

    @Test
    void banMessageStoresBanDisconnectsAndCounts() throws Exception {
        String ban = " wsban:velocityban {\"uuid\":\"" + steve + "\",\"Reason\":\"Griefing\",\"expire_date\":\""
                + wire.format(fromNow(2 * 86400 + 30)) + "\",\"banner_player\":\"Mod\",\"ip_address\":\"127.0.0.5\",\"ip_ban\":false}";
        // A directory in place of the ban file makes the write fail. The failure is printed as an
        // onPluginMessage error rather than thrown out of run.
        Files.createDirectory(Path.of("wsbanned_players.json"));
        String out = run("join Steve 127.0.0.5", "send Steve" + ban);
        assertTrue(out.endsWith("error in onPluginMessage: java.lang.RuntimeException: java.nio.file.FileSystemException: "
                + "wsbanned_players.json: Is a directory\n"), out);
        Files.delete(Path.of("wsbanned_players.json"));
        // Two days plus 30 seconds, so the remaining time still reads 2d when the message is
        // built.
        out = run("send Steve" + ban);
        assertTrue(out.contains("Steve disconnected: You are banned, Steve. Reason: Griefing. Time left: 2d. Banned by: Mod"), out);
        assertEquals(steve, BannedPlayerManager.readBannedPlayersFromFile().get("Steve").getUuid());
        assertEquals(1, profile("Steve").num_of_bans());
        // Steve is offline now: the ban is stored under the name of his profile.
        BannedPlayerManager.removeBannedPlayer("Steve");
        // Only Alex's join is printed. The ban follows the UUID in the message, not the connection
        // that sent it.
        assertEquals("Alex joined the server\n", run("join Alex 127.0.0.6", "send Alex" + ban));
        assertEquals(steve, BannedPlayerManager.readBannedPlayersFromFile().get("Steve").getUuid());
        // The profile counter keeps rising across stored bans and reaches 2 after the second
        // message.
        assertEquals(2, profile("Steve").num_of_bans());
    }

    @Test
    void muteMessageStoresMuteAndCounts() throws Exception {
        String mute = " wsban:velocitymute {\"Reason\":\"Spam\",\"expire_date\":\""
                + wire.format(fromNow(600)) + "\",\"uuid\":\"" + steve + "\",\"admin\":\"Mod\"}";
        Files.createDirectory(Path.of("muted_players.json"));
        assertTrue(run("join Steve 127.0.0.5", "send Steve" + mute).endsWith("muted_players.json: Is a directory\n"));
        Files.delete(Path.of("muted_players.json"));
        run("send Steve" + mute);
        assertEquals("Mod", MutedPlayerManager.readMutedPlayersFromFile().get("Steve").getAdmin());
        assertEquals(1, profile("Steve").num_of_mutes());
        MutedPlayerManager.removeMutedPlayer("Steve");
        // Steve leaves first because a mute, unlike a ban, keeps him connected; the second mute is
        // then sent over Alex's connection.
        assertEquals("Alex joined the server\n", run("leave Steve", "join Alex 127.0.0.6", "send Alex" + mute));
        assertEquals("Mod", MutedPlayerManager.readMutedPlayersFromFile().get("Steve").getAdmin());
        assertEquals(2, profile("Steve").num_of_mutes());
    }

    @Test
    void unbanAndUnmuteMessagesRemoveThem() {
        ban("Steve", steve, null, null, false);
        MutedPlayerManager.addMutedPlayer("Steve", new MutedPlayer("Spam", new Date(), fromNow(600), steve, "Mod"));
        // Both messages carry only the plain name after the channel id and go through another
        // online player's connection.
        run("join Alex 127.0.0.6", "send Alex wsban:velocityunban Steve", "send Alex wsban:velocityunmute Steve");
        assertTrue(BannedPlayerManager.readBannedPlayersFromFile().isEmpty());
        assertTrue(MutedPlayerManager.readMutedPlayersFromFile().isEmpty());
    }

    @Test
    void reportMessageStoresReportAndCounts() {
        // The report arrives as JSON with a name, a count and a reports array; it becomes readable
        // through ReportManager and raises the profile's report count.
        run("join Steve 127.0.0.5", "send Steve wsban:velocityreport {\"name\":\"Steve\",\"reportCount\":1,"
                + "\"reports\":[{\"reportReason\":\"Cheating\",\"date\":\"2026-12-17\",\"reporter\":\"Alex\"}]}");
        assertEquals("Cheating", new ReportManager().getPlayerReports("Steve").get(0).getReportReason());
        assertEquals(1, profile("Steve").num_of_reports());
    }

    @Test
    void kickMessageCounts() {
        run("join Steve 127.0.0.5", "send Steve wsban:kick Steve");
        assertEquals(1, profile("Steve").num_of_kicks());
    }

    @Test
    void unbanCommand() {
        ban("Steve", steve, null, null, false);
        // Tab completion after the alias offers the names of the stored bans.
        assertEquals("suggestions: [Steve]\n", run("tab wsunban "));
        assertEquals("console <- Steve is unbanned.\n", run("wsunban Steve"));
        assertTrue(BannedPlayerManager.readBannedPlayersFromFile().isEmpty());
        // unban is a second alias of the same command and now answers that no ban is stored.
        assertEquals("console <- This player is not banned.\n", run("unban Steve"));
        assertEquals("console <- Usage: /wsunban <playername>\n", run("wsunban"));
    }

    @Test
    void unmuteCommand() {
        MutedPlayerManager.addMutedPlayer("Steve", new MutedPlayer("Spam", new Date(), fromNow(600), steve, "Mod"));
        assertEquals("suggestions: [Steve]\n", run("tab wsunmute "));
        assertEquals("console <- Steve is unmuted.\n", run("wsunmute Steve"));
        assertTrue(MutedPlayerManager.readMutedPlayersFromFile().isEmpty());
        assertEquals("console <- This player is not muted.\n", run("unmute Steve"));
        assertEquals("console <- Usage: /wsunmute <playername>\n", run("wsunmute"));
    }

    @Test
    void getReportCommand() {
        ReportData data = new ReportData("Steve");
        data.addReport(new Report("Cheating", "2026-12-17", "Alex"));
        data.addReport(new Report("Spam", "2026-12-18", "Bob"));
        new ReportManager().addReport(data);
        // Reports are listed in the order they were added, one line each.
        assertEquals("console <- Reports of Steve:\nconsole <- - Cheating (2026-12-17) by Alex\n"
                + "console <- - Spam (2026-12-18) by Bob\n", run("getreport Steve"));
        assertEquals("console <- Alex has no reports.\n", run("wsgetreport Alex"));
    }

    @Test
    void warnAddCommand() throws Exception {
        // The third word of a join line grants that permission; Steve joins without it.
        run("join Steve 127.0.0.5", "join Alex 127.0.0.6 wsbans.warn");
        assertEquals("suggestions: [add, get]\n", run("tab as Alex warn"));
        // An empty warns file counts as no warns, so the first add succeeds.
        Files.writeString(Path.of("warns.json"), "");
        // Both the admin and the warned player are told, the admin first.
        assertEquals("Alex <- The warn is added.\nSteve <- You were warned by Alex: Be nice\n", run("as Alex warn add Steve Be nice"));
        assertEquals("Alex", new WarnManager(proxy).getPlayerwarns("Steve").get(0).getAdmin());
        assertEquals(1, profile("Steve").num_of_warns());
        // Without "as", a line runs as the console, which this command refuses.
        assertEquals("console <- Only players can use this command.\n", run("warn add Steve x"));
        assertEquals("Alex <- This player does not exist.\n", run("as Alex warn add Nobody x"));
        // An unreadable warns file fails the command and is not overwritten.
        Files.writeString(Path.of("warns.json"), "[{");
        // Unlike plugin messages, a failing command throws out of run.
        assertThrows(RuntimeException.class, () -> run("as Alex warn add Steve x"));
        assertEquals("[{", Files.readString(Path.of("warns.json")));
    }

    @Test
    void warnGetCommand() {
        run("join Steve 127.0.0.5", "join Alex 127.0.0.6 wsbans.warn", "as Alex warn add Steve Be nice");
        // The listed date is the day of the warn, formatted here as yyyy-MM-dd to match.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Output of WarnsGet's non-empty branch: the prefix and header, then one line per warn.
        assertEquals("Alex <- [WsBan] Warns of Steve:\nAlex <- - Be nice (" + today + ") by Alex\n", run("as Alex warn get Steve"));
        assertEquals("Alex <- [WsBan] Alex has no warns.\n", run("as Alex warn get Alex"));
    }

    @Test
    void getProfileCommand() {
        run("join Steve 127.0.0.5", "join Alex 127.0.0.6 wsbans.getprofile");
        String out = run("as Alex getprofile Steve");
        // The sent JSON starts after the 17 characters of "wsban:getprofile " and ends at the
        // closing brace of its last line, so indexOf of "\n}\n" plus 2 keeps that brace.
        String sent = out.substring(out.indexOf("wsban:getprofile ") + 17, out.indexOf("\n}\n") + 2);
        // name carries the requesting player, while pp holds the target's profile.
        assertEquals("Alex", JsonParser.parseString(sent).getAsJsonObject().get("name").getAsString());
        assertEquals(steve.toString(), JsonParser.parseString(sent).getAsJsonObject().getAsJsonObject("pp").get("uuid").getAsString());
        assertEquals("Alex <- This player does not exist.\n", run("as Alex getprofile Nobody"));
    }

    @Test
    void webPanelShowsDataWithoutAddresses() throws Exception {
        ban("Steve", steve, null, "127.0.0.5", false);
        MutedPlayerManager.addMutedPlayer("Alex", new MutedPlayer("Spam", new Date(), fromNow(600), UUID.randomUUID(), "Mod"));
        ReportData data = new ReportData("Bob");
        data.addReport(new Report("Cheating", "2026-12-17", "Alex"));
        new ReportManager().addReport(data);
        String bans = get("/bans");
        // The bans page shows the reason but neither the stored address nor the UUID.
        assertTrue(bans.contains("Griefing") && !bans.contains("127.0.0.5") && !bans.contains(steve.toString()), bans);
        assertTrue(get("/reports").contains("Cheating"));
        assertTrue(get("/mutes").contains("Spam"));
    }

    @Test
    void unbanPostsWebhook() throws Exception {
        List<String> posted = new ArrayList<>();
        // Port 0 picks a free port. The handler records each request body and answers 204 with no
        // body.
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        listener.start();
        // The config is shared by the whole run, so the finally block turns the webhook off again
        // even if the command fails.
        WSbanVelocity.getConfig().set("webhook.webhook", true);
        WSbanVelocity.getConfig().set("webhook.webhook_link", "http://127.0.0.1:" + listener.getAddress().getPort() + "/hook");
        try {
            ban("Steve", steve, null, null, false);
            assertEquals("console <- Steve is unbanned.\n", run("wsunban Steve"));
        } finally {
            WSbanVelocity.getConfig().set("webhook.webhook", false);
            listener.stop(0);
        }
        // The post is expected by the time run returns, and the embed text names the console as
        // terminal.
        assertEquals(1, posted.size());
        assertEquals("terminal unbanned Steve.", JsonParser.parseString(posted.get(0)).getAsJsonObject()
                .getAsJsonArray("embeds").get(0).getAsJsonObject().get("description").getAsString());
    }

    @Nested
    class JoinRules {
        @Test
        void ipBanUnderAnotherNameRefuses() {
            // The ban is keyed under another name but flagged as an IP ban, so a join from that
            // address is refused.
            ban("Alt", UUID.randomUUID(), null, "127.0.0.9", true);
            assertTrue(run("join Steve 127.0.0.9").startsWith("Steve disconnected: You are banned, Steve."));
        }

        @Test
        void uuidBanUnderAnotherNameRefuses() {
            // A ban stored under an old name still refuses a join whose UUID matches.
            ban("OldName", steve, null, null, false);
            assertTrue(run("join Steve 127.0.0.5").startsWith("Steve disconnected:"));
        }

        @Test
        void expiredBanLetsInAndIsRemoved() {
            // A ban that ended a minute ago does not refuse the join, and it is deleted from the
            // store during the join.
            ban("Steve", steve, fromNow(-60), null, false);
            assertEquals("Steve joined the server\n", run("join Steve 127.0.0.5"));
            assertTrue(BannedPlayerManager.readBannedPlayersFromFile().isEmpty());
        }
    }

    @Nested
    class Rules {
        @Test
        void expiryCountsRemaindersAndLeavesOutZeroUnits() {
            // Fourteen months plus 30 seconds reads as one year and two months, each unit after a
            // leading space; units that come to zero are left out.
            Date fourteenMonths = Date.from(ZonedDateTime.now().plusMonths(14).plusSeconds(30).toInstant());
            assertEquals(" 1y 2mo", CalculateExpire.calculateBanExpiry(fourteenMonths));
            // Thirty seconds gives an empty string, since no counted unit reaches one.
            assertEquals("", CalculateExpire.calculateBanExpiry(fromNow(30)));
        }

        @Test
        void banWithoutExpiryReadsNever() {
            run("join Steve 127.0.0.5");
            BannedPlayerObject ban = new BannedPlayerObject(steve, "Griefing", null, "Mod", null, false);
            // With no expiry, the $date placeholder becomes never.
            assertEquals("Time left:never.", BanMessage.ReplacePlaceholder("Time left:$date.", ban, proxy.getPlayer("Steve").get()));
        }

        @Test
        void dangerCountsPunishments() {
            run("join Steve 127.0.0.5");
            PlayerProfile profile = new PlayerProfile(proxy.getPlayer("Steve").get());
            profile.incraseBans();
            profile.incraseWarns();
            profile.incraseWarns();
            // One ban and two warns make three punishments.
            assertEquals(3, profile.num_of_punishments());
            assertEquals(4.5f, profile.danger());
        }

        @Test
        void reportForKnownNameAddsOnlyItsLastReport() {
            ReportData first = new ReportData("Steve");
            first.addReport(new Report("Cheating", "2026-12-17", "Alex"));
            new ReportManager().addReport(first);
            // The lower-case name still matches the stored Steve. Only the last report of the
            // incoming data is appended, so Old is dropped.
            ReportData more = new ReportData("steve");
            more.addReport(new Report("Old", "2026-12-01", "Bob"));
            more.addReport(new Report("Spam", "2026-12-18", "Bob"));
            new ReportManager().addReport(more);
            List<Report> reports = new ReportManager().getPlayerReports("Steve");
            assertEquals(List.of("Cheating", "Spam"), reports.stream().map(Report::getReportReason).toList());
        }

        @Test
        void commandRefusesPlayerWithoutPermission() {
            ban("Steve", steve, null, null, false);
            run("join Bob 127.0.0.7");
            // The refusal comes from the permission check made before execute, so the ban stays
            // stored.
            assertEquals("Bob has no permission for /wsunban\n", run("as Bob wsunban Steve"));
            assertFalse(BannedPlayerManager.readBannedPlayersFromFile().isEmpty());
        }
    }
}
