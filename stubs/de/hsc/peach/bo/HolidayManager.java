// Stand-in for the PEACH holiday library, which no registry serves: only what PeachHolidayManager calls.
// It knows the fixed-date holidays January 1, December 25 and December 26 for every country.
package de.hsc.peach.bo;

import de.hsc.peach.vo.area.Area;
import de.hsc.peach.vo.ex.HolidayCalculationException;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZonedDateTime;
import java.util.Set;

/**
 * Finds holiday areas and counts working days: Monday to Friday, without the public holidays of
 * the origin area and, when one is given, of the target area.
 */
public class HolidayManager {
    private static final HolidayManager INSTANCE = new HolidayManager();
    private static final Set<MonthDay> FIXED_HOLIDAYS = Set.of(MonthDay.of(1, 1), MonthDay.of(12, 25), MonthDay.of(12, 26));

    public static HolidayManager getInstance() {
        return INSTANCE;
    }

    /**
     * The area of the given country and postcode; null for a blank country.
     */
    public Area findArea(String country, String postcode) {
        if (country == null || country.isBlank()) {
            return null;
        }
        return new Area(country, postcode);
    }

    /**
     * The moment the given number of working days after start, at the same time of day; a
     * fractional number rounds up to whole working days.
     */
    public ZonedDateTime nextWorkDay(Area origin, Area target, ZonedDateTime start, double days) throws HolidayCalculationException {
        checkOrigin(origin);
        ZonedDateTime day = start;
        for (long left = (long) Math.ceil(days); left > 0; ) {
            day = day.plusDays(1);
            if (isWorkingDay(day.toLocalDate())) {
                left--;
            }
        }
        return day;
    }

    /**
     * The number of working days after start up to and including end; negative when end is
     * before start. The last argument is not used.
     */
    public double workingDaysDifference(Area origin, Area target, ZonedDateTime start, ZonedDateTime end, Object unused) throws HolidayCalculationException {
        checkOrigin(origin);
        LocalDate from = start.toLocalDate();
        LocalDate to = end.withZoneSameInstant(start.getZone()).toLocalDate();
        int sign = 1;
        if (to.isBefore(from)) {
            LocalDate swap = from;
            from = to;
            to = swap;
            sign = -1;
        }
        long count = from.plusDays(1).datesUntil(to.plusDays(1)).filter(this::isWorkingDay).count();
        return sign * count;
    }

    private void checkOrigin(Area origin) throws HolidayCalculationException {
        if (origin == null) {
            throw new HolidayCalculationException("No origin area given");
        }
    }

    /**
     * Every country has the same holidays here, so the origin and target areas share them.
     */
    private boolean isWorkingDay(LocalDate day) {
        if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return false;
        }
        return !FIXED_HOLIDAYS.contains(MonthDay.from(day));
    }
}
