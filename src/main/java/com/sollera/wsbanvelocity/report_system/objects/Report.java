/*
 * Holds one report: its reason, its date as a string and who filed it, all fixed at construction
 * and read back through getters.
 */
package com.sollera.wsbanvelocity.report_system.objects;

public class Report
{
    private  String reportReason;
    private  String date;
    private String reporter;
    public String getReporter() {
        return reporter;
    }
    public Report(String reportReason, String date, String reporter) {
        this.reportReason = reportReason;
        this.date = date;
        this.reporter = reporter;
    }

    public String getReportReason() {
        return reportReason;
    }
    public String getDate() {
        return date;
    }

}
