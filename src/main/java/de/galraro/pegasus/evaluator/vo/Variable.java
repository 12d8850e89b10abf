package de.galraro.pegasus.evaluator.vo;

import de.galraro.pegasus.api.vo.ClassType;

/**
 * A named script variable with its value and the class type the value is converted to.
 * Variables are ordered by name, ignoring case.
 */
public class Variable implements Comparable<Variable>
{

  private String name;
  private Object value;
  private ClassType cls;

  /**
   * Leaves name, value and type null.
   */
  public Variable()
  {

  }

  /**
   * The class type is taken from the value; a null value leaves it null.
   */
  public Variable(String name, Object value)
  {
    // The type comes from the value's runtime class, for example Integer for 3.
    this(name, value, value == null ? null : new ClassType(value.getClass()));
  }

  public Variable(String name, Object value, ClassType cls)
  {
    this.name = name;
    this.value = value;
    this.cls = cls;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Object getValue()
  {
    return this.value;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }

  public ClassType getCls()
  {
    return this.cls;
  }

  public void setCls(ClassType cls)
  {
    this.cls = cls;
  }

  @Override
  public int compareTo(Variable o)
  {
    // Ignores case, so "a" and "A" compare as 0 while equals is still identity; a null name
    // throws.
    return this.name.compareToIgnoreCase(o.name);
  }

}
