/*
 * Fallback PegasusHolidayManager that HolidayManagerLoader hands out when the peach library cannot
 * be loaded; each operation throws UnsupportedOperationException, so callers fail at once instead
 * of getting made-up working-day results.
 */
package de.galraro.pegasus.api.util.peach;

import de.galraro.pegasus.api.vo.peach.Area;

import java.time.ZonedDateTime;

public class DummyHolidayManager implements PegasusHolidayManager {

    /**
     * Throws regardless of the arguments, including null ones.
     */
    @Override
    public Area findArea(String country, String postcode) {
        throw new UnsupportedOperationException("Function unavailable. PEACH not installed");
    }

    @Override
    public ZonedDateTime nextWorkDay(ZonedDateTime start, double days, Area area, Area targetArea) {
        throw new UnsupportedOperationException("Function unavailable. PEACH not installed");
    }

    @Override
    public double workingDaysDifference(ZonedDateTime start, ZonedDateTime end, Area origin, Area target) {
        throw new UnsupportedOperationException("Function unavailable. PEACH not installed");
    }

}
