/*
 * Implements /getreport, which lists the stored reports for one player name. It asks ReportManager
 * for that name's reports. Using the config templates under listreport.messages, it sends either a
 * no-reports line, or a header followed by one line per report. Placeholders are filled by plain
 * string replacement. Tab completion offers the name of each report record.
 */
package com.sollera.wsbanvelocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.sollera.wsbanvelocity.WSbanVelocity;
import com.sollera.wsbanvelocity.report_system.managers.ReportManager;
import com.sollera.wsbanvelocity.report_system.objects.Report;
import com.sollera.wsbanvelocity.report_system.objects.ReportData;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

public class getReports implements SimpleCommand {


    @Override
    public void execute(SimpleCommand.Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        YamlDocument config = WSbanVelocity.getConfig();
        String usage = config.getString("simple_messages.messages.usage");

        if (args.length == 0) {
            source.sendMessage(Component.text(usage+": /getreport <playername>"));
            return;
        }

        // Only the first argument is used; any further words are ignored.
        String playerName = args[0];

        ReportManager reportManager = new ReportManager();
        // The result is used without a null check, so getPlayerReports has to return a list,
        // possibly empty.
        List<Report> reports = reportManager.getPlayerReports(playerName);

        if(reports.isEmpty()){
            String noreports = config.getString(Route.from("listreport", "messages", "no_reports"));
            noreports = noreports.replace("$target", playerName);
            source.sendMessage(Component.text(noreports));
        }else{
            String reportsForPlayer = config.getString(Route.from("listreport", "messages", "reports_for_player"));
            reportsForPlayer = reportsForPlayer.replace("$target", playerName);
            source.sendMessage(Component.text(reportsForPlayer));
            for(Report report: reports) {
                // The template is read again for each report, so every line starts from the
                // unfilled template. For example, two reports give a header plus two filled lines.
                String reportLine = config.getString(Route.from("listreport", "messages", "reports"));
                // String.replace throws a NullPointerException if a report field is null, which
                // would stop the listing partway.
                reportLine = reportLine.replace("$reportreason", report.getReportReason());
                reportLine = reportLine.replace("$reportdate", report.getDate());
                reportLine = reportLine.replace("$reporter", report.getReporter());
                source.sendMessage(Component.text(reportLine));
            }
        }
    }

    @Override
    public List<String> suggest(@NotNull SimpleCommand.Invocation invocation) {
        String[] args = invocation.arguments();
        if (args.length == 1) {
            ArrayList<String> arr = new ArrayList<>();
            ReportManager reportManager = new ReportManager();
             // One suggestion is added per ReportData entry, so a name that appears in several
             // entries is suggested several times.
             for(ReportData playername: reportManager.loadReports()){
                 arr.add(playername.getName());
             }
            return arr;
        }

        return List.of();
    }
    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("wsbans.getreport");
    }
}
