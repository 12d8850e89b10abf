/*
 * Adapts the peach library's HolidayManager singleton to the PegasusHolidayManager interface.
 * Pegasus Area values are unwrapped to peach areas through peachArea before each calculation, and
 * the area found by findArea is wrapped back into a PeachArea. The checked
 * HolidayCalculationException from peach is logged and rethrown as an unchecked
 * IllegalStateException, keeping the interface free of peach types.
 */
package de.galraro.pegasus.api.util.peach;

import de.galraro.pegasus.api.vo.peach.PeachArea;
import de.hsc.peach.bo.HolidayManager;
import de.hsc.peach.vo.area.Area;
import de.hsc.peach.vo.ex.HolidayCalculationException;

import java.time.ZonedDateTime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeachHolidayManager implements PegasusHolidayManager {

    private static final Logger LOG = LogManager.getLogger(PeachHolidayManager.class);

    /**
     * Returns null both for a null area and for any Area that is not a PeachArea (the latter is
     * also logged), so a foreign implementation reaches peach as if no area had been given.
     */
    private Area peachArea(de.galraro.pegasus.api.vo.peach.Area area) {
        if (area == null) {
            return null;
        }
        if (area instanceof PeachArea pa) {
            return pa.getPeachArea();
        }
        LOG.error("Invalid area");
        return null;
    }

    @Override
    public de.galraro.pegasus.api.vo.peach.Area findArea(String country, String postcode) {
        // Whatever peach returns is wrapped without a check, so a lookup that finds nothing still
        // yields a PeachArea object.
        Area peachArea = HolidayManager.getInstance().findArea(country,postcode);
        return new PeachArea(peachArea);
    }

    @Override
    public ZonedDateTime nextWorkDay(ZonedDateTime start, double days, de.galraro.pegasus.api.vo.peach.Area originArea, de.galraro.pegasus.api.vo.peach.Area targetArea) {
        try {
            // Peach takes the two areas before the dates, the reverse of this interface's
            // parameter order.
            return HolidayManager.getInstance().nextWorkDay(peachArea(originArea), peachArea(targetArea), start, days);
        } catch (HolidayCalculationException e) {
            LOG.error("Unable to calculate next work day", e);
            throw new IllegalStateException("Unable to calculate next work day", e);
        }
    }

    @Override
    public double workingDaysDifference(ZonedDateTime start, ZonedDateTime end, de.galraro.pegasus.api.vo.peach.Area origin, de.galraro.pegasus.api.vo.peach.Area target) {
        try {
            // Peach's fifth argument is not exposed by this interface and is always passed as
            // null.
            return HolidayManager.getInstance().workingDaysDifference(peachArea(origin), peachArea(target), start, end, null);
        } catch (HolidayCalculationException e) {
            LOG.error("Unable to calculate working days difference", e);
            throw new IllegalStateException("Unable to calculate working days difference", e);
        }
    }
}
