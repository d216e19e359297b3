/*
 * Turns a ban expiry date into a remaining-time string by splitting the gap from now into years,
 * months, days, hours and minutes, each followed by a unit suffix read from the plugin config.
 */
package hu.mellara;

import com.sollera.wsbanvelocity.WSbanVelocity;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class CalculateExpire {
    public static String calculateBanExpiry(Date banExpiryDate) {
        Date currentDate = new Date();

        LocalDateTime currentTime = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        LocalDateTime banExpiry = banExpiryDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();

        // Each smaller unit is counted from now plus the larger units already taken, so remainders
        // cascade: now Jan 1 10:00, expiry Mar 3 12:30 gives 0, 2, 2, 2, 30; leftover seconds are
        // dropped.
        long years = ChronoUnit.YEARS.between(currentTime, banExpiry);
        long months = ChronoUnit.MONTHS.between(currentTime.plusYears(years), banExpiry);
        long days = ChronoUnit.DAYS.between(currentTime.plusYears(years).plusMonths(months), banExpiry);
        long hours = ChronoUnit.HOURS.between(currentTime.plusYears(years).plusMonths(months).plusDays(days), banExpiry);
        long minutes = ChronoUnit.MINUTES.between(currentTime.plusYears(years).plusMonths(months).plusDays(days).plusHours(hours), banExpiry);

        // Every non-empty part begins with a space, and under one minute left yields an empty
        // string.
        return formatUnit(years, "year") +
                formatUnit(months, "month") +
                formatUnit(days, "day") +
                formatUnit(hours, "hour") +
                formatUnit(minutes, "minute");
    }
    // Appends the configured unit suffix; zero amounts are left out entirely
    private static String formatUnit(Long time, String unit){
        YamlDocument config = WSbanVelocity.getConfig();
        // Suffix is read from simple_messages.time.<unit> and attached directly after the number.
        String mertek = config.getString(Route.from("simple_messages","time",unit));
        if(time == 0){
            return "";
        }
        return " "+time+mertek;

    }
}
