/*
 * Checks the converter returned by getInstance: conversions between registered types, the
 * fallbacks to toString and JSON, the ConvertExeption type and messages on failure, and
 * registering a new target type at run time. All four tests share that one instance, and
 * registersNewConverters adds a URI converter to it.
 */
package de.galraro.pegasus.evaluator.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galraro.pegasus.api.vo.ClassType;
import de.galraro.pegasus.evaluator.util.StringPreEvaluation;

import java.net.URI;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConverterTest {

    private final Converter converter = Converter.getInstance();

    @Test
    void convertsBetweenRegisteredTypes() {
        // Numbers and booleans convert across types: a number string to Integer, Integer 5 to
        // Double 5.0, true to 1L and 0.0 to false.
        assertEquals(42, converter.convert(new ClassType<>(Integer.class), "42"));
        assertEquals(5.0, converter.convert(new ClassType<>(Double.class), 5));
        assertEquals(1L, converter.convert(new ClassType<>(Long.class), true));
        assertEquals(Boolean.FALSE, converter.convert(new ClassType<>(Boolean.class), 0.0));
        assertEquals(Instant.parse("2026-12-24T09:30:00Z"), converter.convert(new ClassType<>(Instant.class), "2026-12-24T09:30:00Z"));
        assertEquals("2026-12-24T09:30:00Z", converter.convert(new ClassType<>(String.class), Instant.parse("2026-12-24T09:30:00Z")));
        assertEquals(LocalDate.of(2026, 12, 24), converter.convert(new ClassType<>(LocalDate.class), "2026-12-24"));
        // A zoned value becomes text with seconds and a signed offset, separated by spaces, not
        // the ISO form used for Instant.
        assertEquals("2026-12-24 10:30:00 +01:00", converter.convert(new ClassType<>(String.class),
                ZonedDateTime.of(2026, 12, 24, 10, 30, 0, 0, ZoneOffset.ofHours(1))));
        // The Date text is in day-month-year order, and converting the Date back must give the
        // same text, so parsing and formatting use one pattern.
        Date date = converter.convert(new ClassType<>(Date.class), "24-12-2026 10:30:00");
        assertEquals("24-12-2026 10:30:00", converter.convert(new ClassType<>(String.class), date));
        // A String becomes a StringPreEvaluation that holds the text as its expression without
        // evaluating it.
        StringPreEvaluation pre = converter.convert(new ClassType<>(StringPreEvaluation.class), "a + 1");
        assertEquals("a + 1", pre.getExpression());
    }

    @Test
    void fallsBackToToStringAndJson() {
        Object same = List.of(1);
        // A null target type hands back the very input object, which is why assertSame is used.
        assertSame(same, converter.convert(null, same));
        assertEquals("[1, 2]", converter.convert(new ClassType<>(String.class), List.of(1, 2)));
        // A String parsed into a List comes back with Double elements, so "[1, 2]" equals [1.0,
        // 2.0], not [1, 2].
        assertEquals(List.of(1.0, 2.0), converter.convert(new ClassType<>(List.class), "[1, 2]"));
        assertEquals(Map.of("a", "b"), converter.convert(new ClassType<>(Map.class), "{\"a\":\"b\"}"));
    }

    @Test
    void failuresAreConvertExeptions() {
        ConvertExeption number = assertThrows(ConvertExeption.class, () -> converter.convert(new ClassType<>(Integer.class), "abc"));
        // The message names the source by its Class toString, with the "class " prefix, and the
        // target by its bare name.
        assertEquals("Unable to convert 'class java.lang.String' to 'java.lang.Integer'", number.getMessage());
        // An ISO-ordered date string does not fit the expected day-first pattern and gets the
        // date-specific message instead of the general one.
        ConvertExeption date = assertThrows(ConvertExeption.class, () -> converter.convert(new ClassType<>(Date.class), "2026-12-24"));
        assertEquals("Unable to convert date", date.getMessage());
        assertThrows(ConvertExeption.class, () -> converter.convert(new ClassType<>(Map.class), "{broken"));
        // An object with no matching converter and a null value both end in ConvertExeption rather
        // than another exception type.
        assertThrows(ConvertExeption.class, () -> converter.convert(new ClassType<>(Integer.class), new Object()));
        assertThrows(ConvertExeption.class, () -> converter.convert(new ClassType<>(Integer.class), null));
    }

    @Test
    void registersNewConverters() {
        ClassType<URI> uri = new ClassType<>(URI.class);
        // This holds only while no other test on the shared instance has registered URI first.
        assertFalse(converter.hasConverter(uri));
        // The explicit type arguments bind URI as the target and String as the source, with
        // URI::create doing the conversion.
        converter.<URI, String>registerConvert(uri, String.class, URI::create);
        assertTrue(converter.hasConverter(uri));
        assertEquals(URI.create("https://example.org/x"), converter.convert(uri, "https://example.org/x"));
    }
}
