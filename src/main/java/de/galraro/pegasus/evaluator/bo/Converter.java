/*
 * Turns a value into a requested target type using a table of conversion functions, keyed first by
 * target ClassType and then by the input's exact runtime class. One shared instance is built
 * lazily, and its constructor fills the table once with numeric, boolean, date-time and
 * StringPreEvaluation conversions. registerConvert can add or replace entries on that shared
 * instance later. convert tries, in order: an exact class match, a registered function, toString
 * for String targets, and Gson JSON parsing for String inputs. When none of these applies it
 * raises ConvertExeption.
 */
package de.galraro.pegasus.evaluator.bo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.galraro.pegasus.api.util.JsonUtil;
import de.galraro.pegasus.api.util.include.PegasusFunctions;
import de.galraro.pegasus.api.vo.ClassType;
import de.galraro.pegasus.evaluator.util.StringPreEvaluation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Final with a private constructor, so the only instance is the one held by ConverterHolder; every
 * caller shares its table.
 */
public final class Converter {

    /**
     * Used only by the JSON fallback in convert, for String inputs that no registered function
     * handles.
     */
    private static final Gson GSON = JsonUtil.createGson();
    /**
     * The outer key is the target ClassType and the inner key is the input Class. Lookups
     * therefore depend on ClassType's equals and hashCode to match keys built separately for the
     * same class. Functions are stored raw, so type agreement between key and function is only
     * checked by the generics of registerConvert.
     */
    private final Map<ClassType, Map<Class, Function>> converter = new HashMap<>();

    /**
     * Wrapper and primitive targets (Double and double, Integer and int, and so on) are registered
     * separately. The table and the exact-class check in convert both compare classes exactly, and
     * int.class never equals Integer.class. A later registration for the same target and input
     * pair replaces an earlier one.
     */
    private Converter() {
        //Double
        //String
        this.registerConvert(new ClassType<Double>(Double.class), String.class, in -> Double.parseDouble(in));
        //Float
        this.registerConvert(new ClassType<Double>(Double.class), Float.class, in -> Double.valueOf(in));
        //Integer
        this.registerConvert(new ClassType<Double>(Double.class), Integer.class, in -> Double.valueOf(in));
        //Boolean
        this.registerConvert(new ClassType<Double>(Double.class), Boolean.class, in -> (in ? Double.valueOf(1) : Double.valueOf(0)));
        //Long
        this.registerConvert(new ClassType<Double>(Double.class), Long.class, in -> Double.valueOf(in));

        //double
        //String
        this.registerConvert(new ClassType<>(double.class), String.class, in -> Double.parseDouble(in));
        //Float
        this.registerConvert(new ClassType<>(double.class), Float.class, in -> Double.valueOf(in));
        //Integer
        this.registerConvert(new ClassType<>(double.class), Integer.class, in -> Double.valueOf(in));
        //Boolean
        this.registerConvert(new ClassType<>(double.class), Boolean.class, in -> (in ? Double.valueOf(1) : Double.valueOf(0)));
        //Long
        this.registerConvert(new ClassType<>(double.class), Long.class, in -> Double.valueOf(in));

        //Double
        this.registerConvert(new ClassType<Double>(Double.class), float.class, in -> Double.valueOf(in));
        // Every int fits exactly in a double, so this conversion loses nothing.
        this.registerConvert(new ClassType<Double>(Double.class), int.class, in -> Double.valueOf(in));
        // A boolean input becomes 1.0 when true and 0.0 when false, matching the Boolean-keyed
        // entry above.
        this.registerConvert(new ClassType<Double>(Double.class), boolean.class, in -> (in ? Double.valueOf(1) : Double.valueOf(0)));
        // A long above 2^53 may lose its lowest digits, e.g. 9007199254740993 becomes
        // 9007199254740992.0.
        this.registerConvert(new ClassType<Double>(Double.class), long.class, in -> Double.valueOf(in));

        //double
        this.registerConvert(new ClassType<>(double.class), float.class, in -> Double.valueOf(in));
        // The double.class target is a different key from Double.class, so each source is
        // registered again; the function still returns a boxed Double.
        this.registerConvert(new ClassType<>(double.class), int.class, in -> Double.valueOf(in));
        // Same 1.0 or 0.0 mapping as for the Double target.
        this.registerConvert(new ClassType<>(double.class), boolean.class, in -> (in ? Double.valueOf(1) : Double.valueOf(0)));
        // Same rounding as the Double target for longs beyond 2^53.
        this.registerConvert(new ClassType<>(double.class), long.class, in -> Double.valueOf(in));

        //double
        //Double
        this.registerConvert(new ClassType<>(double.class), Double.class, in -> in.doubleValue());

        //Double
        //double
        this.registerConvert(new ClassType<Double>(Double.class), double.class, in -> in);

        //Integer
        //Double
        this.registerConvert(new ClassType<Integer>(Integer.class), Double.class, in -> in.intValue());
        //Float
        this.registerConvert(new ClassType<Integer>(Integer.class), Float.class, in -> in.intValue());
        //String
        this.registerConvert(new ClassType<Integer>(Integer.class), String.class, in -> Integer.parseInt(in));
        //Boolean
        this.registerConvert(new ClassType<Integer>(Integer.class), Boolean.class, in -> (in ? 1 : 0));
        //Long
        this.registerConvert(new ClassType<Integer>(Integer.class), Long.class, in -> in.intValue());

        //Int
        //Double
        this.registerConvert(new ClassType<>(int.class), Double.class, in -> in.intValue());
        //Float
        this.registerConvert(new ClassType<>(int.class), Float.class, in -> in.intValue());
        //String
        this.registerConvert(new ClassType<>(int.class), String.class, in -> Integer.parseInt(in));
        //Boolean
        this.registerConvert(new ClassType<>(int.class), Boolean.class, in -> (in ? 1 : 0));
        //Long
        this.registerConvert(new ClassType<>(int.class), Long.class, in -> in.intValue());

        //Integer
        //double
        this.registerConvert(new ClassType<Integer>(Integer.class), double.class, in -> in.intValue());
        //float
        this.registerConvert(new ClassType<Integer>(Integer.class), float.class, in -> in.intValue());
        //Boolean
        this.registerConvert(new ClassType<Integer>(Integer.class), boolean.class, in -> (in ? 1 : 0));
        //Long
        this.registerConvert(new ClassType<Integer>(Integer.class), long.class, in -> in.intValue());

        //int
        //Double
        this.registerConvert(new ClassType<>(int.class), double.class, in -> in.intValue());
        //Float
        this.registerConvert(new ClassType<>(int.class), float.class, in -> in.intValue());
        //Boolean
        this.registerConvert(new ClassType<>(int.class), boolean.class, in -> (in ? 1 : 0));
        //Long
        this.registerConvert(new ClassType<>(int.class), long.class, in -> in.intValue());

        //int
        //Integer
        this.registerConvert(new ClassType<>(int.class), Integer.class, in -> in.intValue());

        //Integer
        //Int
        this.registerConvert(new ClassType<Integer>(Integer.class), int.class, in -> in);

        //Float
        //Integer
        this.registerConvert(new ClassType<Float>(Float.class), Integer.class, in -> Float.valueOf(in));
        //Double
        this.registerConvert(new ClassType<Float>(Float.class), Double.class, in -> Float.valueOf(in.floatValue()));
        //String
        this.registerConvert(new ClassType<Float>(Float.class), String.class, in -> Float.parseFloat(in));
        //Boolean
        this.registerConvert(new ClassType<Float>(Float.class), Boolean.class, in -> (in ? Float.valueOf(1) : Float.valueOf(0)));
        //Long
        this.registerConvert(new ClassType<Float>(Float.class), Long.class, in -> Float.valueOf(in));

        //Float
        //int
        this.registerConvert(new ClassType<Float>(Float.class), int.class, in -> Float.valueOf(in));
        //double
        this.registerConvert(new ClassType<Float>(Float.class), double.class, in -> Float.valueOf(in.floatValue()));
        //Boolean
        this.registerConvert(new ClassType<Float>(Float.class), boolean.class, in -> (in ? Float.valueOf(1) : Float.valueOf(0)));
        //Long
        this.registerConvert(new ClassType<Float>(Float.class), long.class, in -> Float.valueOf(in));

        //float
        //Integer
        this.registerConvert(new ClassType<>(float.class), Integer.class, in -> Float.valueOf(in));
        //Double
        this.registerConvert(new ClassType<>(float.class), Double.class, in -> Float.valueOf(in.floatValue()));
        //String
        this.registerConvert(new ClassType<>(float.class), String.class, in -> Float.parseFloat(in));
        //Boolean
        this.registerConvert(new ClassType<>(float.class), Boolean.class, in -> (in ? Float.valueOf(1) : Float.valueOf(0)));
        //Long
        this.registerConvert(new ClassType<>(float.class), Long.class, in -> Float.valueOf(in));

        //float
        //int
        this.registerConvert(new ClassType<>(float.class), int.class, in -> Float.valueOf(in));
        //double
        this.registerConvert(new ClassType<>(float.class), double.class, in -> Float.valueOf(in.floatValue()));
        //Boolean
        this.registerConvert(new ClassType<>(float.class), boolean.class, in -> (in ? Float.valueOf(1) : Float.valueOf(0)));
        //Long
        this.registerConvert(new ClassType<>(float.class), long.class, in -> Float.valueOf(in));

        //float
        //Float
        this.registerConvert(new ClassType<>(float.class), Float.class, in -> in.floatValue());

        //Float
        //float
        this.registerConvert(new ClassType<Float>(Float.class), float.class, in -> in);

        //Long
        //Integer
        this.registerConvert(new ClassType<Long>(Long.class), Integer.class, in -> Long.valueOf(in));
        //Double
        this.registerConvert(new ClassType<Long>(Long.class), Double.class, in -> Long.valueOf(in.longValue()));
        //Float
        this.registerConvert(new ClassType<Long>(Long.class), Float.class, in -> Long.valueOf(in.longValue()));
        //String
        this.registerConvert(new ClassType<Long>(Long.class), String.class, in -> Long.parseLong(in));
        //Boolean
        this.registerConvert(new ClassType<Long>(Long.class), Boolean.class, in -> (in ? Long.valueOf(1) : Long.valueOf(0)));

        //long
        //Integer
        this.registerConvert(new ClassType<>(long.class), Integer.class, in -> Long.valueOf(in));
        //Double
        this.registerConvert(new ClassType<>(long.class), Double.class, in -> Long.valueOf(in.longValue()));
        //Float
        this.registerConvert(new ClassType<>(long.class), Float.class, in -> Long.valueOf(in.longValue()));
        //String
        this.registerConvert(new ClassType<>(long.class), String.class, in -> Long.parseLong(in));
        //Boolean
        this.registerConvert(new ClassType<>(long.class), Boolean.class, in -> (in ? Long.valueOf(1) : Long.valueOf(0)));

        //Long
        //int
        this.registerConvert(new ClassType<Long>(Long.class), int.class, in -> Long.valueOf(in));
        //double
        this.registerConvert(new ClassType<Long>(Long.class), double.class, in -> Long.valueOf(in.longValue()));
        //float
        this.registerConvert(new ClassType<Long>(Long.class), float.class, in -> Long.valueOf(in.longValue()));
        //Boolean
        this.registerConvert(new ClassType<Long>(Long.class), boolean.class, in -> (in ? Long.valueOf(1) : Long.valueOf(0)));

        //long
        //int
        this.registerConvert(new ClassType<>(long.class), int.class, in -> Long.valueOf(in));
        //double
        this.registerConvert(new ClassType<>(long.class), double.class, in -> Long.valueOf(in.longValue()));
        //float
        this.registerConvert(new ClassType<>(long.class), float.class, in -> Long.valueOf(in.longValue()));
        //Boolean
        this.registerConvert(new ClassType<>(long.class), boolean.class, in -> (in ? Long.valueOf(1) : Long.valueOf(0)));

        //long
        //Long
        this.registerConvert(new ClassType<>(long.class), Long.class, in -> in.longValue());

        //Long
        //long
        this.registerConvert(new ClassType<Long>(Long.class), long.class, in -> in);

        //Boolean
        //String
        this.registerConvert(new ClassType<Boolean>(Boolean.class), String.class, in -> Boolean.parseBoolean(in));
        //Int
        this.registerConvert(new ClassType<Boolean>(Boolean.class), Integer.class, in -> (in != 0));
        //Double
        this.registerConvert(new ClassType<Boolean>(Boolean.class), Double.class, in -> (in != 0));
        //Float
        this.registerConvert(new ClassType<Boolean>(Boolean.class), Float.class, in -> (in != 0));
        //Long
        this.registerConvert(new ClassType<Boolean>(Boolean.class), Long.class, in -> (in != 0));

        //boolean
        //String
        this.registerConvert(new ClassType<>(boolean.class), String.class, in -> Boolean.parseBoolean(in));
        //Int
        this.registerConvert(new ClassType<>(boolean.class), Integer.class, in -> (in != 0));
        //Double
        this.registerConvert(new ClassType<>(boolean.class), Double.class, in -> (in != 0));
        //Float
        this.registerConvert(new ClassType<>(boolean.class), Float.class, in -> (in != 0));
        //Long
        this.registerConvert(new ClassType<>(boolean.class), Long.class, in -> (in != 0));

        //Boolean
        //int
        this.registerConvert(new ClassType<Boolean>(Boolean.class), int.class, in -> (in != 0));
        //double
        this.registerConvert(new ClassType<Boolean>(Boolean.class), double.class, in -> (in != 0));
        //float
        this.registerConvert(new ClassType<Boolean>(Boolean.class), float.class, in -> (in != 0));
        //Long
        this.registerConvert(new ClassType<Boolean>(Boolean.class), long.class, in -> (in != 0));

        //boolean
        //int
        this.registerConvert(new ClassType<>(boolean.class), int.class, in -> (in != 0));
        //double
        this.registerConvert(new ClassType<>(boolean.class), double.class, in -> (in != 0));
        //float
        this.registerConvert(new ClassType<>(boolean.class), float.class, in -> (in != 0));
        //Long
        this.registerConvert(new ClassType<>(boolean.class), long.class, in -> (in != 0));

        //boolean
        //Boolean
        this.registerConvert(new ClassType<>(boolean.class), Boolean.class, in -> in);

        //Boolean
        //boolean
        this.registerConvert(new ClassType<Boolean>(Boolean.class), boolean.class, in -> in);

        //Date
        //String
        this.registerConvert(new ClassType<Date>(Date.class), String.class, in -> {
            // A fresh SimpleDateFormat is built per call because its instances hold mutable
            // parsing state and are not safe to share between threads. The text must follow
            // day-month-year then 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // ParseException is checked and cannot escape a Function, so it is wrapped here;
            // convert rethrows an existing ConvertExeption unchanged rather than wrapping it
            // again.
            try {
                // Parsing uses the JVM default time zone and is lenient by default, so
                // out-of-range fields roll over; text after a parsable prefix is ignored.
                return sdf.parse(in);
            } catch (ParseException e) {
                // The ParseException is kept as the cause, so its error offset stays available to
                // the caller.
                throw new ConvertExeption("Unable to convert date", e);
            }
        });

        //String
        //Date
        this.registerConvert(new ClassType<String>(String.class), Date.class, in -> {
            // A new formatter per call for the same thread-safety reason as the parser above.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // Uses the same pattern as the String-to-Date parser, so the text can be parsed back;
            // milliseconds are dropped.
            return sdf.format(in);
        });

        //Instant
        //String
        this.registerConvert(new ClassType<Instant>(Instant.class), String.class, s -> {
            // TemporalFormat returns a ZonedDateTime (the ZonedDateTime entry below returns its
            // result directly); toInstant keeps the moment and drops the zone. This pattern
            // separates date and time with a literal T.
            return PegasusFunctions.TemporalFormat("yyyy-MM-dd'T'HH:mm:ssX", s).toInstant();
        });

        //LocalDateTime
        //String
        this.registerConvert(new ClassType<LocalDateTime>(LocalDateTime.class), String.class, s -> {
            // toLocalDateTime keeps the date and time fields and drops whatever zone the parse
            // attached; the pattern holds no offset.
            return PegasusFunctions.TemporalFormat("yyyy-MM-dd HH:mm:ss", s).toLocalDateTime();
        });

        //LocalDate
        //String
        this.registerConvert(new ClassType<LocalDate>(LocalDate.class), String.class, s -> {
            // Only the date fields survive; the pattern has no time part.
            return PegasusFunctions.TemporalFormat("yyyy-MM-dd", s).toLocalDate();
        });

        //ZonedDateTime
        //String
        this.registerConvert(new ClassType<ZonedDateTime>(ZonedDateTime.class), String.class, s -> {
            // Returned without conversion, since TemporalFormat already yields a ZonedDateTime.
            // The pattern matches the one used below to format ZonedDateTime back to text.
            return PegasusFunctions.TemporalFormat("yyyy-MM-dd HH:mm:ss XXX", s);
        });

        //String
        //Instant
        this.registerConvert(new ClassType<String>(String.class), Instant.class, t -> PegasusFunctions.FormatTemporal("yyyy-MM-dd'T'HH:mm:ssX", PegasusFunctions.ConvertTimeZone(t, "UTC")));

        //String
        //LocalDateTime
        this.registerConvert(new ClassType<String>(String.class), LocalDateTime.class, t -> PegasusFunctions.FormatTemporal("yyyy-MM-dd HH:mm:ss", t));

        //String
        //LocalDate
        this.registerConvert(new ClassType<String>(String.class), LocalDate.class, t -> PegasusFunctions.FormatTemporal("yyyy-MM-dd", t));

        //String
        //ZonedDateTime
        this.registerConvert(new ClassType<String>(String.class), ZonedDateTime.class, t -> PegasusFunctions.FormatTemporal("yyyy-MM-dd HH:mm:ss XXX", t));

        //String
        //StringPreEvaluation
        this.registerConvert(new ClassType<String>(String.class), StringPreEvaluation.class, t -> t.getExpression());

        //StringPreEvaluation
        //String
        this.registerConvert(new ClassType<StringPreEvaluation>(StringPreEvaluation.class), String.class, s -> new StringPreEvaluation(s));
    }

    /**
     * Initialization-on-demand holder: the table is built on the first call, and the JVM's class
     * initialization makes that happen once even with concurrent callers.
     */
    public static Converter getInstance() {
        return ConverterHolder.INSTANCE;
    }

    /**
     * Conversion failures surface as ConvertExeption, an unchecked exception; any other
     * RuntimeException from a registered function is wrapped into one.
     */
    public <R, I> R convert(ClassType<R> returnType, I in) throws ConvertExeption {
        // A null returnType skips all conversion and returns the input as is, through an unchecked
        // cast, so the caller receives whatever type was passed in.
        if (returnType != null) {
            // A null input with a non-null returnType is rejected in the else branch; no function
            // is tried for it.
            if (in != null) {
                // This is exact class equality, not assignability: an Integer requested as Integer
                // is returned as the same object, but a subclass instance does not take this
                // shortcut.
                if (returnType.getCls().equals(in.getClass())) {
                    return (R) in;
                }

                // The function map for the target; it is null when nothing was registered for this
                // ClassType.
                Map<Class, Function> inner = converter.get(returnType);
                if (inner != null) {
                    // The lookup uses the exact runtime class only, with no search through
                    // superclasses or interfaces; a subclass of Date, for example, does not find
                    // the Date-keyed entry.
                    Function con = inner.get(in.getClass());
                    if (con != null) {
                        // Example: converting String "abc" to Integer runs Integer.parseInt, which
                        // throws NumberFormatException; that exception ends up wrapped below.
                        try {
                            return (R) con.apply(in);
                        } catch (RuntimeException e) {
                            // ConvertExeption thrown inside a function, such as the Date parse
                            // failure, keeps its own message.
                            if (e instanceof ConvertExeption) {
                                throw e;
                            } else {
                                // The message names the input class and the ClassType's toString,
                                // with the original exception as the cause.
                                throw new ConvertExeption("Unable to convert '" + in.getClass().toString() + "' to '" + returnType.toString() + "'", e);
                            }
                        }
                    } else {
                        // This applies only when the target has a map but no entry for this input
                        // class; e.g. a Character 'x' requested as String becomes "x".
                        if (returnType.getCls().equals(String.class)) {
                            return (R) in.toString();
                        }
                    }
                }

                // Reached when there is no map, no matching function, or a non-String target; only
                // String input gets the JSON attempt.
                if (in.getClass().equals(String.class)) {
                    try {
                        // Example: the text {"a":1} is parsed into an instance of the target class
                        // by Gson's reflective mapping.
                        return GSON.fromJson((String) in, returnType.getCls());
                    } catch (JsonSyntaxException ex) {
                        // Only the cause is kept, so the JsonSyntaxException's own message is
                        // lost, and the cause may be null.
                        throw new ConvertExeption(ex.getCause());
                    }
                }

                // Non-String input with no matching function and a non-String target ends here,
                // e.g. a Boolean requested as Date.
                throw new ConvertExeption(in + " has no ClassType!");
            } else {
                // Reached only for a null input; the message refers to the returnType.
                throw new ConvertExeption("No converter matched for returnType " + returnType + " defined!");
            }
        } else {
            return (R) in;
        }
    }

    /**
     * Gets or creates the inner map for the target, then stores the function under the input
     * class. A second call for the same pair overwrites the first. The generics make the
     * function's input match inputType at compile time.
     */
    public <R, I> void registerConvert(ClassType<R> returnType, Class<? extends I> inputType, Function<I, R> con) {
        Map<Class, Function> inner = this.converter.get(returnType);
        // A new inner map is created only on the first registration for this target.
        if (inner == null) {
            inner = new HashMap<>();
        }
        inner.put(inputType, con);
        // Writing the map back is what stores a newly created inner map; for an existing one it is
        // a harmless re-put.
        this.converter.put(returnType, inner);
    }

    /**
     * True only when at least one function is registered for the type. The exact-match, toString
     * and JSON fallbacks of convert are not counted, so convert can still succeed when this
     * returns false.
     */
    public boolean hasConverter(ClassType type) {
        Map<Class, Function> converters = this.converter.get(type);
        return converters != null && !converters.isEmpty();
    }

    private static class ConverterHolder {

        /**
         * Created when the holder class is first touched, which happens only through getInstance.
         */
        private static final Converter INSTANCE = new Converter();
    }
}
