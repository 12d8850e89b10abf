/*
 * Holds one mapping entry as three mutable fields: its key, script text and expected result type
 * as a ClassType. The Class<T> constructor wraps the class into a ClassType, while the no-argument
 * constructor leaves every field null for setter-based filling.
 */
package de.galraro.pegasus.evaluator.vo;

import de.galraro.pegasus.api.vo.ClassType;

/**
 * Simple value object class containing the YML mapping tokens.
 * (Key, Value, ReturnType)
 */
public class MappingValue<T>
{

  private String key;
  private String script;
  /**
   * T is used only by the Class<T> constructor; the stored value is the untyped ClassType.
   */
  private ClassType returnClass;

  public MappingValue()
  {

  }

  public MappingValue(String key, String script, ClassType returnClass)
  {
    this.key = key;
    this.script = script;
    this.returnClass = returnClass;
  }

  public MappingValue(String key, String script, Class<T> returnClass)
  {
    this.key = key;
    this.script = script;
    this.returnClass = new ClassType(returnClass);
  }

  public String getKey()
  {
    return this.key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public String getScript()
  {
    return this.script;
  }

  public void setScript(String script)
  {
    this.script = script;
  }

  public ClassType getReturnClass()
  {
    return this.returnClass;
  }

  public void setReturnClass(ClassType returnClass)
  {
    this.returnClass = returnClass;
  }

  @Override
  public String toString()
  {
    return "MappingValue{" + "key=" + key + ", script=" + script + ", returnClass=" + returnClass + '}';
  }

}
