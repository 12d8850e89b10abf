/*
 * Evaluates one JEXL script with a per-parser variable context and turns its result into the
 * script's declared return type. The script text is compiled once, in the constructor, and the
 * compiled form is reused for each parse call and shared with copies from newInstance. Variables
 * are set through setVar or setVars before parse. parse rewrites engine errors into
 * PegasusEvaluatorParseException messages and hands results of the wrong type to Converter.
 */
package de.galraro.pegasus.evaluator.bo;

import de.galraro.pegasus.api.bo.Parser;
import de.galraro.pegasus.api.util.include.PegasusFunctions;
import de.galraro.pegasus.evaluator.vo.EvaluatorOptions;
import de.galraro.pegasus.evaluator.vo.EvaluatorScript;
import de.galraro.pegasus.evaluator.vo.JexlCustomContext;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.introspection.JexlPermissions;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JexlParser<T> implements Parser<T> {

    private static final Logger LOG = LogManager.getLogger(JexlParser.class);

    private final EvaluatorScript script;
    private final JexlEngine jexlEngine;
    private JexlCustomContext varsContext;
    private final JexlScript executeScript;

    public JexlParser(EvaluatorScript<T> script) {
        this.script = script;
        // The engine uses JEXL's restricted permissions, widened to classes under
        // de.galraro.pegasus, so scripts can reach this project's classes.
        this.jexlEngine = new JexlBuilder().permissions(JexlPermissions.RESTRICTED.compose("de.galraro.pegasus.*")).create();
        this.varsContext = new JexlCustomContext<>();
        // createScript parses the text now, so a syntax error fails construction rather than
        // parse.
        this.executeScript = this.jexlEngine.createScript(script.getScript());
    }

    /**
     * Used by newInstance to share an existing engine and compiled script instead of compiling
     * again.
     */
    public JexlParser(EvaluatorScript script, JexlEngine jexlEngine, JexlCustomContext varsContext, JexlScript executeScript) {
        this.script = script;
        this.jexlEngine = jexlEngine;
        this.varsContext = varsContext;
        this.executeScript = executeScript;
    }

    public JexlCustomContext getVarsContext() {
        return varsContext;
    }

    public void setVarsContext(JexlCustomContext varsContext) {
        this.varsContext = varsContext;
    }

    public EvaluatorScript getScript() {
        return script;
    }

    /**
     * JEXL reports each variable as a path of names. Only the first segment is kept, so a.b.c
     * yields "a". The LinkedHashSet keeps first-seen order and drops duplicates.
     */
    public Set<String> getVariables() {
        Set<String> scriptVars = new LinkedHashSet<>();

        this.varsContext.convertVarsToString();
        Set<List<String>> allVars = this.executeScript.getVariables();
        for (List<String> allVar : allVars) {
            if (!allVar.isEmpty()) {
                scriptVars.add(allVar.get(0));
            }
        }

        return scriptVars;
    }

    public T parse() throws PegasusEvaluatorParseException {
        Object afterParse = null;
        try {
            // convertVarsToString runs on the context before every execution, as it does in
            // getVariables.
            this.varsContext.convertVarsToString();
            afterParse = this.executeScript.execute(this.varsContext);
        } catch (Throwable jem) {
            // The message starts with the quoted script text. When the engine message contains
            // "<init>", only the text after its first occurrence is appended.
            String error = "'" + this.script.getScript() + "' - ";
            if (jem.getMessage() != null && jem.getMessage().contains("<init>")) {
                error += jem.getMessage().split("<init>", -1)[1];
            } else {
                error += jem.getMessage();
            }
            String method = "";
            // The text between the first pair of single quotes is taken as a function name. If
            // PegasusFunctions has a public method by that name, " - False parameter" is added.
            // Messages without a quote, including a null message, rethrow the original Throwable
            // unchanged.
            if (jem.getMessage() != null && jem.getMessage().contains("'")) {
                method = jem.getMessage().split("'")[1];
                for (Method m : PegasusFunctions.class.getMethods()) {
                    if (method.equals(m.getName())) {
                        error += " - False parameter";
                        break;
                    }
                }
            } else {
                throw jem;
            }
            throw new PegasusEvaluatorParseException(error, jem);
        }
        LOG.debug("Script \"" + this.script.getScript() + "\": (Return type=" + script.getReturnType() + ") = " + afterParse);
        // A null result is returned as null without conversion. A result of the declared class or
        // a subclass is returned as is. Anything else goes to Converter, whose ConvertExeption is
        // unchecked and leaves parse uncaught.
        if (afterParse == null) {
            return null;
        } else if (afterParse.getClass().equals(this.script.getReturnType().getCls())) {
            return (T) afterParse;
        } else if (this.script.getReturnType().getCls().isAssignableFrom(afterParse.getClass())) {
            return (T) afterParse;
        }
        return (T) Converter.getInstance().convert(this.script.getReturnType(), afterParse);
    }

    public void setVar(String name, Object value) {
        this.varsContext.set(name, value);
    }

    /**
     * Replaces rather than merges: every earlier variable is cleared first.
     */
    public void setVars(Map<String, Object> vars) {
        this.varsContext.clear();
        this.varsContext.putAll(vars);
    }

    public void clear() {
        this.varsContext.clear();
    }

    /**
     * The copy shares the script and the compiled JexlScript but gets its own empty context; only
     * the evaluation options are carried over, so variables must be set again.
     */
    @Override
    public JexlParser<T> newInstance() {
        final JexlCustomContext varsCntxt = new JexlCustomContext<>();
        varsCntxt.setEvalOptions(this.varsContext.getEvalOptions());
        return new JexlParser<>(this.script, new JexlBuilder().create(), varsCntxt, this.executeScript);
    }

    public void setEvaluatorOptions(EvaluatorOptions evalOptions) {
        this.varsContext.setEvalOptions(evalOptions);
    }

    /**
     * Hash and equality use only the script and the variable context, so they change as variables
     * are set; the engine and compiled script are ignored.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 47 * hash + Objects.hashCode(this.script);
        hash = 47 * hash + Objects.hashCode(this.varsContext);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JexlParser<?> other = (JexlParser) obj;
        if (!Objects.equals(this.script, other.script)) {
            return false;
        }
        if (!Objects.equals(this.varsContext, other.varsContext)) {
            return false;
        }
        return true;
    }

}
