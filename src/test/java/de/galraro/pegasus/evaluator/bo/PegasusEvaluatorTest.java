/*
 * Exercises PegasusEvaluator from the outside: single parses with and without variables and result
 * classes, runs of one script over many variable sets, prepared mappings of named statements,
 * listing a script's variables, the reusable JexlParser, and how EvaluatorOptions and
 * pre-evaluated variables change results or errors. Calls without a result class return strings;
 * an explicit class makes the result that type. Options are derived from EvaluatorOptions.DEFAULT
 * with chained setters, and the test that changes the global default restores it in a finally
 * block so the other tests see the standard behaviour.
 */
package de.galraro.pegasus.evaluator.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galraro.pegasus.api.bo.Script;
import de.galraro.pegasus.api.vo.ClassType;
import de.galraro.pegasus.evaluator.util.StringPreEvaluation;
import de.galraro.pegasus.evaluator.vo.EvaluatorOptions;
import de.galraro.pegasus.evaluator.vo.EvaluatorScript;
import de.galraro.pegasus.evaluator.vo.MappingValue;
import de.galraro.pegasus.evaluator.vo.PreparedMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PegasusEvaluatorTest {

    private final PegasusEvaluator evaluator = PegasusEvaluator.getInstance();

    @Test
    void parsesWithAndWithoutVariablesIntoTheAskedClass() throws Exception {
        // Without a result class the value comes back as a string, so 1 + 2 gives "3".
        assertEquals("3", evaluator.parse("1 + 2"));
        assertEquals("Hello World", evaluator.parse("greeting + ' ' + name", Map.of("greeting", "Hello", "name", "World")));
        // The same script yields Integer 10 or Double 10.0 depending only on the class asked for.
        assertEquals(10, evaluator.parse("a * 2", Map.of("a", 5), Integer.class));
        assertEquals(10.0, evaluator.parse("a * 2", Map.of("a", 5), Double.class));
        assertEquals(Boolean.TRUE, evaluator.parse("1 < 2", Boolean.class));
    }

    @Test
    void runtimeErrorBecomesParseExceptionNamingTheScript() {
        // undefAsEmpty(false) turns an unknown variable into an error instead of an empty value.
        PegasusEvaluatorParseException ex = assertThrows(PegasusEvaluatorParseException.class,
                () -> evaluator.parse("missing + 1", Map.of(), EvaluatorOptions.DEFAULT.undefAsEmpty(false)));
        // The message begins with the quoted script and " - ", followed by the underlying error
        // text.
        assertTrue(ex.getMessage().startsWith("'missing + 1' - "), ex.getMessage());
        assertTrue(ex.getMessage().contains("variable 'missing' is undefined"), ex.getMessage());
    }

    @Test
    void parsesKeyedVariableSetsInParallel() throws Exception {
        Map<String, Map<String, Object>> sets = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            sets.put("k" + i, Map.of("a", i));
        }
        // Ten keyed sets with a trailing count of 3 still give one result per key, keyed as the
        // input, so k4 maps to 40.
        Map<String, Integer> results = evaluator.parseScriptMultiple("a * 10", sets, EvaluatorOptions.DEFAULT, Integer.class, 3);
        assertEquals(10, results.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(i * 10, results.get("k" + i));
        }
        // The two-argument form uses the default options and returns strings.
        Map<String, String> fewSets = evaluator.parseScriptMultiple("a + 1", Map.of("x", Map.of("a", 1)));
        assertEquals(Map.of("x", "2"), fewSets);
    }

    @Test
    void parsesListedVariableSetsKeepingTheirOrder() throws Exception {
        List<Map<String, Object>> sets = new ArrayList<>();
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            sets.add(Map.of("a", i));
            expected.add(i * 10);
        }
        // Eleven sets with a count of 3 do not divide evenly, yet the results come back in input
        // order.
        assertEquals(expected, evaluator.parseScriptMultiple("a * 10", sets, EvaluatorOptions.DEFAULT, Integer.class, 3));
        List<String> strings = evaluator.parseScriptMultiple("a + 1", List.of(Map.of("a", 1), Map.of("a", 2)));
        assertEquals(List.of("2", "3"), strings);
    }

    @Test
    void failingVariableSetFailsTheWholeRun() {
        // Only the second set lacks a; with undefAsEmpty(false) that one set is enough to make the
        // whole call throw.
        List<Map<String, Object>> sets = List.of(Map.of("a", 1), Map.of("b", 2), Map.of("a", 3), Map.of("a", 4));
        PegasusEvaluatorParseException ex = assertThrows(PegasusEvaluatorParseException.class,
                () -> evaluator.parseScriptMultiple("a + 1", sets, EvaluatorOptions.DEFAULT.undefAsEmpty(false), String.class, 2));
        assertTrue(ex.getMessage().contains("variable 'a' is undefined"), ex.getMessage());
    }

    @Test
    void preparedMappingsFromLinesMapAndList() throws Exception {
        Map<String, Object> vars = Map.of("a", 5, "name", "pegasus");

        // Each line is name=expression; CRLF and LF separators are both accepted, and results are
        // strings, so a == 5 gives "true".
        PreparedMapping fromLines = evaluator.prepareMapping("double=a * 2\r\nupper=Upper(name)\nexpr=a == 5");
        assertEquals(Map.of("double", "10", "upper", "PEGASUS", "expr", "true"), evaluator.executeMapping(fromLines, vars));

        // A LinkedHashMap from name to expression is the other text source; with a = 5, x, y and z
        // give 6, pegasus and 4.
        Map<String, String> input = new LinkedHashMap<>();
        input.put("x", "a + 1");
        input.put("y", "Lower(name)");
        input.put("z", "a - 1");
        assertEquals(Map.of("x", "6", "y", "pegasus", "z", "4"),
                evaluator.executeMapping(evaluator.prepareMapping(input), vars, EvaluatorOptions.DEFAULT, 2));

        // Each MappingValue carries its own result class, and executeMappingObject returns
        // converted objects: with a = 5, i is Integer 10 and d is Double 2.5.
        PreparedMapping fromList = evaluator.prepareMapping(List.of(new MappingValue<>("i", "a * 2", Integer.class),
                new MappingValue<>("d", "a / 2.0", Double.class)));
        assertEquals(Map.of("i", 10, "d", 2.5), evaluator.executeMappingObject(fromList, vars));
    }

    @Test
    void failingMappingStatementsAreCollectedInOneException() {
        // The first statement succeeds while the other two call functions with too many arguments.
        PreparedMapping pm = evaluator.prepareMapping("ok=a + 1\nfirst=Upper(1, 2, 3)\nsecond=Lower(1, 2)");
        PegasusEvaluatorParseException ex = assertThrows(PegasusEvaluatorParseException.class,
                () -> evaluator.executeMapping(pm, Map.of("a", 1), EvaluatorOptions.DEFAULT, 1));
        // Both failures show up in one exception, each tagged with its statement name and quoted
        // expression, so execution does not stop at the first failure.
        assertTrue(ex.getMessage().contains("first): 'Upper(1, 2, 3)'"), ex.getMessage());
        assertTrue(ex.getMessage().contains("second): 'Lower(1, 2)'"), ex.getMessage());
    }

    @Test
    void listsTheVariablesOfAScript() {
        // Only root names are listed: b.c contributes b, and the function name Upper is left out
        // while its argument d is kept.
        assertEquals(Set.of("a", "b", "d"), evaluator.getVariablesFromScript("a + b.c + Upper(d)"));
    }

    @Test
    void parserForAdvancedCallers() throws Throwable {
        // The parser keeps its variables between parse calls; setVar replaces one entry, so b = 10
        // turns 3 into 11.
        JexlParser<Integer> parser = evaluator.createParser(new EvaluatorScript<>("a + b", Integer.class));
        parser.setVars(Map.of("a", 1, "b", 2));
        assertEquals(3, parser.parse());
        parser.setVar("b", 10);
        assertEquals(11, parser.parse());

        // The copy has its own variables: setting them there gives 300 and leaves the original at
        // 11.
        JexlParser<Integer> copy = parser.newInstance();
        copy.setVars(Map.of("a", 100, "b", 200));
        assertEquals(300, copy.parse());
        assertEquals(11, parser.parse());

        // After clear no variables remain, so with undefAsEmpty(false) a + b fails.
        parser.clear();
        parser.setEvaluatorOptions(EvaluatorOptions.DEFAULT.undefAsEmpty(false));
        assertThrows(PegasusEvaluatorParseException.class, parser::parse);

        // A plain anonymous Script subclass, unlike the EvaluatorScript used above, is refused
        // with IllegalArgumentException.
        Script<String> other = new Script<>(new ClassType<>(String.class)) {
        };
        assertThrows(IllegalArgumentException.class, () -> evaluator.createParser(other, Map.of()));
    }

    @Test
    void optionsChangeTheResult() throws Exception {
        // A HashMap is used because Map.of rejects null values and the test needs one.
        Map<String, Object> vars = new HashMap<>();
        vars.put("A", 5);
        vars.put("nothing", null);

        // Names match case-insensitively by default, so a finds the value stored under A.
        assertEquals("5", evaluator.parse("a", vars));
        // With case-sensitive names a is unknown, and the default undefAsEmpty turns it into an
        // empty string.
        assertEquals("", evaluator.parse("a", vars, EvaluatorOptions.DEFAULT.caseSensitiveVars(true)));
        assertEquals("5", evaluator.parse("A", vars, EvaluatorOptions.DEFAULT.caseSensitiveVars(true)));

        assertEquals("", evaluator.parse("unknown", vars));
        assertThrows(PegasusEvaluatorParseException.class,
                () -> evaluator.parse("unknown", vars, EvaluatorOptions.DEFAULT.undefAsEmpty(false)));

        // By default a null value counts as undefined and prints empty; with
        // nullAsUndefined(false) the null itself is returned.
        assertEquals("", evaluator.parse("nothing", vars));
        assertNull(evaluator.parse("nothing", vars, EvaluatorOptions.DEFAULT.nullAsUndefined(false)));

        assertEquals("10", evaluator.parse("a + a", vars));
        // convertVarsToString makes both operands strings, so + concatenates 5 and 5 into "55"
        // instead of adding to 10.
        assertEquals("55", evaluator.parse("a + a", vars, EvaluatorOptions.DEFAULT.convertVarsToString(true)));
    }

    @Test
    void setDefaultChangesEveryDefaultCall() throws Exception {
        try {
            // setDefault changes the options behind every call without explicit options; the
            // finally block puts a fresh EvaluatorOptions back so later tests are unaffected.
            EvaluatorOptions.setDefault(new EvaluatorOptions().caseSensitiveVars(true));
            assertEquals("", evaluator.parse("a", Map.of("A", 5)));
        } finally {
            EvaluatorOptions.setDefault(new EvaluatorOptions());
        }
        assertEquals("5", evaluator.parse("a", Map.of("A", 5)));
    }

    @Test
    void preEvaluatedVariablesEvaluateTheirExpression() throws Exception {
        // The StringPreEvaluation is evaluated with the same variables before use, so twice
        // becomes 6 and is appended to 'x'.
        Map<String, Object> vars = Map.of("x", 3, "twice", new StringPreEvaluation("x * 2"));
        assertEquals("x6", evaluator.parse("'x' + twice", vars));
    }

    @Test
    void preEvaluationRulesFailWithTheBundleMessage() {
        Map<String, Object> vars = Map.of("x", 3, "twice", new StringPreEvaluation("x * 2"),
                "nested", new StringPreEvaluation("twice + 1"), "broken", new StringPreEvaluation("x +* 2"));

        // A pre-evaluation may not read another pre-evaluated variable: the outer message names
        // nested and its cause names twice.
        Throwable nested = assertThrows(PegasusEvaluatorPreEvalException.class, () -> evaluator.parse("nested", vars));
        assertEquals("Pre-evaluated variable nested reads another pre-evaluated variable.", nested.getMessage());
        assertEquals("Variable twice is pre-evaluated, and pre-evaluations are not allowed here.", nested.getCause().getMessage());

        // failOnPreEvaluations(true) forbids reading any pre-evaluated variable, even one that
        // would evaluate fine.
        Throwable forbidden = assertThrows(PegasusEvaluatorPreEvalException.class,
                () -> evaluator.parse("twice", vars, EvaluatorOptions.DEFAULT.failOnPreEvaluations(true)));
        assertEquals("Variable twice is pre-evaluated, and pre-evaluations are not allowed here.", forbidden.getMessage());

        // A syntax error inside the stored expression is reported with both the variable name and
        // the expression text.
        Throwable broken = assertThrows(PegasusEvaluatorPreEvalException.class, () -> evaluator.parse("broken", vars));
        assertEquals("Pre-evaluation of variable broken with the expression x +* 2 failed.", broken.getMessage());
    }
}
