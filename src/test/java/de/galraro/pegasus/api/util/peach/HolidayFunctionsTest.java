/*
 * Drives the holiday functions from scripts with an area built by FindHolidayArea, then checks the
 * fallback when the evaluator is loaded through the class loader from WithoutPeach. at builds
 * Berlin date-time script text, and zoned runs a script and asks for a ZonedDateTime, so expected
 * and actual values go through the same parsing. A missing area must raise an error wherever the
 * function needs it.
 */
package de.galraro.pegasus.api.util.peach;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.galraro.pegasus.api.vo.peach.Area;
import de.galraro.pegasus.api.vo.peach.PeachArea;
import de.galraro.pegasus.evaluator.bo.PegasusEvaluator;

import java.lang.reflect.InvocationTargetException;
import java.time.ZonedDateTime;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Holiday functions from scripts, on the PEACH stand-in, and the fallback without PEACH.
 */
class HolidayFunctionsTest {

    /**
     * Script text for the area, pasted into larger scripts, so each use runs FindHolidayArea
     * again.
     */
    private static final String AREA = "FindHolidayArea('DE', '10115')";
    private final PegasusEvaluator evaluator = PegasusEvaluator.getInstance();

    /**
     * Builds script text, not a value; the date-time is parsed in Berlin time when the script
     * runs.
     */
    private static String at(String dateTime) {
        return "TemporalFormat('yyyy-MM-dd HH:mm', '" + dateTime + "', 'Europe/Berlin')";
    }

    private ZonedDateTime zoned(String script) throws Exception {
        return evaluator.parse(script, Map.of(), ZonedDateTime.class);
    }

    @Test
    void findsAnArea() throws Exception {
        Area area = evaluator.parse(AREA, Map.of(), Area.class);
        assertInstanceOf(PeachArea.class, area);
        assertEquals("DE-10115", area.toString());
        // An empty country must not make the script fail; what it returns is not checked.
        assertDoesNotThrow(() -> evaluator.parse("FindHolidayArea('', '10115')"));
    }

    @Test
    void nextWorkDaySkipsWeekendsAndHolidays() throws Exception {
        // From a Friday, the next work day skips the weekend to Monday and keeps the time of day.
        assertEquals(zoned(at("2026-12-07 09:15")), zoned("NextWorkDay(" + at("2026-12-04 09:15") + ", " + AREA + ")"));
        // Two work days from a Wednesday: Thursday counts as one, the Friday and the weekend are
        // skipped, so the result is the following Monday.
        assertEquals(zoned(at("2026-12-28 09:15")), zoned("NextWorkDay(" + at("2026-12-23 09:15") + ", 2, " + AREA + ")"));
        // A null area fails, and the error reaches the caller as a RuntimeException.
        assertThrows(RuntimeException.class, () -> zoned("NextWorkDay(" + at("2026-12-04 09:15") + ", 1, null)"));
    }

    @Test
    void workingDaysDifferenceLeavesOutWeekendsAndHolidays() throws Exception {
        String christmas = at("2026-12-23 12:00") + ", " + at("2027-01-04 12:00");
        // Across the year end, weekends and holidays are left out, which leaves six work days
        // between the two middays.
        assertEquals(6.0, evaluator.parse("WorkingDaysDifference(" + christmas + ", " + AREA + ", " + AREA + ")", Map.of(), Double.class));
        String backwards = at("2027-01-04 12:00") + ", " + at("2026-12-23 12:00");
        // Swapped bounds give the negative count, and a null target area is accepted here.
        assertEquals(-6.0, evaluator.parse("WorkingDaysDifference(" + backwards + ", " + AREA + ", null)", Map.of(), Double.class));
        // A null origin area fails, unlike a null target.
        assertThrows(RuntimeException.class, () -> evaluator.parse("WorkingDaysDifference(" + christmas + ", null, " + AREA + ")"));
    }

    @Test
    void withoutPeachTheDummyAnswersUnsupported() throws Exception {
        // Classes loaded through this loader are distinct from the ones in this test, so they are
        // reached by reflection and compared by class name.
        ClassLoader loader = WithoutPeach.classLoader();
        Object manager = loader.loadClass(HolidayManagerLoader.class.getName()).getMethod("getHolidayManager").invoke(null);
        assertEquals(DummyHolidayManager.class.getName(), manager.getClass().getName());

        // Each operation of the dummy throws UnsupportedOperationException, whatever its
        // arguments.
        DummyHolidayManager dummy = new DummyHolidayManager();
        assertThrows(UnsupportedOperationException.class, () -> dummy.findArea("DE", "10115"));
        assertThrows(UnsupportedOperationException.class, () -> dummy.nextWorkDay(ZonedDateTime.now(), 1, null, null));
        assertThrows(UnsupportedOperationException.class, () -> dummy.workingDaysDifference(ZonedDateTime.now(), ZonedDateTime.now(), null, null));

        Class<?> evaluatorClass = loader.loadClass(PegasusEvaluator.class.getName());
        Object isolated = evaluatorClass.getMethod("getInstance").invoke(null);
        // Method.invoke wraps the failure in InvocationTargetException; the loop below walks to
        // the innermost cause, so the dummy's exception is found under any wrapping added by the
        // evaluator.
        InvocationTargetException ex = assertThrows(InvocationTargetException.class,
                () -> evaluatorClass.getMethod("parse", String.class).invoke(isolated, AREA));
        Throwable cause = ex;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertInstanceOf(UnsupportedOperationException.class, cause);
    }
}
