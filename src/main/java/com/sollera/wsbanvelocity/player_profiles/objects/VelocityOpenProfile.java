/*
 * Pairs a name with a messaging snapshot of a player profile taken when this object is built.
 */
package com.sollera.wsbanvelocity.player_profiles.objects;

public class VelocityOpenProfile {
    private String name;
    private MessageingCompatiblePlayerProfile pp;
    public VelocityOpenProfile(String name, PlayerProfile pp) {
        this.name = name;
        this.pp = new MessageingCompatiblePlayerProfile(pp);
    }
}
