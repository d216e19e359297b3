/*
 * Groups one player's reports under their name and keeps a count beside the list, which addReport
 * raises by one for each report it appends.
 */
package com.sollera.wsbanvelocity.report_system.objects;

import java.util.ArrayList;
import java.util.List;

public class ReportData {
    private String name;
    private int reportCount;
    private List<Report> reports;

    public ReportData(String name) {
        this.name = name;
        this.reportCount = 0;
        this.reports = new ArrayList<>();  // Initialize as an ArrayList to allow adding reports
    }

    // Getters
    public String getName() {
        return name;
    }

    /**
     * Matches the list size only for reports added through addReport; entries put straight into
     * the list from getReports are not counted.
     */
    public int getReportCount() {
        return reportCount;
    }

    public List<Report> getReports() {
        return reports;
    }

    public void addReport(Report report) {
        reports.add(report);
        reportCount ++;
    }
}
