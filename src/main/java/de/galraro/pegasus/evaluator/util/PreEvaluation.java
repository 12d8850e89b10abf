package de.galraro.pegasus.evaluator.util;

import de.galraro.pegasus.evaluator.bo.PegasusEvaluator;
import de.galraro.pegasus.evaluator.bo.PegasusEvaluatorParseException;
import de.galraro.pegasus.evaluator.vo.EvaluatorOptions;

import java.util.Map;

/**
 * Abstract class to use for prevaluated variables in JEXL.
 * Can be extended to be a custom prevaluation class if needed.
 */
public abstract class PreEvaluation<T>
{

  private final Class<T> cls;
  private String expression;

  public PreEvaluation(Class<T> cls)
  {
    this.cls = cls;
  }

  public PreEvaluation(Class<T> cls, String expression)
  {
    this.cls = cls;
    this.expression = expression;
  }

  public String getExpression()
  {
    return this.expression;
  }

  public void setExpression(String expression)
  {
    this.expression = expression;
  }

  /**
   * Evaluates the stored expression with the given variables and options and converts the result
   * to the class given at construction.
   */
  public T evaluate(Map<String, Object> vars, EvaluatorOptions opts) throws PegasusEvaluatorParseException
  {
    return PegasusEvaluator.getInstance().<T>parse(this.expression, vars, opts, cls);
  }

  @Override
  public String toString()
  {
    return this.expression;
  }

}
