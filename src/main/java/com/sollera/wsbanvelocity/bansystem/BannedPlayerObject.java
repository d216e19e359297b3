/*
 * Holds one ban record, which Gson writes and reads through its fields, so the field names are the
 * JSON keys. The record has getters only, and expire_date may be null.
 */
package com.sollera.wsbanvelocity.bansystem;

import java.util.Date;
import java.util.UUID;

import javax.annotation.Nullable;

public class BannedPlayerObject {
    private UUID uuid;
    private String Reason;
    private Date bandate;
    private @Nullable Date expire_date;
    private String banner_player;
    private String ip_address;
    private Boolean ip_ban;

    public Boolean getIp_ban() {
        return ip_ban;
    }

    public String getIp_address() {
        return ip_address;
    }

    public BannedPlayerObject(UUID uuid, String reason, Date expire_date, String banner_player, String ip_address, Boolean ip_ban) {
        this.uuid = uuid;
        this.Reason = reason;
        // This runs only when a ban is created in code. Gson fills the fields directly when
        // reading, so a record read back keeps its stored ban date.
        this.bandate = new Date();
        this.expire_date = expire_date;
        this.banner_player = banner_player;
        this.ip_address = ip_address;
        this.ip_ban = ip_ban;
    }
    public String GetReason(){
        return this.Reason;
    }
    public String GetBannerPlayer(){
        return this.banner_player;
    }

    public Date GetBanDate() {
        return bandate;
    }
    public Date GetExpire_Date() {
        return expire_date;
    }
    public UUID getUuid() {
        return uuid;
    }
}
