package de.galraro.pegasus.evaluator.util;

/**
 * Extension for a string YML mapping, can be used for variables that do not have the default string datatype.
 */
public class StringPreEvaluation extends PreEvaluation<String>
{

  public StringPreEvaluation()
  {
    super(String.class);
  }

  public StringPreEvaluation(String expression)
  {
    super(String.class, expression);
  }

}
