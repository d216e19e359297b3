/*
 * Keeps every player's reports in memory and mirrors them to reports.json in the working
 * directory. The file is loaded once when the manager is built, and all of it is rewritten after
 * each added report. Players are matched by name ignoring case, and the first matching entry wins.
 */
package com.sollera.wsbanvelocity.report_system.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sollera.wsbanvelocity.report_system.objects.Report;
import com.sollera.wsbanvelocity.report_system.objects.ReportData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportManager {
    private final File reportFile = new File("reports.json");
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Runs during field initialization, so the file and Gson fields above must stay declared first
     * or loadReports would see them as null.
     */
    private final List<ReportData> reports = loadReports();
    public List<Report> getPlayerReports(String playerName) {
        for (ReportData data : reports) {
            if (data.getName().equalsIgnoreCase(playerName)) {
                // Returns the stored list itself, so changes made through it alter the held data;
                // an unknown name gets an immutable empty list.
                return data.getReports();
            }
        }
        return Collections.emptyList();
    }
    public List<ReportData> loadReports() {
        if (!reportFile.exists()) {
            return new ArrayList<>();
        }
        try (FileReader reader = new FileReader(reportFile)) {
            Type listType = new TypeToken<List<ReportData>>() {}.getType();
            List<ReportData> loaded = gson.fromJson(reader, listType);
            // Gson yields null for an empty file, which becomes an empty list; any read or parse
            // error is printed and also gives an empty list.
            return loaded != null ? loaded : new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
    public void saveReports() {
        try (FileWriter writer = new FileWriter(reportFile)) {
            gson.toJson(reports, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void addReport(ReportData newReportData) {
        // Check if the player already exists in the reports list
        for (ReportData data : reports) {
            if (data.getName().equalsIgnoreCase(newReportData.getName())) {
                // Only the last report of the incoming data is merged, so that data must hold at
                // least one report; for example, data with reports [a, b] adds just b.
                data.addReport(newReportData.getReports().get(newReportData.getReports().size() - 1)); // Add the new report to the existing player
                saveReports();  // Save the updated reports to the file
                return;
            }
        }
        reports.add(newReportData);  // If no existing player, add new player data
        saveReports();  // Save the updated reports list to the file
    }
}
