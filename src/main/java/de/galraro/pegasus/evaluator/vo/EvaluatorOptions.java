/*
 * Holds five boolean switches for the evaluator and hands out changed copies: each option-named
 * method copies the receiver with the copy constructor, sets one field and returns the copy,
 * leaving the receiver as it was. DEFAULT is the single shared instance that setDefault changes in
 * place. equals and hashCode compare all five fields.
 */
package de.galraro.pegasus.evaluator.vo;

public class EvaluatorOptions
{
  /**
   * JexlCustomContext.get treats a variable mapped to null as missing when true; when false a key
   * that is present with a null value yields null.
   */
  private boolean nullAsUndefined = true;
  /**
   * When true, get returns "" for unknown variables and has reports true for every non-function
   * name.
   */
  private boolean undefAsEmpty = true;
  /**
   * When false, names are lower-cased on both storing and lookup, so "Foo" and "foo" are one
   * variable.
   */
  private boolean caseSensitiveVars = false;
  /**
   * When true, convertVarsToString turns each value into a String and null into "", leaving
   * PreEvaluation values as they are.
   */
  private boolean convertVarsToString = false;
  /**
   * When true, reading a PreEvaluation variable throws; JexlCustomContext sets it on the options
   * handed to a pre-evaluation so a nested one fails.
   */
  private boolean failOnPreEvaluations = false;

  /**
   * JexlCustomContext stores this reference as-is, so setDefault also changes contexts made
   * earlier; copies taken from DEFAULT keep their values.
   */
  public final static EvaluatorOptions DEFAULT = new EvaluatorOptions();

  public EvaluatorOptions()
  {

  }

  /**
   * A new field must be copied here and added to setDefault, toString, hashCode and equals.
   */
  public EvaluatorOptions(EvaluatorOptions toCopy)
  {
    this.nullAsUndefined = toCopy.nullAsUndefined;
    this.undefAsEmpty = toCopy.undefAsEmpty;
    this.caseSensitiveVars = toCopy.caseSensitiveVars;
    this.convertVarsToString = toCopy.convertVarsToString;
    this.failOnPreEvaluations = toCopy.failOnPreEvaluations;
  }

  public boolean isNullAsUndefined()
  {
    return nullAsUndefined;
  }

  public boolean isUndefAsEmpty()
  {
    return undefAsEmpty;
  }

  public boolean isCaseSensitiveVars()
  {
    return caseSensitiveVars;
  }

  public boolean isConvertVarsToString()
  {
    return this.convertVarsToString;
  }

  public boolean isFailOnPreEvaluations()
  {
    return failOnPreEvaluations;
  }

  /**
   * Example: DEFAULT.caseSensitiveVars(true).undefAsEmpty(false) yields a new object with those
   * two changed while DEFAULT stays untouched.
   */
  public EvaluatorOptions nullAsUndefined(boolean option)
  {
    EvaluatorOptions copy = new EvaluatorOptions(this);
    copy.nullAsUndefined = option;
    return copy;
  }

  public EvaluatorOptions undefAsEmpty(boolean option)
  {
    EvaluatorOptions copy = new EvaluatorOptions(this);
    copy.undefAsEmpty = option;
    return copy;
  }

  public EvaluatorOptions caseSensitiveVars(boolean option)
  {
    EvaluatorOptions copy = new EvaluatorOptions(this);
    copy.caseSensitiveVars = option;
    return copy;
  }

  public EvaluatorOptions convertVarsToString(boolean option)
  {
    EvaluatorOptions copy = new EvaluatorOptions(this);
    copy.convertVarsToString = option;
    return copy;
  }

  public EvaluatorOptions failOnPreEvaluations(boolean option)
  {
    EvaluatorOptions copy = new EvaluatorOptions(this);
    copy.failOnPreEvaluations = option;
    return copy;
  }

  /**
   * DEFAULT is final, so the values are copied field by field instead of replacing the reference.
   */
  public static void setDefault(EvaluatorOptions options)
  {
    EvaluatorOptions.DEFAULT.nullAsUndefined = options.nullAsUndefined;
    EvaluatorOptions.DEFAULT.undefAsEmpty = options.undefAsEmpty;
    EvaluatorOptions.DEFAULT.caseSensitiveVars = options.caseSensitiveVars;
    EvaluatorOptions.DEFAULT.convertVarsToString = options.convertVarsToString;
    EvaluatorOptions.DEFAULT.failOnPreEvaluations = options.failOnPreEvaluations;
  }

  @Override
  public String toString()
  {
    return "EvaluatorOptions{nullAsUndefined=" + nullAsUndefined + ", undefAsEmpty=" + undefAsEmpty + ", caseSensitiveVars=" + caseSensitiveVars + ", convertVarsToString=" + convertVarsToString + ", failOnPreEvaluations=" + failOnPreEvaluations + '}';
  }

  @Override
  public int hashCode()
  {
    int hash = 3;
    hash = 79 * hash + (this.nullAsUndefined ? 1 : 0);
    hash = 79 * hash + (this.undefAsEmpty ? 1 : 0);
    hash = 79 * hash + (this.caseSensitiveVars ? 1 : 0);
    hash = 79 * hash + (this.convertVarsToString ? 1 : 0);
    hash = 79 * hash + (this.failOnPreEvaluations ? 1 : 0);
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
    // Comparing exact classes means a subclass instance never equals an EvaluatorOptions.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    final EvaluatorOptions other = (EvaluatorOptions)obj;
    if (this.nullAsUndefined != other.nullAsUndefined)
    {
      return false;
    }
    if (this.undefAsEmpty != other.undefAsEmpty)
    {
      return false;
    }
    if (this.caseSensitiveVars != other.caseSensitiveVars)
    {
      return false;
    }
    if (this.convertVarsToString != other.convertVarsToString)
    {
      return false;
    }
    if (this.failOnPreEvaluations != other.failOnPreEvaluations)
    {
      return false;
    }
    return true;
  }

}
