/*
 * Checks how TemporalUtil.toZonedDateTime maps each kind of temporal. Null stays null, and a
 * ZonedDateTime is returned as the very same object. An Instant is moved into the given zone, and
 * local date-times and dates take the given zone or the system default. An OffsetDateTime keeps
 * its own offset instead of taking the given zone.
 */
package de.galraro.pegasus.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class TemporalUtilTest {

    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

    @Test
    void turnsTemporalsIntoZonedDateTimes() {
        assertNull(TemporalUtil.toZonedDateTime(null));
        ZonedDateTime zoned = ZonedDateTime.of(2026, 12, 24, 10, 30, 0, 0, ZoneOffset.UTC);
        // assertSame: an existing ZonedDateTime passes through without being moved to Berlin.
        assertSame(zoned, TemporalUtil.toZonedDateTime(zoned, BERLIN));
        assertEquals(ZonedDateTime.of(2026, 12, 24, 10, 30, 0, 0, BERLIN),
                TemporalUtil.toZonedDateTime(Instant.parse("2026-12-24T09:30:00Z"), BERLIN));
        assertEquals(ZonedDateTime.of(2026, 12, 24, 10, 30, 0, 0, BERLIN),
                TemporalUtil.toZonedDateTime(LocalDateTime.of(2026, 12, 24, 10, 30), BERLIN));
        assertEquals(ZonedDateTime.of(2026, 12, 24, 0, 0, 0, 0, ZoneId.systemDefault()),
                TemporalUtil.toZonedDateTime(LocalDate.of(2026, 12, 24)));
        assertEquals(ZonedDateTime.of(2026, 12, 24, 10, 30, 0, 0, ZoneOffset.ofHours(3)),
                TemporalUtil.toZonedDateTime(OffsetDateTime.of(2026, 12, 24, 10, 30, 0, 0, ZoneOffset.ofHours(3)), BERLIN));
    }
}
