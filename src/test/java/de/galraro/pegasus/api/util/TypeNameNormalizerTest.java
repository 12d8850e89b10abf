/*
 * Pins the short names the two normalizers produce. TypeNameNormalizer drops the package of plain
 * java.lang, java.util and java.time names and of the Area type. For a generic name only the type
 * argument is shortened and the outer package stays. The evaluator variant also shortens
 * StringPreEvaluation and common java types.
 */
package de.galraro.pegasus.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.galraro.pegasus.evaluator.util.EvaluatorTypeNameNormalizer;

import org.junit.jupiter.api.Test;

class TypeNameNormalizerTest {

    @Test
    void shortensCommonTypeNames() {
        assertEquals("String", TypeNameNormalizer.normalizeTypeName("java.lang.String"));
        assertEquals("List", TypeNameNormalizer.normalizeTypeName("java.util.List"));
        assertEquals("java.util.List<String>", TypeNameNormalizer.normalizeTypeName("java.util.List<java.lang.String>"));
        assertEquals("ZonedDateTime", TypeNameNormalizer.normalizeTypeName("java.time.ZonedDateTime"));
        assertEquals("Area", TypeNameNormalizer.normalizeTypeName("de.galraro.pegasus.api.vo.peach.Area"));

        assertEquals("StringPreEvaluation", EvaluatorTypeNameNormalizer.normalizeTypeName("de.galraro.pegasus.evaluator.util.StringPreEvaluation"));
        assertEquals("Integer", EvaluatorTypeNameNormalizer.normalizeTypeName("java.lang.Integer"));
        assertEquals("Date", EvaluatorTypeNameNormalizer.normalizeTypeName("java.util.Date"));
    }
}
