/*
 * Runs scripts for each group of functions through the shared evaluator and compares the results,
 * mostly as Strings from the one-argument parse. Many scripts nest calls, so a failure can come
 * from an inner function as well as from the outer one. Date-times are parsed from text with an
 * explicit Berlin zone, so results do not depend on the machine's zone, except in the one case
 * checked against the system default.
 */
package de.galraro.pegasus.api.util.include;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.galraro.pegasus.evaluator.bo.PegasusEvaluator;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Scripts calling the function library, run through PegasusEvaluator as a caller does.
 */
class PegasusFunctionsTest {

    /**
     * The one-argument parse runs with no variables and returns the result as a String.
     */
    private static String eval(String script) throws Exception {
        return PegasusEvaluator.getInstance().parse(script);
    }

    @Test
    void datesAndTemporals() throws Exception {
        // A Berlin 10:30 used by several assertions below; at that time of year Berlin is one hour
        // ahead of UTC.
        String berlin = "TemporalFormat('yyyy-MM-dd HH:mm', '2026-12-24 10:30', 'Europe/Berlin')";
        // Zulu output is UTC with milliseconds, so 10:30 in Berlin becomes 09:30:00.000Z.
        assertEquals("2026-12-24T09:30:00.000Z", eval("FormatTemporalAsZulu(" + berlin + ")"));
        // TemporalPlus with 3 moves the date three days on and keeps the time of day.
        assertEquals("27.12.2026 10:30", eval("FormatTemporal('dd.MM.yyyy HH:mm', TemporalPlus(" + berlin + ", 3))"));
        // New York is six hours behind Berlin at this time, so 10:30 becomes 04:30.
        assertEquals("2026-12-24 04:30", eval("FormatTemporal('yyyy-MM-dd HH:mm', ConvertTimeZone(" + berlin + ", 'America/New_York'))"));
        // The date is a Thursday, and the expected 4 fits numbering that starts with Monday as 1.
        assertEquals("4", eval("DayOfWeek(" + berlin + ")"));
        // With no zone argument, the parsed +01:00 offset is kept, and the X pattern prints it as
        // +01.
        assertEquals("2026-12-24T10:30+01", eval("FormatTemporal(\"yyyy-MM-dd'T'HH:mmX\", TemporalFormat('yyyy-MM-dd HH:mmXXX', '2026-12-24 10:30+01:00'))"));
        // Text that cannot be parsed is expected to give the epoch start rather than an error.
        assertEquals("1970-01-01T00:00:00.000Z", eval("FormatTemporalAsZulu(TemporalFormat('yyyy-MM-dd', 'not a date'))"));
        // Milliseconds survive parsing and formatting.
        assertEquals("2026-12-24 10:30:15.250", eval("FormatTemporal('yyyy-MM-dd HH:mm:ss.SSS', TemporalFormat('yyyy-MM-dd HH:mm:ss.SSS', '2026-12-24 10:30:15.250', 'Europe/Berlin'))"));
        // A null target zone yields a null result, and parse returns null.
        assertNull(eval("ConvertTimeZone(" + berlin + ", null)"));

        // Without a zone, the date is taken at midnight in the system default zone.
        ZonedDateTime local = PegasusEvaluator.getInstance().parse("TemporalFormat('yyyy-MM-dd', '2026-12-24')", Map.of(), ZonedDateTime.class);
        assertEquals(ZonedDateTime.of(2026, 12, 24, 0, 0, 0, 0, ZoneId.systemDefault()), local);

        assertEquals("24-12-2026", eval("FormatDateTime('dd-MM-yyyy', DateTimeFormat('yyyy.MM.dd', '2026.12.24'))"));
        // Adding three days crosses the year end.
        assertEquals("2027-01-03", eval("FormatDateTime('yyyy-MM-dd', DateTimePlus(DateTimeFormat('yyyy-MM-dd', '2026-12-31'), 3))"));
    }

    @Test
    void stringsAndLists() throws Exception {
        // Padding fills to a total length of 5, with two x before or after abc.
        assertEquals("xxabc", eval("LeftPad('abc', 5, 'x')"));
        assertEquals("abcxx", eval("RightPad('abc', 5, 'x')"));
        // SubString counts from 1, so start 2 and length 3 of abcdef give bcd; SubString0 counts
        // from 0 and gives cde.
        assertEquals("bcd", eval("SubString('abcdef', 2, 3)"));
        assertEquals("cde", eval("SubString0('abcdef', 2, 3)"));
        // With -1 the last bc in abcabc is found, at 1-based position 5.
        assertEquals("5", eval("StrPos('abcabc', 'bc', -1)"));
        assertEquals("abc", eval("ATrim('--abc--', '-')"));
        // Umlauts and sharp s become two-letter spellings, and the euro sign becomes EUR.
        assertEquals("Aepfel Strasse EUR", eval("SubstSpecialChars('Äpfel Straße €')"));
        // GetListItem counts from 1 and GetListItem0 from 0; GetListIndex returns the 1-based
        // position, 3 for c.
        assertEquals("b", eval("GetListItem('a;b;c', 2, ';')"));
        assertEquals("c", eval("GetListItem0('a.b.c', 2, '.')"));
        assertEquals("3", eval("GetListIndex('a;b;c', 'c', ';')"));
        // Boolean results come back as the text true or false.
        assertEquals("true", eval("KeyInStringList('a,b,c', 'b', ',')"));
        assertEquals("0", eval("Mod10('79927398713')"));
    }

    @Test
    void regularExpressions() throws Exception {
        // Group 1 of the first match is returned.
        assertEquals("123", eval("RegExpExtract('abc123def456', '([0-9]+)', 1)"));
        // Every match is replaced, so both digit runs become #.
        assertEquals("abc#def456", eval("RegExpReplace('abc123def456', '[0-9]+', '#')"));
        // Escaping makes the dot literal, so the pattern matches a.c but not abc.
        assertEquals("true", eval("RegExpMatches('a.c', RegExpPatternEscape('a.c'))"));
        assertEquals("false", eval("RegExpMatches('abc', RegExpPatternEscape('a.c'))"));
        // An invalid pattern yields an empty string instead of an error.
        assertEquals("", eval("RegExpExtract('abc', '(', 0)"));
    }

    @Test
    void numbers() throws Exception {
        // Width 8, two decimals and a comma separator: 3.14159 becomes 3,14, padded on the left
        // with four spaces to eight characters.
        assertEquals("    3,14", eval("ftoa(3.14159, 8, 2, ',')"));
        // With only the number, the output follows Java's %f, whose decimal separator depends on
        // the default locale.
        assertEquals(String.format("%f", 5.0), eval("ftoa(5)"));
        // Text with trailing non-digits gives 0 rather than the leading 12.
        assertEquals("0", eval("atoi('12x')"));
        assertEquals("2.50", eval("dtoa(atod('2.5'), 2)"));
        // _if returns the third argument when the condition is false.
        assertEquals("b", eval("_if(1 > 2, 'a', 'b')"));
    }

    @Test
    void base64HashesAndJson() throws Exception {
        assertEquals("aGVsbG8=", eval("Base64Encode(StringToByteArray('hello'))"));
        assertEquals("hello", eval("ByteArrayToString(Base64Decode('aGVsbG8=', 'RFC2045'))"));
        // Hash results are compared as lowercase hex strings.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", eval("MD5ToString('abc')"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", eval("ByteArrayToHexString(SHA256('abc'))"));
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8", eval("SHA256WithSeed('The quick brown fox jumps over the lazy dog', 'key')"));
        // toJson writes a ZonedDateTime as a UTC instant, so 10:30 in Berlin appears as 09:30Z.
        assertEquals("{\"when\":\"2026-12-24T09:30:00Z\"}", PegasusEvaluator.getInstance().parse("toJson(m)",
                Map.of("m", Map.of("when", ZonedDateTime.of(2026, 12, 24, 10, 30, 0, 0, ZoneId.of("Europe/Berlin"))))));
        assertEquals("[\"a\",\"b\"]", PegasusEvaluator.getInstance().parse("toJson(l)", Map.of("l", List.of("a", "b"))));
    }
}
