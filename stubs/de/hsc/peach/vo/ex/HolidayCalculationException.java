// Stand-in for the PEACH holiday library, which no registry serves: only what PeachHolidayManager calls.
package de.hsc.peach.vo.ex;

/**
 * Thrown when working days cannot be calculated.
 */
public class HolidayCalculationException extends Exception {

    public HolidayCalculationException(String message) {
        super(message);
    }
}
