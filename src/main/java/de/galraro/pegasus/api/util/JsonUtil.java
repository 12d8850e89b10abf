package de.galraro.pegasus.api.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Utility class to create JSON serializers and de-serializers.
 */
public class JsonUtil {

	/**
	 * Create a new gson client configured with typeAdapters for {@link Instant} and {@link ZonedDateTime}
	 * and without pretty printing and null serialization.
	 * 
	 * @return GSON client.
	 */
	public static Gson createGson() {
		return createGson(false);
	}
	
	/**
	 * Create a new gson client configured with typeAdapters for {@link Instant} and {@link ZonedDateTime}
	 * and with or without pretty printing and without null serialization.
	 * 
	 * @param prettyPrint is pretty printing expected?
	 * 
	 * @return GSON client.
	 */
	public static Gson createGson(boolean prettyPrint) {
		return createGson(prettyPrint, false);
	}
	
	/**
	 * Create a new gson client configured with typeAdapters for {@link Instant} and {@link ZonedDateTime}
	 * and with or without pretty printing and null serialization.
	 * 
	 * @param prettyPrint is pretty printing expected?
	 * @param serializeNulls is null serialization expected?
	 * 
	 * @return GSON client.
	 */
	public static Gson createGson(boolean prettyPrint, boolean serializeNulls) {
		// The date format applies only to java.util.Date values; Instant and ZonedDateTime go
		// through the adapters below.
		GsonBuilder builder = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
				.registerTypeAdapter(new TypeToken<Instant>() {}.getType(), new GsonInstantAdapter())
				.registerTypeAdapter(new TypeToken<ZonedDateTime>() {}.getType(), new GsonZonedDateTimeAdapter());
		if (prettyPrint) {
			builder = builder.setPrettyPrinting();
		}
		if (serializeNulls) {
			builder = builder.serializeNulls();
		}
		return builder.create();
	}
	
	/**
	 * On serialization, this adapter turns an {@link Instant} value into a string.
	 * On deserialization it does the opposite. Use together with {@link GsonZonedDateTimeAdapter}.
	 */
	public static class GsonInstantAdapter extends TypeAdapter<Instant> {
		
		@Override
		public void write(JsonWriter out, Instant value) throws IOException {
			String formatted = null;
			// A null value is written as a JSON null, which the writer may drop unless null
			// serialization is on.
			if (value != null)
				formatted = DateTimeFormatter.ISO_INSTANT.format(value);
			out.value(formatted);
		}

		@Override
		public Instant read(JsonReader in) throws IOException {
			// A JSON null token is consumed and read back as null.
			if (!in.hasNext())
				return null;
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			String formatted = in.nextString();
			if (formatted == null)
				return null;
			// Expects a UTC instant string such as 2024-01-01T00:00:00Z; any other text throws a
			// DateTimeParseException.
			return DateTimeFormatter.ISO_INSTANT.parse(formatted, Instant::from);
		}
		
	}
	
	/**
	 * On serialization, this adapter turns an {@link ZonedDateTime} value into a string.
	 * On deserialization it does the opposite. Use together with {@link GsonInstantAdapter} .
	 */
	public static class GsonZonedDateTimeAdapter extends TypeAdapter<ZonedDateTime> {

		@Override
		public void write(JsonWriter out, ZonedDateTime value) throws IOException {
			String formatted = null;
			if (value != null)
				formatted = DateTimeFormatter.ISO_INSTANT.format(value);
			out.value(formatted);
		}

		@Override
		public ZonedDateTime read(JsonReader in) throws IOException {
			if (!in.hasNext())
				return null;
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			String formatted = in.nextString();
			if (formatted == null)
				return null;
			// Parsing an ISO_INSTANT string in UTC yields a UTC-based ZonedDateTime, not the zone
			// the value was written with.
			return DateTimeFormatter.ISO_INSTANT.withZone(ZoneOffset.UTC).parse(formatted, ZonedDateTime::from);
		}

	}
	
}
