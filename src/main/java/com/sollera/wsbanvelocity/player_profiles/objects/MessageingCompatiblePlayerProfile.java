/*
 * Flattens a PlayerProfile into a read-only snapshot whose join date is already a string. It
 * copies each counter and the danger score once, at construction, so later changes to the source
 * profile do not show up here.
 */
package com.sollera.wsbanvelocity.player_profiles.objects;

import java.util.UUID;

import lombok.Getter;

@Getter
public class MessageingCompatiblePlayerProfile {
    private String Name;
    private UUID uuid;
    private String join_date;
    private Integer num_of_punishments = 0;
    private Integer num_of_bans = 0;
    private Integer num_of_mutes = 0;
    private Integer num_of_reports = 0;
    private Integer num_of_warns = 0;
    private Integer num_of_kicks = 0;
    private Float danger = 0.0f; // can this player do danger D:
    public MessageingCompatiblePlayerProfile(PlayerProfile pp) {
        this.Name = pp.Name();
        this.uuid = pp.uuid();
        // Requires a non-null join date; the Date is kept only in its toString form.
        this.join_date = pp.join_date().toString();
        this.num_of_punishments = pp.num_of_punishments();
        this.num_of_bans = pp.num_of_bans();
        this.num_of_mutes = pp.num_of_mutes();
        this.num_of_reports = pp.num_of_reports();
        this.num_of_warns = pp.num_of_warns();
        this.num_of_kicks = pp.num_of_kicks();
        this.danger = pp.danger();
    }
}
