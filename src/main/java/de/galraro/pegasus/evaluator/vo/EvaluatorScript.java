/*
 * Pairs a script's text with a return type, which is passed on to the Script superclass. Equality
 * and hashing extend the superclass versions with the script text, so two scripts match only when
 * the superclass finds them equal and their texts are equal, null included.
 */
package de.galraro.pegasus.evaluator.vo;

import de.galraro.pegasus.api.bo.Script;
import de.galraro.pegasus.api.vo.ClassType;

import java.util.Objects;

/**
 * JEXL script text together with the type its result is converted to.
 */
public class EvaluatorScript<T> extends Script<T>
{

  private final String script;

  public EvaluatorScript(String script, Class<T> returnType)
  {
    // A plain Class is wrapped in ClassType, so both constructors reach the superclass the same
    // way.
    this(script, new ClassType<>(returnType));
  }

  public EvaluatorScript(String script, ClassType<T> returnType)
  {
    super(returnType);
    this.script = script;
  }

  public String getScript()
  {
    return this.script;
  }

  @Override
  public int hashCode()
  {
    // The superclass hash is multiplied by 59 and the script hash added, so both parts that equals
    // compares feed the hash.
    return 59 * super.hashCode() + Objects.hashCode(this.script);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    final EvaluatorScript<?> other = (EvaluatorScript<?>)obj;
    return Objects.equals(this.script, other.script);
  }

}
