package de.galraro.pegasus.evaluator.vo;

import de.galraro.pegasus.api.util.include.PegasusFunctions;
import de.galraro.pegasus.evaluator.bo.PegasusEvaluatorPreEvalException;
import de.galraro.pegasus.evaluator.util.PreEvaluation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.apache.commons.jexl3.JexlContext;

/**
 * Custom JEXL context.
 * Uses "_var_" prefix for actual variables so the case-sensitivity of variables can be used no matter what.
 * (Function names receive no prefix so they are shared among all cases)
 */
public class JexlCustomContext<T> implements JexlContext, JexlContext.NamespaceResolver
{
  public static final String VAR_PREFIX = "_var_";

  private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle");

  private final static List<String> FUNCTIONS = new ArrayList<>();
  private final Map<String, Object> rawVariables;
  private Map<String, Object> variables;

  private EvaluatorOptions evalOptions;

  /*
   * Loads all function names to store them for fast hit query on the functions.
   */
  static
  {
    // Uses public methods only, including inherited Object methods such as toString and equals.
    for (Method m : PegasusFunctions.class.getMethods())
    {
      FUNCTIONS.add(m.getName());
    }
  }

  public JexlCustomContext()
  {
    this.evalOptions = EvaluatorOptions.DEFAULT;
    this.variables = new HashMap<>();
    this.rawVariables = new HashMap<>();
  }

  /**
   * Takes effect only when the option is set. Null values become an empty string and PreEvaluation
   * values are kept so they still evaluate later. rawVariables is not converted.
   */
  public void convertVarsToString()
  {
    Map<String, Object> stringVars = new HashMap<>();
    if (this.evalOptions.isConvertVarsToString())
    {
      for (Map.Entry<String, Object> entry : this.variables.entrySet())
      {
        Object value = entry.getValue();
        if (value != null && value instanceof PreEvaluation)
        {
          stringVars.put(entry.getKey(),value);
        } else if (value == null)
        {
          stringVars.put(entry.getKey(), "");
        } else
        {
          stringVars.put(entry.getKey(), String.valueOf(value));
        }
      }
      this.variables = stringVars;
    }
  }

  @Override
  public Object get(String name)
  {
    String newVar = VAR_PREFIX + (evalOptions.isCaseSensitiveVars() ? name : name.toLowerCase());

    /*
     * Make sure that functions never have prefix because method name must always match exactly.
     */
    if (FUNCTIONS.contains(newVar))
    {
      return null;
    }

    Object var = this.variables.get(newVar);

    if (var != null)
    {
      if (var instanceof PreEvaluation)
      {
        PreEvaluation pe = (PreEvaluation)var;
        // The unprefixed name is passed so that error messages show the name the script used.
        return evaluatePreEval(name, pe);
      }

      return var;
    } else
    {
      /*
       * Special case to return null because it was defined explicitly.
       *
       * Another runtime exception can also occur if an unknown variable is mixed with a null variable inside one condition/calculation
       * so null as undefined must be disabled as well if this is the target behaviour.
       *
       * e.g. One plus $null would normally fail if a $myExistingVar is null as well without this setting enabled.
       */
      if (!evalOptions.isNullAsUndefined() && this.variables.containsKey(newVar))
      {
        return null;
      }

      if (evalOptions.isUndefAsEmpty())
      {
        return "";
      }

      //Will yield an error at runtime
      return null;
    }
  }

  public void set(String name, Object value)
  {
    this.rawVariables.put(name,value);
    // Keys are built with the case setting in force now. Changing the options later does not
    // re-key stored entries, so lookups can then miss.
    this.variables.put(VAR_PREFIX + (evalOptions.isCaseSensitiveVars() ? name : name.toLowerCase()),value);
  }

  @Override
  public boolean has(String name)
  {
    String newVar = evalOptions.isCaseSensitiveVars() ? name : name.toLowerCase();

    //Functions are never registered with prefix
    if (FUNCTIONS.contains(newVar))
    {
      return false;
    }

    newVar = VAR_PREFIX + newVar;

    // With undefAsEmpty on, every non-function name is reported as defined, and get returns "" for
    // unknown names.
    return evalOptions.isUndefAsEmpty() ? true : this.variables.containsKey(newVar);
  }

  public void clear()
  {
    this.variables.clear();
    this.rawVariables.clear();
  }

  public void putAll(Map<String, Object> map)
  {
    this.rawVariables.putAll(map);
    for(Map.Entry<String, Object> entry : map.entrySet())
    {
      String key = entry.getKey();
      if(!evalOptions.isCaseSensitiveVars())
      {
        key = key.toLowerCase();
      }

      key = VAR_PREFIX + key;

      this.variables.put(key,entry.getValue());
    }
  }

  public Map<String, Object> getVariables()
  {
    return this.variables;
  }

  @Override
  public Object resolveNamespace(String prefix)
  {
    return new PegasusFunctions();
  }

  public void setEvalOptions(EvaluatorOptions evalOptions)
  {
    this.evalOptions = evalOptions;
  }

  public EvaluatorOptions getEvalOptions()
  {
    return this.evalOptions;
  }

  /**
   * Throws at once if the current options forbid pre-evaluation. The nested evaluation runs with
   * that flag set, so a pre-evaluation that refers to another pre-evaluation fails instead of
   * recursing.
   */
  @SuppressWarnings("unchecked")
  private Object evaluatePreEval(String varName, PreEvaluation pe)
  {
    if(this.evalOptions.isFailOnPreEvaluations())
    {
      throw new PegasusEvaluatorPreEvalException(BUNDLE.getString("PreEval.usingPreEval").replace("%varname%",varName));
    }

    try
    {
      // The nested evaluation gets the raw, unprefixed variables, so lowercasing and string
      // conversion are not applied to them.
      EvaluatorOptions newOpts = this.evalOptions.failOnPreEvaluations(true);
      return pe.evaluate(this.rawVariables, newOpts);
    } catch (PegasusEvaluatorPreEvalException e)
    {
      /*
           Need special rethrow as prevalidation could call Pegasus.parse using another prevalidation.
           (The first one failed because of "failOnPrevalidation(true)" and the second the same way)
       */
      throw new PegasusEvaluatorPreEvalException(BUNDLE.getString("PreEval.preEvalUsingPreEval").replace("%varname%",varName),e);
    } catch (Throwable t)
    {
      // Any other failure is wrapped together with the variable name and expression text.
      throw new PegasusEvaluatorPreEvalException(BUNDLE.getString("PreEval.preEvalFailed").replace("%varname%",varName).replace("%expression%",pe.toString()),t);
    }
  }

  @Override
  public String toString()
  {
    return "JexlCustomContext{variables=" + variables + ", evalOptions=" + evalOptions + '}';
  }

  @Override
  public int hashCode()
  {
    int hash = 5;
    hash = 37 * hash + Objects.hashCode(this.variables);
    hash = 37 * hash + Objects.hashCode(this.rawVariables);
    hash = 37 * hash + Objects.hashCode(this.evalOptions);
    return hash;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    final JexlCustomContext<?> other = (JexlCustomContext)obj;
    if (!Objects.equals(this.variables, other.variables))
    {
      return false;
    }
    if (!Objects.equals(this.rawVariables, other.rawVariables))
    {
      return false;
    }
    if (!Objects.equals(this.evalOptions, other.evalOptions))
    {
      return false;
    }
    return true;
  }


}
