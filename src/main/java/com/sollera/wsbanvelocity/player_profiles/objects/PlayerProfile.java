/*
 * Tracks one proxy player's name, UUID, join time and punishment counters, and keeps a derived
 * punishment total and danger score in step with them. Each incraseX method bumps one counter,
 * then recomputes the total and then the danger score, in that order because the score reads the
 * fresh total. The setters return this so they can be chained, but they assign values directly and
 * never recompute the derived fields.
 */
package com.sollera.wsbanvelocity.player_profiles.objects;

import com.velocitypowered.api.proxy.Player;

import java.util.Date;
import java.util.UUID;

public class PlayerProfile {
    private String Name;
    private UUID uuid;
    private Date join_date;
    private Integer num_of_punishments = 0;
    private Integer num_of_bans = 0;
    private Integer num_of_mutes = 0;
    private Integer num_of_reports = 0;
    private Integer num_of_warns = 0;
    private Integer num_of_kicks = 0;
    private Float danger = 0.0f; // can this player do danger D:
    public PlayerProfile(Player p) {
        this.Name = p.getUsername();
        this.uuid = p.getUniqueId();
        // The join date is the moment this profile object is created, not anything read from the
        // player.
        this.join_date = new Date();
    }
    public PlayerProfile setName(String name) {
        Name = name;
        return this;
    }

    public PlayerProfile setUuid(UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    public PlayerProfile setJoin_date(Date join_date) {
        this.join_date = join_date;
        return this;
    }

    public PlayerProfile setNum_of_punishments(Integer num_of_punishments) {
        this.num_of_punishments = num_of_punishments;
        return this;
    }

    public PlayerProfile setNum_of_bans(Integer num_of_bans) {
        this.num_of_bans = num_of_bans;
        return this;
    }

    public PlayerProfile setNum_of_mutes(Integer num_of_mutes) {
        this.num_of_mutes = num_of_mutes;
        return this;
    }

    public PlayerProfile setNum_of_reports(Integer num_of_reports) {
        this.num_of_reports = num_of_reports;
        return this;
    }

    public PlayerProfile setNum_of_warns(Integer num_of_warns) {
        this.num_of_warns = num_of_warns;
        return this;
    }

    public PlayerProfile setDanger(Float danger) {
        this.danger = danger;
        return this;
    }

    public String Name() {
        return Name;
    }

    public UUID uuid() {
        return uuid;
    }

    public Date join_date() {
        return join_date;
    }

    public Integer num_of_punishments() {
        return num_of_punishments;
    }
    public Integer num_of_kicks() {
        return num_of_kicks;
    }

    public Integer num_of_bans() {
        return num_of_bans;
    }

    public Integer num_of_mutes() {
        return num_of_mutes;
    }

    public Integer num_of_reports() {
        return num_of_reports;
    }

    public Integer num_of_warns() {
        return num_of_warns;
    }

    public Float danger() {
        return danger;
    }
    public void incraseBans() {
        this.num_of_bans++;
        updatePunishment();
        updateDanger();
    }
    public void incraseKicks() {
        this.num_of_kicks++;
        updatePunishment();
        updateDanger();
    }
    public void incraseMutes() {
        this.num_of_mutes++;
        updatePunishment();
        updateDanger();
    }
    public void incraseReports() {
        this.num_of_reports++;
        updatePunishment();
        updateDanger();
    }
    public void incraseWarns() {
        this.num_of_warns++;
        updatePunishment();
        updateDanger();
    }
    /**
     * Weights are total 0.5, bans 2, mutes 1, reports 0.01, warns 0.5 and kicks 0.7, so a ban
     * counts both on its own and through the total. For example, a first ban gives total 1 and
     * bans 1, so 0.5 + 2 = 2.5, while a single report gives just 0.01.
     */
    private void updateDanger() {
        this.danger = (float) (num_of_punishments*0.5 + num_of_bans*2 + num_of_mutes + num_of_reports*0.01 + num_of_warns*0.5 + num_of_kicks*0.7);
    }
    private void updatePunishment() {
        // Reports are left out of the total, so incraseReports changes only the report count and
        // the danger score.
        this.num_of_punishments = num_of_bans + num_of_mutes + num_of_warns + num_of_kicks;
    }
}
