/*
 * Round-trips an object with Instant and ZonedDateTime fields, two of them left null, through the
 * Gson instances JsonUtil builds with default options and with both options true. The zoned value
 * is expected back as the same moment in UTC, so its zone is not kept. A third instance, built
 * with the first option false, must write a null field explicitly.
 */
package de.galraro.pegasus.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class JsonUtilTest {

    /**
     * The fields left without values check that nulls come back as nulls.
     */
    static class Times {
        Instant instant;
        ZonedDateTime zoned;
        Instant noInstant;
        ZonedDateTime noZoned;
    }

    @Test
    void readsBackWhatItWrites() {
        Times times = new Times();
        times.instant = Instant.parse("2026-12-24T09:30:00Z");
        times.zoned = ZonedDateTime.of(2026, 12, 24, 10, 30, 0, 0, ZoneId.of("Europe/Berlin"));

        for (Gson gson : new Gson[] {JsonUtil.createGson(), JsonUtil.createGson(true, true)}) {
            String json = gson.toJson(times);
            Times read = gson.fromJson(json, Times.class);
            assertEquals(times.instant, read.instant);
            // 10:30 in Berlin, one hour ahead of UTC at that time of year, comes back as 9:30 UTC:
            // the same moment with the zone replaced.
            assertEquals(ZonedDateTime.of(2026, 12, 24, 9, 30, 0, 0, ZoneOffset.UTC), read.zoned);
            assertNull(read.noInstant);
            assertNull(read.noZoned);
        }
        assertTrue(JsonUtil.createGson(false, true).toJson(times).contains("\"noZoned\":null"));
    }
}
