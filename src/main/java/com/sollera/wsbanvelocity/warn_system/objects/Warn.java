/*
 * Holds one warning: its reason, its date as a string and the admin who gave it, each fixed at
 * construction.
 */
package com.sollera.wsbanvelocity.warn_system.objects;

public class Warn
{
    private  String warnReason;
    private  String date;
    private String admin;
    public String getAdmin() {
        return admin;
    }
    public Warn(String warnReason, String date, String admin) {
        this.warnReason = warnReason;
        this.date = date;
        this.admin = admin;
    }

    public String getWarnReason() {
        return warnReason;
    }
    public String getDate() {
        return date;
    }

}
