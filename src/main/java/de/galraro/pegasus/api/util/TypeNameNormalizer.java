package de.galraro.pegasus.api.util;

/**
 * Utility class to normalize strig type representations.
 * Note: this is not intended to convert between different types.
 * This only ensures that fully qualified generic Java class names of
 * common classes are changed to simple names.
 */
public class TypeNameNormalizer {
    
    /**
     * Normalize the given type name. 
     * Note: this is not intended to convert between different types.
     * This only ensures that fully qualified generic Java class names of
     * common classes are changed to simple names.
     * 
     * @param originalType the original type string.
     * @return the simplified type name.
     */
    public static String normalizeTypeName(String originalType) {
        // All "java.lang." occurrences are removed, including inside generic arguments, e.g.
        // "java.util.List<java.lang.String>" becomes "java.util.List<String>".
        String type = originalType.replace("java.lang.", "");
        // Matching is case-insensitive but only on the whole string, so a generic type like
        // "java.util.Map<String, Object>" falls through unchanged.
        switch (type.toLowerCase()) {
            case "java.util.date": {
                type = "Date";
                break;
            }
            case "java.util.hashmap": {
                type = "HashMap";
                break;
            }
            case "java.util.linkedhashmap": {
                type = "LinkedHashMap";
                break;
            }
            case "java.util.map": {
                type = "Map";
                break;
            }
            case "java.util.arraylist": {
                type = "ArrayList";
                break;
            }
            case "java.util.linkedlist": {
                type = "LinkedList";
                break;
            }
            case "java.util.list": {
                type = "List";
                break;
            }
            case "java.time.temporal.temporalaccessor": {
                type = "TemporalAccessor";
                break;
            }
            case "java.time.instant": {
                type = "Instant";
                break;
            }
            case "java.time.localdatetime": {
                type = "LocalDateTime";
                break;
            }
            case "java.time.zoneddatetime": {
                type = "ZonedDateTime";
                break;
            }
            case "de.galraro.pegasus.api.vo.peach.area": {
                type = "Area";
                break;
            }
            // Both package spellings of Area map to the same simple name.
            case "de.hsc.pegasus.api.vo.peach.area": {
                type = "Area";
                break;
            }
        }
        // Names with no case match are returned as they are after the java.lang removal; a null
        // input throws.
        return type;
    }
}
