package de.galraro.pegasus.api.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAccessor;

/**
 * Utility class to convert {@link TemporalAccessor}s into {@link ZonedDateTime}s.
 */
public class TemporalUtil {
	
	/**
	 * Convert a {@link TemporalAccessor} to a {@link ZonedDateTime} using the system default {@link ZoneId}.
	 * 
	 * @param date the date.
	 * @return {@link ZonedDateTime} based representation of the given {@link TemporalAccessor}.
	 * @see TemporalUtil#toZonedDateTime(TemporalAccessor, ZoneId) .
	 */
	public static ZonedDateTime toZonedDateTime(TemporalAccessor date) {
		return toZonedDateTime(date, null);
	}
	
	/**
	 * Convert a {@link TemporalAccessor} to a {@link ZonedDateTime} using the given {@link ZoneId}.
	 * 
	 * @param date the date.
	 * @param zone the zone. 
	 * @return {@link ZonedDateTime} based representation of the given {@link TemporalAccessor}.
	 */
	public static ZonedDateTime toZonedDateTime(TemporalAccessor date, ZoneId zone) {
		if (date == null) {
			return null;
		}
		if (zone == null) {
			zone = ZoneId.systemDefault();
		}
		
		// A ZonedDateTime is returned unchanged; the zone argument is not applied to it.
		if (date instanceof ZonedDateTime zdt) {
			return zdt;
		}
		if (date instanceof Instant instant) {
			return ZonedDateTime.ofInstant(instant, zone);
		}
		if (date instanceof LocalDateTime lclDt) {
			return lclDt.atZone(zone);
		}
		if (date instanceof LocalDate lclD) {
			return lclD.atStartOfDay(zone);
		}
		// OffsetDateTime keeps its own offset and ignores the zone argument.
		if (date instanceof OffsetDateTime odt) {
			return odt.toZonedDateTime();
		}
		if (date instanceof LocalTime lclT) {
			// A bare time is placed on today's date, so the result depends on the current clock.
			return lclT.atDate(LocalDate.now()).atZone(zone);
		}
		// try instant or fail when using ZonedDateTime.ofInstant
		return ZonedDateTime.ofInstant(Instant.from(date), zone);
	}
}
