package de.galraro.pegasus.api.util.peach;

import de.galraro.pegasus.api.vo.peach.Area;

import java.time.ZonedDateTime;

/**
 * Peach holiday manager relay to not having peach as an explicit dependency.
 */
public  interface PegasusHolidayManager {

    /**
     * Implementations may throw UnsupportedOperationException when PEACH is unavailable.
     */
    Area findArea(String country, String postcode);
    ZonedDateTime nextWorkDay(ZonedDateTime start, double days, Area area, Area targetArea);
    double workingDaysDifference(ZonedDateTime start, ZonedDateTime end, Area origin, Area target);

}
