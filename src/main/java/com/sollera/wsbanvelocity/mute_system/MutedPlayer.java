/*
 * Holds one mute record: the reason, when it was applied, when it expires, the muted player's UUID
 * and the admin name. Fields are set once in the constructor and only read afterward, and Gson in
 * MutedPlayerManager fills them from JSON by field name, so renaming a field changes the stored
 * format.
 */
package com.sollera.wsbanvelocity.mute_system;

import java.util.Date;
import java.util.UUID;

import lombok.Getter;

public class MutedPlayer {

    private String Reason;
    private Date mutedate;
    private Date expire_date;
    private UUID uuid;
    @Getter
    private String admin;


    public String GetReason(){
        return Reason;
    }
    public Date GetMuteDate(){
        return mutedate;
    }
    public Date GetExpire_Date(){
        return expire_date;
    }
    public UUID getUuid(){
        return uuid;
    }
    public MutedPlayer(String reason, Date mutedate, Date expire_date, UUID uuid, String admin){
        this.admin = admin;
        this.Reason = reason;
        this.uuid = uuid;
        this.mutedate = mutedate;
        this.expire_date = expire_date;
    }
}
