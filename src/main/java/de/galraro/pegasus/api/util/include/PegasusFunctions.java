/*
 * Static helper functions for date and time arithmetic, parsing and formatting, number and string
 * conversion, slicing and padding, delimiter-separated lists, regular expressions, Base64, digests
 * and HMAC, JSON output and holiday-aware working-day calculations. Many functions exist under a
 * capitalised and a lower-case spelling, where one usually forwards to the other, so a behavior
 * change belongs in the method that does the work. The java.util.Date variants read fields through
 * one shared static Calendar that each call repositions with setTime before reading. The
 * TemporalAccessor variants first turn their argument into a ZonedDateTime through TemporalUtil.
 * Bad or missing input is mostly mapped to a fallback such as the epoch, an empty string, 0 or -1
 * instead of an exception, but the fallback differs per function.
 */
package de.galraro.pegasus.api.util.include;

import com.google.gson.Gson;

import de.galraro.pegasus.api.util.JsonUtil;
import de.galraro.pegasus.api.util.TemporalUtil;
import de.galraro.pegasus.api.util.peach.HolidayManagerLoader;
import de.galraro.pegasus.api.vo.RequiresPeach;
import de.galraro.pegasus.api.vo.peach.Area;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members and keeps no per-instance state, so callers use it purely through
 * static calls.
 */
public final class PegasusFunctions {
	
	private static final Logger LOG = LogManager.getLogger(PegasusFunctions.class);
	
	/**
	 * Charset name handed to URLEncoder, which takes the encoding by name in UrlEncode.
	 */
	private static final String UTF8_STR = "UTF-8";
	/**
	 * Charset used to turn strings into bytes for hashing and byte conversion, so the same text
	 * always hashes to the same bytes whatever the platform default charset is.
	 */
	private static final Charset UTF8;
	/**
	 * Single Calendar with the default zone and locale, reused by datetimeplus, dayofyear,
	 * dayofweek0, dayofweek and weekof; each of them overwrites its time with setTime before
	 * reading a field.
	 */
	private static final Calendar CAL;
	
	private static final String ISO8601_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	
	static {
		UTF8 = Charset.forName(UTF8_STR);
		CAL = Calendar.getInstance();
	}
	
	
	public static Date DateTimePlus(final Date date, final int days) {
		return PegasusFunctions.datetimeplus(date, days);
	}
	
	/**
	 * Returns null for a null date; otherwise the time of day is kept and only the day count
	 * moves.
	 */
	public static Date datetimeplus(final Date date, final int days) {
		if(date == null) {
			return null;
		}
		
		CAL.setTime(date);
		// Calendar.getInstance is lenient, so a day-of-year past the end of the year rolls into
		// the next one: day 365 of a 365-day year plus 3 gives day 3 of the following year, and
		// negative days roll backwards the same way.
		CAL.set(Calendar.DAY_OF_YEAR, CAL.get(Calendar.DAY_OF_YEAR) + days);
		return CAL.getTime();
	}
	
	public static ZonedDateTime TemporalPlus(final TemporalAccessor date, final long days) {
		return PegasusFunctions.temporalplus(date, days);
	}
	
	/**
	 * Null input gives null, so callers chaining these functions must expect it.
	 */
	public static ZonedDateTime temporalplus(final TemporalAccessor date, final long days) {
		if(date == null) {
			return null;
		}
		
		ZonedDateTime zdt = TemporalUtil.toZonedDateTime(date);
		// DAYS is added on the local date-time, so across a daylight-saving change the local clock
		// time stays the same and the elapsed time is 23 or 25 hours rather than 24.
		zdt = zdt.plus(days, ChronoUnit.DAYS);
		return zdt;
	}
	
	public static Date CurrentDateTimePlus(final int days) {
		return PegasusFunctions.currentdatetimeplus(days);
	}
	
	public static Date currentdatetimeplus(final int days) {
		// Uses the current instant as the base, so the result keeps the current time of day.
		return PegasusFunctions.DateTimePlus(new Date(), days);
	}
	
	public static ZonedDateTime CurrentTemporalPlus(final int days) {
		return PegasusFunctions.currenttemporalplus(days);
	}
	
	public static ZonedDateTime currenttemporalplus(final int days) {
		// Instant.now carries no zone; the zone of the result comes from
		// TemporalUtil.toZonedDateTime.
		return PegasusFunctions.TemporalPlus(Instant.now(), days);
	}
	
	public static Date CurrentDateTime() {
		return PegasusFunctions.currentdatetime();
	}
	
	public static Date currentdatetime() {
		return new Date();
	}
	
	public static ZonedDateTime CurrentTemporal() {
		return PegasusFunctions.currenttemporal();
	}
	
	public static ZonedDateTime currenttemporal() {
		return ZonedDateTime.now();
	}
	
	public static Date DateTimeFormat(final String format, final String date) {
		return PegasusFunctions.datetimeformat(format, date);
	}
	
	/**
	 * A parse failure or a null date string gives new Date(0), the epoch instant, which callers
	 * cannot tell apart from a real epoch input. SimpleDateFormat.parse reads only a leading
	 * prefix that matches the pattern, so trailing text after a match is ignored.
	 */
	public static Date datetimeformat(final String format, final String date) {
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		
		try {
			return sdf.parse(date);
		} catch (ParseException | NullPointerException e) {
			return new Date(0);
		}
	}
	
	public static ZonedDateTime temporalformat(final String format, final String date, final String timezone) {
		return PegasusFunctions.TemporalFormat(format, date, timezone);
	}
	
	/**
	 * Missing or blank format or date and any DateTimeException during parsing, including an
	 * unknown timezone id from ZoneId.of, give the epoch instant in UTC.
	 */
	public static ZonedDateTime TemporalFormat(final String format, final String date, final String timezone) {
		if(format == null || date == null || format.isBlank() || date.isBlank()) {
			return ZonedDateTime.ofInstant(Instant.ofEpochMilli(0), ZoneId.of("UTC"));
		}
		
		try {
			final boolean customTimezone = timezone != null && !timezone.isBlank();
			// Time fields default to 0 so that a date-only pattern such as "dd.MM.yyyy" still
			// yields a full ZonedDateTime at midnight.
			final DateTimeFormatterBuilder formatterBuidler = new DateTimeFormatterBuilder()
					.appendPattern(format)
					.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
					.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
					.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
					.parseDefaulting(ChronoField.NANO_OF_SECOND, 0);
			
			if(!customTimezone) {
				// an offset of 3 seconds marks input without zone information
				formatterBuidler.parseDefaulting(ChronoField.OFFSET_SECONDS, 3);
			}
			
			// English locale fixes how month and weekday names in the text are read, independent
			// of the JVM default locale.
			DateTimeFormatter formatter = formatterBuidler.toFormatter(Locale.ENGLISH);
			
			if(customTimezone) {
				// The caller's zone is applied through withZone, so text without zone information
				// is placed in that zone.
				formatter = formatter.withZone(ZoneId.of(timezone));
			}
			
			// ZonedDateTime::from needs an offset or zone; the time defaults together with either
			// the sentinel offset or the caller's zone make sure one is present.
			ZonedDateTime zdt = formatter.parse(date, ZonedDateTime::from);
			
			if(zdt.getOffset().get(ChronoField.OFFSET_SECONDS) == 3) {
				// withZoneSameLocal keeps the parsed wall-clock fields and replaces the sentinel
				// offset by the system default zone, so "10:00" stays 10:00 local time.
				zdt = zdt.withZoneSameLocal(ZoneId.systemDefault());
			}
			
			return zdt;
		} catch(final DateTimeException e) {
			return ZonedDateTime.ofInstant(Instant.ofEpochMilli(0), ZoneId.of("UTC"));
		}
	}
	
	public static ZonedDateTime temporalformat(final String format, final String date) {
		return PegasusFunctions.TemporalFormat(format, date);
	}
	
	public static ZonedDateTime TemporalFormat(final String format, final String date) {
		return PegasusFunctions.TemporalFormat(format, date, null);
	}
	
	public static String FormatDateTime(final String format, final Date date) {
		return PegasusFunctions.formatdatetime(format, date);
	}
	
	/**
	 * Null date gives an empty string; any Throwable raised while formatting also gives an empty
	 * string.
	 */
	public static String formatdatetime(final String format, final Date date) {
		if(date == null) {
			return "";
		}
		
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		
		try {
			return sdf.format(date);
		}
		catch(Throwable e) {
			return "";
		}
	}
	
	public static String formattemporal(final String format, final TemporalAccessor date) {
		return PegasusFunctions.FormatTemporal(format, date);
	}
	
	/**
	 * Null date, an invalid pattern (IllegalArgumentException from ofPattern) or a field the
	 * pattern cannot print (DateTimeException) all give an empty string. Text fields print in
	 * English.
	 */
	public static String FormatTemporal(final String format, final TemporalAccessor date) {
		if(date == null) {
			return "";
		}
		
		try {
			final ZonedDateTime zdt = TemporalUtil.toZonedDateTime(date);
			final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format, Locale.ENGLISH);
			
			return formatter.format(zdt);
		} catch(IllegalArgumentException | DateTimeException e) {
			return "";
		}
	}
	
	public static String formattemporalaszulu(final TemporalAccessor date)  {
		return PegasusFunctions.FormatTemporalAsZulu(date);
	}
	
	/**
	 * Null means now. The value is shifted to UTC first, so 08:30 at offset +02:00 prints as
	 * 06:30:00.000Z; pattern letter X prints "Z" for a zero offset. If the conversion fails,
	 * FormatTemporal receives null and returns an empty string.
	 */
	public static String FormatTemporalAsZulu(TemporalAccessor date) {
		if(date == null) {
			date = ZonedDateTime.now();
		}
		
		date = PegasusFunctions.ConvertTimeZone(date, "UTC");
		return PegasusFunctions.FormatTemporal("yyyy-MM-dd'T'HH:mm:ss.SSSX", date);
	}
	
	public static String currenttemporalaszulu() {
		return PegasusFunctions.FormatTemporalAsZulu(null);
	}
	
	public static String CurrentTemporalAsZulu() {
		return PegasusFunctions.FormatTemporalAsZulu(null);
	}
	
	public static String FormatDateTime(final String format, final Long timestamp) {
		return PegasusFunctions.formatdatetime(format, timestamp);
	}
	
	/**
	 * The timestamp is milliseconds since the epoch, so 0 formats the epoch instant itself. Errors
	 * while formatting give an empty string.
	 */
	public static String formatdatetime(final String format, final long timestamp) {
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			final Date date;
			if(timestamp != 0L) {
				date = new Date(timestamp);
			} else {
				date = new Date(0);
			}
			return sdf.format(date);
		}
		catch(Throwable e) {
			return "";
		}
	}
	
	public static ZonedDateTime converttimezone(final TemporalAccessor date, final String target) {
		return PegasusFunctions.ConvertTimeZone(date, target);
	}
	
	public static ZonedDateTime ConvertTimeZone(final TemporalAccessor date, final String target) {
		return PegasusFunctions.ConvertTimeZone(date, target, null);
	}
	
	public static ZonedDateTime converttimezone(final TemporalAccessor date, final String target, final String origin) {
		return PegasusFunctions.ConvertTimeZone(date, target, origin);
	}
	
	/**
	 * Null date or target gives null, as does any DateTimeException such as an unknown zone id. A
	 * blank origin means the system default zone.
	 */
	public static ZonedDateTime ConvertTimeZone(final TemporalAccessor date, final String target, final String origin) {
		if(date == null || target == null) {
			return null;
		}
		
		try {
			final ZoneId targetZone = ZoneId.of(target);
			final ZoneId originZone;
			
			if(origin == null || origin.isBlank()) {
				originZone = ZoneId.systemDefault();
			} else {
				originZone = ZoneId.of(origin);
			}
			
			ZonedDateTime zdt;
			
			// A ZonedDateTime keeps its own zone unless an origin is given; then its wall-clock
			// fields are re-read in the origin zone, which changes the instant. With origin
			// "+02:00", a 10:00 value becomes 10:00+02:00 and converting to target "UTC" gives
			// 08:00.
			if(date instanceof ZonedDateTime tzdt) {
				zdt = tzdt;
				
				if(origin != null && !origin.isBlank()) {
					zdt = zdt.withZoneSameLocal(originZone);
				}
			} else {
				// Other temporal types carry no zone of their own, so TemporalUtil places them in
				// the origin zone before the shift.
				zdt = TemporalUtil.toZonedDateTime(date, originZone);
			}
			
			// Same instant, new zone: only the displayed fields change.
			zdt = zdt.withZoneSameInstant(targetZone);
			return zdt;
		} catch(DateTimeException e) {
			return null;
		}
	}
	
	public static Integer DayOfYear(final Date date) {
		return PegasusFunctions.dayofyear(date);
	}
	
	/**
	 * Returns 1 to 366 in the shared Calendar's zone, or -1 for null.
	 */
	public static Integer dayofyear(final Date date) {
		if (date != null) {
			CAL.setTime(date);
			return CAL.get(Calendar.DAY_OF_YEAR);
		}
		
		return -1;
	}
	
	public static Integer DayOfYear(final TemporalAccessor date) {
		return PegasusFunctions.dayofyear(date);
	}
	
	/**
	 * Day of year in the zone TemporalUtil assigns, or -1 for null.
	 */
	public static Integer dayofyear(final TemporalAccessor date) {
		if (date == null) {
			return -1;
		}
		
		final ZonedDateTime zdt = TemporalUtil.toZonedDateTime(date);
		return zdt.get(ChronoField.DAY_OF_YEAR);
	}
	
	public static Integer DayOfWeek0(final Date date) {
		return PegasusFunctions.dayofweek0(date);
	}
	
	/**
	 * Calendar counts Sunday as 1 through Saturday as 7; subtracting 1 gives Sunday 0, and Sunday
	 * is then moved to 7, so the result runs Monday 1 to Sunday 7. Null gives -1.
	 */
	public static Integer dayofweek0(final Date date) {
		if (date != null) {
			CAL.setTime(date);
			int day = CAL.get(Calendar.DAY_OF_WEEK)-1;
			return day == 0 ? 7 : day;
		}
		
		return -1;
	}
	
	public static Integer DayOfWeek(final Date date) {
		return PegasusFunctions.dayofweek(date);
	}
	
	/**
	 * Sunday 0 through Saturday 6, from Calendar's Sunday-first numbering minus 1. Null gives -1.
	 * This numbering differs from the TemporalAccessor overload and from dayofweek0.
	 */
	public static Integer dayofweek(final Date date) {
		if (date != null) {
			CAL.setTime(date);
			return CAL.get(Calendar.DAY_OF_WEEK)-1;
		}
		
		return -1;
	}
	
	public static Integer DayOfWeek(final TemporalAccessor date) {
		return PegasusFunctions.dayofweek(date);
	}
	
	/**
	 * ChronoField.DAY_OF_WEEK runs Monday 1 to Sunday 7, which matches dayofweek0 and not the Date
	 * overload of dayofweek. Null gives -1.
	 */
	public static Integer dayofweek(final TemporalAccessor date) {
		if(date == null) {
			return -1;
		}
		
		final ZonedDateTime zdt = TemporalUtil.toZonedDateTime(date);
		return zdt.get(ChronoField.DAY_OF_WEEK);
	}
	
	public static Integer WeekOf(final Date date) {
		return PegasusFunctions.weekof(date);
	}
	
	/**
	 * WEEK_OF_YEAR follows the first weekday and minimal first-week days of the Calendar's default
	 * locale, so the same date can give different weeks on differently configured JVMs. Null gives
	 * -1.
	 */
	public static Integer weekof(final Date date) {
		if (date != null) {
			CAL.setTime(date);
			return CAL.get(Calendar.WEEK_OF_YEAR);
		}
		
		return -1;
	}
	
	public static Integer WeekOf(final TemporalAccessor date) {
		return PegasusFunctions.weekof(date);
	}
	
	/**
	 * ALIGNED_WEEK_OF_YEAR counts blocks of seven days from the first day of the year regardless
	 * of weekday: days 1 to 7 are week 1 and day 8 is week 2. This can differ from the Date
	 * overload for the same day.
	 */
	public static Integer weekof(final TemporalAccessor date) {
		if(date == null) {
			return -1;
		}
		
		final ZonedDateTime zdt = TemporalUtil.toZonedDateTime(date);
		return zdt.get(ChronoField.ALIGNED_WEEK_OF_YEAR);
	}
	
	public static Date DateOf(final Long timestamp) {
		return PegasusFunctions.dateof(timestamp);
	}
	
	/**
	 * Null gives the current time rather than null.
	 */
	public static Date dateof(final Long timestamp) {
		if(timestamp != null) {
			return new Date(timestamp);
		}
		
		return new Date();
	}
	
	/**
	 * Both branch values are evaluated by the caller before the choice is made, so an expression
	 * with side effects in the unused branch still runs.
	 */
	public static <T> T _if(boolean cond, T a, T b) {
		return cond ? a: b;
	}
	
	public static void DEBUG(final Object source) {
		PegasusFunctions.debug("DEBUG", source);
	}
	
	public static void DEBUG(final String title, final Object source) {
		PegasusFunctions.debug(title, source);
	}
	
	public static void debug(final Object source) {
		PegasusFunctions.debug("DEBUG", source);
	}
	
	/**
	 * Opens a modal Swing message dialog with no parent and blocks the calling thread until the
	 * user closes it; in a headless JVM, JOptionPane throws HeadlessException.
	 */
	public static void debug(final String title, final Object source) {
		JOptionPane.showMessageDialog(null, source, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Null or unparsable text gives 0, indistinguishable from "0". Integer.parseInt does not trim,
	 * so " 5" gives 0.
	 */
	public static Integer atoi(final String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}
	
	/**
	 * Null or unparsable text gives 0.0. Double.parseDouble trims surrounding whitespace, so " 5"
	 * gives 5.0, unlike atoi.
	 */
	public static Double atod(final String number) {
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException | NullPointerException e) {
			return 0.0;
		}
	}
	
	/**
	 * %f prints six decimals with the default locale's decimal separator, so 1.5 may print as
	 * "1.500000" or "1,500000". Null gives "0.0".
	 */
	public static String dtoa(final Double number) {
		if(number == null) {
			return "0.0";
		}
		
		return String.format("%f", number);
	}
	
	/**
	 * The decimals value is spliced into the format string, so 2 builds "%.2f" and 1.005 rounds by
	 * Formatter's rules.
	 */
	public static String dtoa(final Double number, int decimals) {
		if(number == null) {
			return "0.0";
		}
		
		return String.format("%." + decimals + "f", number);
	}
	
	/**
	 * Null or unparsable text gives 0.0F; leading and trailing whitespace is trimmed by
	 * Float.parseFloat.
	 */
	public static Float atof(final String number) {
		try {
			return Float.parseFloat(number);
		} catch (NumberFormatException | NullPointerException e) {
			return 0.0F;
		}
	}
	
	public static String ftoa(final Number number) {
		if(number == null) {
			return "0.0";
		}
		
		return String.format("%f", number.doubleValue());
	}
	
	/**
	 * Passes -1 as the expected length, so the full formatter never pads.
	 */
	public static String ftoa(final Number number, int decimal) {
		if(number == null) {
			return "0.0";
		}
		
		return PegasusFunctions.ftoa(number, -1, decimal, null);
	}
	
	/**
	 * Negative decimal counts are clamped to 0. The result is left-padded with spaces up to
	 * expectedStringLength but never cut when longer. Example: 3.14159 with length 8, 2 decimals
	 * and "," gives "    3,14".
	 */
	public static String ftoa(final Number number, final int expectedStringLength, int decimal, final String decimalCharacter) {
		if(number == null) {
			return "0.0";
		}

		decimal = decimal > 0 ? decimal : 0;
		
		final BigDecimal bd;
		// Float.toString yields the shortest decimal form, so 0.1f becomes exactly 0.1 instead of
		// the wider binary value that doubleValue would expose; other numbers use their exact
		// double value.
		if(number instanceof Float f) {
			bd = new BigDecimal(Float.toString(f));
		} else {
			bd = new BigDecimal(number.doubleValue());
		}

		// DecimalFormat rounds HALF_EVEN, so 2.5 with 0 decimals gives "2" and 3.5 gives "4".
		// Grouping is off, so no thousands separators appear.
		final DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(decimal);
		df.setMaximumFractionDigits(decimal);
		df.setGroupingUsed(false);
		
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// Only the first character of decimalCharacter is used; otherwise the default locale's
		// separator stays in effect.
		if(decimalCharacter != null && !decimalCharacter.isEmpty()) {
			dfs.setDecimalSeparator(decimalCharacter.charAt(0));
		}
		df.setDecimalFormatSymbols(dfs);
		
		String formated = df.format(bd);
		if(formated.length() < expectedStringLength) {
			formated = PegasusFunctions.LeftPad(formated, expectedStringLength, " ");
		}

		return formated;
	}
	
	/**
	 * Null gives "0".
	 */
	public static String itoa(final Integer number) {
		if(number == null) {
			return "0";
		}
		
		return number.toString();
	}
	
	public static Boolean isAlpha(final String source) {
		return PegasusFunctions.isalpha(source);
	}
	
	/**
	 * Empty text gives true because allMatch on an empty stream is true; the same holds for
	 * isdigit and isalnum. chars() yields UTF-16 units, so a letter outside the Basic Multilingual
	 * Plane, stored as two surrogates, makes the result false.
	 */
	public static Boolean isalpha(final String source) {
		if(source != null) {
			return source.chars().allMatch(x -> Character.isLetter(x));
		}
		
		return false;
	}
	
	public static Boolean isDigit(final String source) {
		return PegasusFunctions.isdigit(source);
	}
	
	/**
	 * Character.isDigit also accepts non-ASCII decimal digits such as Arabic-Indic ones.
	 */
	public static Boolean isdigit(final String source) {
		if(source != null) {
			return source.chars().allMatch(x -> Character.isDigit(x));
		}
		
		return false;
	}
	
	public static Boolean isAlNum(final String source) {
		return PegasusFunctions.isalnum(source);
	}
	
	public static Boolean isalnum(final String source) {
		if(source != null) {
			return source.chars().allMatch(x -> Character.isLetter(x) || Character.isDigit(x));
		}
		
		return false;
	}
	
	public static Integer Ord(final String source) {
		return PegasusFunctions.ord(source);
	}
	
	/**
	 * Returns the UTF-16 code unit of the first character, so "A" gives 65; null or empty gives
	 * -1.
	 */
	public static Integer ord(final String source) {
		if(source != null && source.length() > 0) {
			return (int) source.charAt(0);
		}
		
		return -1;
	}
	
	public static String Chr(final int source) {
		return PegasusFunctions.chr(source);
	}
	
	/**
	 * The cast keeps only the low 16 bits, so 65 and 65601 (65536 + 65) both give "A".
	 */
	public static String chr(final int source) {
		return new String(new char[] {(char) source});
	}
	
	public static String Mod10(final String source) {
		return PegasusFunctions.mod10(source);
	}
	
	/**
	 * Works from the rightmost digit leftwards, doubles every second digit and subtracts 9 from
	 * results above 9, then returns the sum modulo 10. For "123": 3, then 2 doubled to 4, then 1,
	 * sum 8, result "8". Null or any non-digit character gives "0"; empty text gives "0".
	 */
	public static String mod10(final String source) {
		try {
			int sum = 0;
			final int length = source.length();
			
			for (int i = 0; i < length; i++) {
				int digit = Integer.parseInt(source.substring(length - i - 1, length - i));
				
				if (i % 2 == 1) {
					digit *= 2;
				}
				
				sum += digit > 9 ? digit - 9 : digit;
			}
			
			return Integer.toString(sum % 10);
		} catch (NumberFormatException | NullPointerException e) {
			return "0";
		}
	}
	
	/**
	 * Form encoding: spaces become "+" and other reserved characters become UTF-8 percent escapes.
	 */
	public static String UrlEncode(final String source) {
		try {
			return URLEncoder.encode(source, PegasusFunctions.UTF8_STR);
		} catch (UnsupportedEncodingException e) {
			return source;
		}
	}
	
	public static String urlencode(final String source) {
		return PegasusFunctions.UrlEncode(source);
	}
	
	public static String ATrim(final String source) {
		return PegasusFunctions.atrim(source);
	}
	
	/**
	 * String.trim removes characters up to U+0020 at both ends; null gives an empty string.
	 */
	public static String atrim(final String source) {
		if(source != null) {
			return source.trim();
		}
		
		return "";
	}
	
	/**
	 * delete is used as a regular expression, exactly as in ltrim and rtrim.
	 */
	public static String ATrim(final String source, final String delete) {
		return PegasusFunctions.rtrim(PegasusFunctions.ltrim(source, delete), delete);
	}
	
	public static String atrim(final String source, final String delete) {
		return PegasusFunctions.rtrim(PegasusFunctions.ltrim(source, delete), delete);
	}
	
	public static Boolean Empty(final String source) {
		return PegasusFunctions.empty(source);
	}
	
	/**
	 * Null counts as empty; whitespace-only text does not.
	 */
	public static Boolean empty(final String source) {
		if(source != null) {
			return source.isEmpty();
		}
		
		return true;
	}
	
	public static Integer Length(final String source) {
		return PegasusFunctions.length(source);
	}
	
	public static Integer length(final String source) {
		if(source != null) {
			return source.length();
		}
		
		return 0;
	}
	
	public static String Lower(final String source) {
		return PegasusFunctions.lower(source);
	}
	
	/**
	 * toLowerCase and toUpperCase use the default locale, so results for letters such as "I" can
	 * depend on the JVM's locale.
	 */
	public static String lower(final String source) {
		if(source != null) {
			return source.toLowerCase();
		}
		
		return "";
	}
	
	public static String Upper(final String source) {
		return PegasusFunctions.upper(source);
	}
	
	public static String upper(final String source) {
		if(source != null) {
			return source.toUpperCase();
		}
		
		return "";
	}
	
	public static String LTrim(final String source) {
		return PegasusFunctions.ltrim(source, null);
	}
	
	public static String ltrim(final String source) {
		return PegasusFunctions.ltrim(source, null);
	}
	
	public static String LTrim(final String source, final String delete) {
		return PegasusFunctions.ltrim(source, delete);
	}
	
	/**
	 * Without delete, leading whitespace matched by \s is removed. With delete, it becomes a regex
	 * group repeated greedily after "^", so "xxabc" with "x" gives "abc" and "ababc" with "ab"
	 * gives "c". Backslashes are doubled, yet other metacharacters keep their meaning: "." removes
	 * every leading character. Null source gives an empty string.
	 */
	public static String ltrim(final String source, final String delete) {
		if(source != null) {
			String extract = "\\s";
			if(delete != null) {
				extract = "("+delete.replace("\\", "\\\\")+")";
			}
			
			final String regex = "^"+extract+"+";
			return source.replaceAll(regex, "");
		}
			
		return "";
	}
	
	public static String RTrim(final String source) {
		return PegasusFunctions.rtrim(source, null);
	}
	
	public static String rtrim(final String source) {
		return PegasusFunctions.rtrim(source, null);
	}
	
	public static String RTrim(final String source, final String delete) {
		return PegasusFunctions.rtrim(source, delete);
	}
	
	/**
	 * Same rules as ltrim, anchored at the end of the text: "abcxx" with "x" gives "abc".
	 */
	public static String rtrim(final String source, final String delete) {
		if(source != null) {
			String extract = "\\s";
			if(delete != null) {
				extract = "("+delete.replace("\\", "\\\\")+")";
			}
			
			final String regex = extract+"+$";
			return source.replaceAll(regex, "");
		}
		
		return "";
	}
	
	public static String Replace(final String source, final String target, final String replacement) {
		return PegasusFunctions.replace(source, target, replacement);
	}
	
	/**
	 * Null or empty source or target gives an empty string, not the source. A null replacement
	 * deletes every literal occurrence of target.
	 */
	public static String replace(final String source, final String target, String replacement) {
		if(source == null || source.isEmpty()) {
			return "";
		}
		
		if(target == null || target.isEmpty()) {
			return "";
		}
		
		if(replacement == null) {
			replacement = "";
		}
		
		return source.replace(target, replacement);
	}
	
	public static String Replicate(final String target, final int amount) {
		return PegasusFunctions.replicate(target, amount);
	}
	
	/**
	 * Concatenates target amount times; 0 gives an empty string. The capacity is only an initial
	 * hint and the builder grows as needed.
	 */
	public static String replicate(final String target, final int amount) {
		final StringBuilder created = new StringBuilder(amount);
		
		for(int i = 0; i < amount; i++) {
			created.append(target);
		}
		return created.toString();
	}
	
	public static String Left(final String source, final int amount) {
		return PegasusFunctions.left(source, amount);
	}
	
	/**
	 * An amount beyond the length returns the whole text and a negative amount returns an empty
	 * string; null source gives an empty string.
	 */
	public static String left(final String source, final int amount) {
		if(source != null) {
			if(amount > source.length()) {
				return source;
			}
			
			if(amount < 0) {
				return "";
			}
			
			return source.substring(0, amount);
		}
		
		return "";
	}
	
	public static String Right(final String source, final int amount) {
		return PegasusFunctions.right(source, amount);
	}
	
	/**
	 * Same limits as left, taken from the end: "abcdef" with 2 gives "ef".
	 */
	public static String right(final String source, final int amount) {
		if(source != null) {
			if(amount > source.length()) {
				return source;
			}
			
			if(amount < 0) {
				return "";
			}
			
			return source.substring(source.length() - amount);
		}
		
		return "";
	}
	
	public static String LeftPad(final String source, final int amount, final String insert) {
		return PegasusFunctions.leftpad(source, amount, insert);
	}
	
	/**
	 * Prepends repeats of insert until longer than amount, then keeps the last amount characters:
	 * "7" to 3 with "0" builds "0007" and returns "007"; with "ab" to 4 it returns "bab7". Longer
	 * text is cut to its last amount characters, so "12345" to 3 gives "345". Null or empty insert
	 * returns source unchanged.
	 */
	public static String leftpad(final String source, final int amount, final String insert) {
		if(insert == null || insert.isEmpty()) {
			return source;
		}
		
		if(source != null) {
			final int length = source.length();
			if(length <= amount && insert != null) {
				final StringBuilder created = new StringBuilder();
				
				while(created.length() + length <= amount) {
					created.append(insert);
				}
				
				return Right(created.append(source).toString(), amount);
			}
			
			return Right(source, amount);
		}
		
		return "";
	}
	
	public static String RightPad(final String source, final int amount, final String insert) {
		return PegasusFunctions.rightpad(source, amount, insert);
	}
	
	/**
	 * Appends repeats of insert, then keeps the first amount characters: "7" to 3 with "0" gives
	 * "700", and "12345" gives "123". With null or empty insert the text is still cut to amount
	 * but never padded, unlike leftpad.
	 */
	public static String rightpad(final String source, final int amount, final String insert) {
		if(source != null) {
			final int length = source.length();
			if(length <= amount && insert != null && !insert.isEmpty()) {
				final StringBuilder created = new StringBuilder(source);
				
				while(created.length() <= amount) {
					created.append(insert);
				}
				
				return Left(created.toString(), amount);
			}
			
			return Left(source, amount);
		}
		
		return "";
	}
	
	public static String SubString0(final String source, final int position, final int amount) {
		return PegasusFunctions.substring0(source, position, amount);
	}
	
	/**
	 * Zero-based: "abcdef" from 2 takes the last 4 characters "cdef", then the first 3, giving
	 * "cde". A negative amount returns everything from position on, and a position past the end
	 * gives an empty string.
	 */
	public static String substring0(final String source, final int position, final int amount) {
		if(source != null) {
			final int length = source.length();
			
			final String fromPos = Right(source, length - position);
			
			if(amount >= 0) {
				return Left(fromPos, amount);
			}
			
			return fromPos;
		}
		
		return "";
	}
	
	public static String SubString(final String source, int position, final int amount) {
		return PegasusFunctions.substring(source, position, amount);
	}
	
	/**
	 * One-based: position 2 becomes index 1, so "abcdef" with 2 and 3 gives "bcd". A position
	 * below 1, an amount below 1 or a start past the end gives an empty string; the end is clamped
	 * to the length.
	 */
	public static String substring(final String source, int position, final int amount) {
		position--;
		if(source != null) {
			if(position >= 0 && amount > 0) {
				if(source.length() <= position) {
					return "";
				}
				
				int endIndex = position + amount;
				if(endIndex > source.length()) {
					endIndex = source.length();
				}
				
				return source.substring(position, endIndex);
			}
			
			return "";
		}
		
		return "";
	}
	
	public static String SubstSpecialChars(final String source) {
		return PegasusFunctions.substspecialchars(source);
	}
	
	public static String substspecialchars(final String source) {
		if(source != null) {
			// These spellings run before NFD because NFD would reduce "ä" to plain "a" and would
			// drop "ß" and "€", which have no ASCII base character.
			final String[] replacable = {"ä", "ö", "ü", "Ä", "Ö", "Ü", "ß", "€"};
			final String[] replacements = {"ae", "oe", "ue", "Ae", "Oe", "Ue", "ss", "EUR"};
			
			String replaced = source;
			
			for(int i = 0; i < replacable.length; i++) {
				replaced = replaced.replaceAll(replacable[i], replacements[i]);
			}

			// NFD splits accented letters into a base letter plus combining marks, and the
			// following replaceAll drops every non-ASCII character, so "é" becomes "e" while
			// characters without an ASCII base disappear entirely.
			String s = Normalizer.normalize(replaced, Normalizer.Form.NFD);
			return s.replaceAll("[^\\p{ASCII}]", "");
		}
		
		return "";
	}
	
	public static Integer StrPos0(final String source, final String search) {
		return PegasusFunctions.strpos0(source, search, 1);
	}
	
	public static Integer strpos0(final String source, final String search) {
		return PegasusFunctions.strpos0(source, search, 1);
	}
	
	public static Integer StrPos0(final String source, final String search, final int occurence) {
		return PegasusFunctions.strpos0(source, search, occurence);
	}
	
	/**
	 * Zero-based index of the occurrence-th match, -1 when absent. Positive counts from the start
	 * and negative from the end: in "a,b,c" with ",", occurrence 2 gives 3 and -2 gives 1.
	 * Searching resumes one character after the last hit, so matches may overlap: "aa" in "aaa"
	 * for occurrence 2 gives 1.
	 */
	public static Integer strpos0(final String source, final String search, final int occurence) {
		if(source != null && search != null) {
			final boolean backwards = occurence < 0;
			final int occ = backwards ? -1*occurence-1 : occurence-1;
			int index = backwards ? source.lastIndexOf(search) : source.indexOf(search);
			
			for(int i = 0; index >= 0 && i != occ; i++) {
				if(backwards) {
					index = source.lastIndexOf(search, index-1);
				} else {
					index = source.indexOf(search, index+1);
				}
			}
			
			return index < 0 ? -1 : index;
		}
		return -1;
	}
	
	public static Integer StrPos(final String source, final String search) {
		return PegasusFunctions.strpos(source, search, 1);
	}
	
	public static Integer strpos(final String source, final String search) {
		return PegasusFunctions.strpos(source, search, 1);
	}
	
	public static Integer StrPos(final String source, final String search, final int occurence) {
		return PegasusFunctions.strpos(source, search, occurence);
	}
	
	/**
	 * Same search as strpos0, but the result is one-based and 0 when absent: "," in "a,b,c" with
	 * occurrence 2 gives 4.
	 */
	public static Integer strpos(final String source, final String search, final int occurence) {
		if(source != null && search != null) {
			final boolean backwards = occurence < 0;
			final int occ = backwards ? -1*occurence-1 : occurence-1;
			int index = backwards ? source.lastIndexOf(search) : source.indexOf(search);
			
			for(int i = 0; index >= 0 && i != occ; i++) {
				if(backwards) {
					index = source.lastIndexOf(search, index-1);
				} else {
					index = source.indexOf(search, index+1);
				}
			}
			
			return ++index < 1 ? 0 : index;
		}
		return 0;
	}
	
	public static Boolean KeyInStringList(final String source, final String key, final String separator) {
		return PegasusFunctions.keyinstringlist(source, key, separator);
	}
	
	/**
	 * Unlike the getlist functions, separator is not quoted and is read as a regular expression,
	 * so "|" splits between every character. split drops trailing empty items, and the comparison
	 * is exact and case-sensitive.
	 */
	public static Boolean keyinstringlist(final String source, final String key, final String separator) {
		if(source != null && separator != null) {
			final List<String> items = Arrays.asList(source.split(separator));
			return items.contains(key);
		}
		
		return false;
	}
	
	public static String GetListItem0(final String source, final int index, final String separator) {
		return PegasusFunctions.getlistitem0(source, index, separator);
	}
	
	/**
	 * The separator is quoted and matched literally. Indexes are zero-based and out of range gives
	 * an empty string. split drops trailing empty items, so "a,b," has only 2 items while ",a"
	 * keeps a leading empty one.
	 */
	public static String getlistitem0(final String source, final int index, final String separator) {
		if(source != null && separator != null) {
			final String[] items = source.split(Pattern.quote(separator));
			if(index < items.length && index >= 0) {
				return items[index];
			}
			
			return "";
		}
		
		return "";
	}
	
	public static String GetListItem(final String source, final int index, final String separator) {
		return PegasusFunctions.getlistitem(source, index, separator);
	}
	
	@Deprecated
	public static String getlisttem(final String source, final int index, final String separator) {
		LOG.error("Pegasus function 'getlisttem' will be disabled soon. Please contact Northwind support!");
		return PegasusFunctions.getlistitem(source, index, separator);
	}
	
	/**
	 * One-based version of getlistitem0: "a;b;c" with 2 and ";" gives "b"; 0 or past the end gives
	 * an empty string.
	 */
	public static String getlistitem(final String source, final int index, final String separator) {
		if(source != null && separator != null) {
			final String[] items = source.split(Pattern.quote(separator));
			if(index <= items.length && index >= 1) {
				return items[index-1];
			}
			
			return "";
		}
		
		return "";
	}
	
	public static Integer GetListIndex0(final String source, final String item, final String separator) {
		return PegasusFunctions.getlistindex0(source, item, separator);
	}
	
	/**
	 * Returns the zero-based index of the first item equal to item, or -1; with "a,,b" an empty
	 * item is found at index 1.
	 */
	public static Integer getlistindex0(final String source, final String item, final String separator) {
		if(source != null && item != null && separator != null) {
			final String[] items = source.split(Pattern.quote(separator));
			for(int i = 0; i < items.length; i++) {
				if(item.equals(items[i])) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	public static Integer GetListIndex(final String source, final String item, final String separator) {
		return PegasusFunctions.getlistindex(source, item, separator);
	}
	
	/**
	 * One-based version of getlistindex0, returning 0 when the item is absent or any argument is
	 * null.
	 */
	public static Integer getlistindex(final String source, final String item, final String separator) {
		if(source != null && item != null && separator != null) {
			final String[] items = source.split(Pattern.quote(separator));
			for(int i = 0; i < items.length; i++) {
				if(item.equals(items[i])) {
					return i+1;
				}
			}
		}
		
		return 0;
	}
	
	public static boolean regexpmatches(final String str, final String regex) {
		return PegasusFunctions.RegExpMatches(str, regex);
	}
	
	/**
	 * String.matches requires the whole text to match, so "abc" against "b" is false while ".*b.*"
	 * is true. An invalid pattern is not caught here and the PatternSyntaxException reaches the
	 * caller.
	 */
	public static boolean RegExpMatches(final String str, final String regex) {
		if(str != null && regex != null) {
			return str.matches(regex);
		} else {
			return false;
		}
	}
	
	public static String regexpextract(final String str, final String regex) {
		return PegasusFunctions.RegExpExtract(str, regex);
	}
	
	public static String RegExpExtract(final String str, final String regex) {
		return PegasusFunctions.RegExpExtract(str, regex, 0);
	}
	
	public static String regexpextract(final String str, final String regex, int group) {
		return PegasusFunctions.RegExpExtract(str, regex, group);
	}
	
	/**
	 * Returns the given group of the first match only; group 0 is the whole match, so "key=42"
	 * with "key=(\d+)" and group 1 gives "42". No match, a group number above groupCount or an
	 * invalid pattern gives an empty string. An optional group that took no part in the match
	 * makes matcher.group return null.
	 */
	public static String RegExpExtract(final String str, final String regex, int group) {
		if(str != null && regex != null && group >= 0) {
			try {
				final Pattern pattern = Pattern.compile(regex);
				final Matcher matcher = pattern.matcher(str);
				
				if(matcher.find()) {
					if(matcher.groupCount() >= group) {
						return matcher.group(group);
					}
				}
			} catch (PatternSyntaxException e) {
			}

			return "";
		} else {
			return "";
		}
	}
	
	public static String regexpreplace(final String str, final String regex, final String replacement) {
		return PegasusFunctions.RegExpReplace(str, regex, replacement);
	}
	
	/**
	 * Only the first match is replaced, like replaceFirst: "a1b2" with "\d" and "#" gives "a#b2".
	 * The replacement honours "$n" group references and backslash escapes. A null regex or
	 * replacement, no match or an invalid pattern returns the text unchanged; null text gives an
	 * empty string.
	 */
	public static String RegExpReplace(final String str, final String regex, final String replacement) {
		if(str == null) {
			return "";
		} else if(regex == null || replacement == null) {
			return str;
		}

		try {
			final Pattern pattern = Pattern.compile(regex);
			final Matcher matcher = pattern.matcher(str);
			
			if(matcher.find()) {
				final StringBuffer sb = new StringBuffer();
				matcher.appendReplacement(sb, replacement);
				matcher.appendTail(sb);
				
				return sb.toString();
			} else {
				return str;
			}
		} catch (PatternSyntaxException e) {
			return str;
		}
	}
	
	public static String regexppatternescape(final String str) {
		return PegasusFunctions.RegExpPatternEscape(str);
	}
	
	/**
	 * Pattern.quote wraps the text in \Q...\E so it matches literally when passed as a regex to
	 * the RegExp functions or to keyinstringlist.
	 */
	public static String RegExpPatternEscape(final String str) {
		if(str == null) {
			return "";
		}
		
		return Pattern.quote(str);
	}
	
	public static String regexpreplacementescape(final String str) {
		return PegasusFunctions.RegExpReplacementEscape(str);
	}
	
	/**
	 * Escapes "$" and backslashes so the text is inserted literally by RegExpReplace.
	 */
	public static String RegExpReplacementEscape(final String str) {
		if(str == null) {
			return "";
		}
		
		return Matcher.quoteReplacement(str);
	}
	
	/* Binary Encoding */
	
	public static String ByteArrayToString(final byte[] source) {
		// Decodes as UTF-8; malformed byte sequences become the replacement character U+FFFD
		// instead of failing.
		return new String(source, PegasusFunctions.UTF8);
	}
	
	public static String bytearraytostring(final byte[] source) {
		return PegasusFunctions.ByteArrayToString(source);
	}
	
	/**
	 * Each byte is printed as two lowercase hex digits, so n bytes give 2n characters; Formatter
	 * prints a negative byte as its unsigned value, so -1 gives "ff".
	 */
	public static String ByteArrayToHexString(final byte[] source) {
		final Formatter formatter = new Formatter(new StringBuilder(source.length * 2));
		
		for(int i = 0; i < source.length; i++) {
			formatter.format("%02x", source[i]);
		}
		
		return formatter.out().toString();
	}
	
	public static String bytearraytohexstring(final byte[] source) {
		return PegasusFunctions.ByteArrayToHexString(source);
	}
	
	public static byte[] StringToByteArray(final String source) {
		// Encodes as UTF-8, independent of the platform default charset.
		return source.getBytes(PegasusFunctions.UTF8);
	}
	
	public static byte[] stringtobytearray(final String source) {
		return PegasusFunctions.StringToByteArray(source);
	}
	
	/**
	 * Blank, null or "RFC4648" selects the basic encoder with no line breaks; "RFC2045" selects
	 * the MIME encoder, which breaks lines every 76 characters with CRLF. The name is compared
	 * case-insensitively and any other name gives an empty string.
	 */
	public static String base64encode(final byte[] source, final String specification) {
		if(specification == null || specification.isBlank() || specification.equalsIgnoreCase("RFC4648")) {
			return Base64.getEncoder().encodeToString(source);
		} else if(specification.equalsIgnoreCase("RFC2045")) {
			return Base64.getMimeEncoder().encodeToString(source);
		}
		
		return "";
	}
	
	public static String Base64Encode(final byte[] source, final String specification) {
		return PegasusFunctions.base64encode(source, specification);
	}
	
	public static String base64encode(final byte[] source) {
		return PegasusFunctions.base64encode(source, null);
	}
	
	public static String Base64Encode(final byte[] source) {
		return PegasusFunctions.base64encode(source, null);
	}
	
	/**
	 * The basic decoder throws IllegalArgumentException on any character outside the Base64
	 * alphabet, including line breaks, whereas the MIME decoder skips such characters. An unknown
	 * specification gives an empty array.
	 */
	public static byte[] base64decode(final String source, final String specification) {
		if(specification == null || specification.isBlank() || specification.equalsIgnoreCase("RFC4648")) {
			return Base64.getDecoder().decode(source);
		} else if(specification.equalsIgnoreCase("RFC2045")) {
			return Base64.getMimeDecoder().decode(source);
		}
		
		return new byte[] {};
	}
	
	public static byte[] Base64Decode(final String source, final String specification) {
		return PegasusFunctions.base64decode(source, specification);
	}
	
	public static byte[] base64decode(final String source) {
		return PegasusFunctions.base64decode(source, null);
	}
	
	public static byte[] Base64Decode(final String source) {
		return PegasusFunctions.base64decode(source, null);
	}
	
	/* Hash Functions */
	
	public static String UUID() {
		// Random UUID in its 36-character hyphenated text form.
		return UUID.randomUUID().toString();
	}
	
	public static String uuid() {
		return PegasusFunctions.UUID();
	}
	
	/**
	 * Returns the 64-byte digest; if the JRE lacks SHA-512, a fatal log entry is written and an
	 * empty array is returned.
	 */
	public static byte[] sha512(final byte[] input) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-512");
			return md.digest(input);
		} catch (final NoSuchAlgorithmException e) {
			LOG.fatal("Unable to use SHA-512. JRE is broken", e);
		}
		
		return new byte[] {};
	}
	
	public static byte[] SHA512(final byte[] input) {
		return PegasusFunctions.sha512(input);
	}
	
	public static byte[] sha512(final String input) {
		// Text is hashed as its UTF-8 bytes, so equal strings give equal digests on every
		// platform.
		return PegasusFunctions.sha512(input.getBytes(PegasusFunctions.UTF8));
	}
	
	public static byte[] SHA512(final String input) {
		return PegasusFunctions.sha512(input.getBytes(PegasusFunctions.UTF8));
	}
	
	public static String SHA256WithSeed(final String data, final String key) throws Exception{
		return sha256withseed(data, key);
	}
	
	public static String sha256withseed(final String data, final String key) throws Exception{
		// Both data and key are encoded as UTF-8 before the HMAC is computed.
		return SHA256WithSeed(data.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
	}
	
	public static String SHA256WithSeed(final byte[] data, final byte[] key) throws Exception{
		return sha256withseed(data, key);
	}
	
	/**
	 * Computes HMAC-SHA256 of data with key as the secret and returns the 32-byte result as 64
	 * lowercase hex characters. Checked exceptions from Mac are passed on to the caller instead of
	 * being logged.
	 */
	public static String sha256withseed(final byte[] data, final byte[] key) throws Exception{
	    final Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
	    final SecretKeySpec secretKey = new SecretKeySpec(key, "HmacSHA256");
	    sha256_HMAC.init(secretKey);
	    
	    final byte[] hash = sha256_HMAC.doFinal(data);
	    return ByteArrayToHexString(hash);
	}
	
	/**
	 * Returns the 32-byte digest, or an empty array after a fatal log entry when SHA-256 is
	 * unavailable.
	 */
	public static byte[] sha256(final byte[] input) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			return md.digest(input);
		} catch (final NoSuchAlgorithmException e) {
			LOG.fatal("Unable to use SHA-256. JRE is broken", e);
		}
		
		return new byte[] {};
	}
	
	public static byte[] SHA256(final byte[] input) {
		return PegasusFunctions.sha256(input);
	}
	
	public static byte[] sha256(final String input) {
		return PegasusFunctions.sha256(input.getBytes(PegasusFunctions.UTF8));
	}
	
	public static byte[] SHA256(final String input) {
		return PegasusFunctions.sha256(input.getBytes(PegasusFunctions.UTF8));
	}
	
	/**
	 * Returns the 16-byte digest, or an empty array after a fatal log entry when MD5 is
	 * unavailable.
	 */
	public static byte[] md5(final byte[] input) {
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			return md.digest(input);
		} catch (final NoSuchAlgorithmException e) {
			LOG.fatal("Unable to use MD5. JRE is broken", e);
		}
		
		return new byte[] {};
	}
	
	public static byte[] MD5(final byte[] input) {
		return PegasusFunctions.md5(input);
	}
	
	public static byte[] md5(final String input) {
		return PegasusFunctions.md5(input.getBytes(PegasusFunctions.UTF8));
	}
	
	public static byte[] MD5(final String input) {
		return PegasusFunctions.md5(input.getBytes(PegasusFunctions.UTF8));
	}
	
	public static String md5tostring(final byte[] input) {
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			final byte[] digest = md.digest(input);
			final StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < digest.length; ++i) {
				// Setting bit 0x100 forces three hex digits, and substring keeps the last two, so
				// byte 0x0A becomes "10a" and then "0a"; the digest always prints as 32 lowercase
				// characters.
				sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1, 3));
			}
			
			return sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			LOG.fatal("Unable to use MD5. JRE is broken", e);
		}
		
		return "";
	}
	
	public static String MD5ToString(final byte[] input) {
		return PegasusFunctions.md5tostring(input);
	}
	
	public static String md5tostring(final String input) {
		return PegasusFunctions.md5tostring(input.getBytes(PegasusFunctions.UTF8));
	}
	
	public static String MD5ToString(final String input) {
		return PegasusFunctions.md5tostring(input);
	}
	
	/* JSON */
	
	public static String tojson(Object o) {
		// Pretty printing is off here; output settings come from JsonUtil.createGson.
		return PegasusFunctions.toJson(o, false);
	}
	
	public static String toJson(Object o) {
		return PegasusFunctions.toJson(o, false);
	}
	
	public static String tojson(Object o, boolean prettyprint) {
		return PegasusFunctions.toJson(o, prettyprint);
	}
	
	/**
	 * Null gives an empty string rather than the JSON literal "null".
	 */
	public static String toJson(Object o, boolean prettyprint) {
		if(o == null) {
			return "";
		}
		
		final Gson gson = JsonUtil.createGson(prettyprint);
		return gson.toJson(o);
	}
	
	/* Peach */
	
	@RequiresPeach
	public static Area FindHolidayArea(String country, String postcode) {
		// Every holiday function obtains the manager from HolidayManagerLoader.getHolidayManager
		// and passes the country and postcode through unchanged.
		return HolidayManagerLoader.getHolidayManager().findArea(country, postcode);
	}
	
	@RequiresPeach
	public static Area findholidayarea(String country, String postcode) {
		return PegasusFunctions.FindHolidayArea(country, postcode);
	}
	
	@RequiresPeach
	public static ZonedDateTime NextWorkDay(TemporalAccessor start, Area area) {
		// Advances a single working day in the given area, with no separate target area.
		return PegasusFunctions.NextWorkDay(start, 1.0D, area);
	}
	
	@RequiresPeach
	public static ZonedDateTime nextworkday(TemporalAccessor start, Area area) {
		return PegasusFunctions.NextWorkDay(start, area);
	}
	
	@RequiresPeach
	public static ZonedDateTime NextWorkDay(TemporalAccessor start, double days, Area area) {
		return PegasusFunctions.NextWorkDay(start, days, area, null);
	}
	
	@RequiresPeach
	public static ZonedDateTime nextworkday(TemporalAccessor start, double days, Area area) {
		return PegasusFunctions.NextWorkDay(start, days, area);
	}
	
	@RequiresPeach
	public static ZonedDateTime NextWorkDay(TemporalAccessor start, double days, Area originArea, Area targetArea) {
		// The start is converted to a ZonedDateTime through TemporalUtil first; the day count is a
		// double and is passed on unchanged, so fractional values reach the manager as given.
		return HolidayManagerLoader.getHolidayManager().nextWorkDay(TemporalUtil.toZonedDateTime(start), days, originArea, targetArea);
	}
	
	@RequiresPeach
	public static ZonedDateTime nextworkday(TemporalAccessor start, double days, Area originArea, Area targetArea) {
		return PegasusFunctions.NextWorkDay(start, days, originArea, targetArea);
	}
	
	@RequiresPeach
	public static double WorkingDaysDifference(TemporalAccessor start, TemporalAccessor end, Area origin, Area target) {
		// Both endpoints are converted through TemporalUtil before the manager counts working days
		// between them with the origin and target areas.
		return HolidayManagerLoader.getHolidayManager().workingDaysDifference(TemporalUtil.toZonedDateTime(start), TemporalUtil.toZonedDateTime(end), origin, target);
	}
	
	@RequiresPeach
	public static double workingdaysdifference(TemporalAccessor start, TemporalAccessor end, Area origin, Area target) {
		return PegasusFunctions.WorkingDaysDifference(start, end, origin, target);
	}
}
