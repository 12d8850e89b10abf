/*
 * Holds the definition, script and JexlParser arrays of one mapping, set one by one or together
 * with setAll. The arrays are stored and returned by reference without copying, so a caller
 * changing an element changes this object too. equals and hashCode look at array contents, so two
 * objects with equal elements match.
 */
package de.galraro.pegasus.evaluator.vo;

import de.galraro.pegasus.evaluator.bo.JexlParser;

import java.util.Arrays;

/**
 * Simple class containing all pre-evaluation information of a YML mapping.
 * Does neither contain post-evaluation nor other parameters like default value.
 */
public class PreparedMapping
{
  private String[] definition;
  private String[] script;
  private JexlParser[] parser;

  public String[] getDefinition()
  {
    return definition;
  }

  public String[] getScript()
  {
    return script;
  }

  public JexlParser[] getParser()
  {
    return parser;
  }

  public void setDefinition(String[] definition)
  {
    this.definition = definition;
  }

  public void setScript(String[] script)
  {
    this.script = script;
  }

  public void setParser(JexlParser[] parser)
  {
    this.parser = parser;
  }

  public void setAll(String[] definition, String[] script, JexlParser[] parser)
  {
    this.definition = definition;
    this.parser = parser;
    this.script = script;
  }

  @Override
  public int hashCode()
  {
    int hash = 5;
    // Arrays.deepHashCode gives 0 for a null array, so a field that was never set still hashes
    // without error.
    hash = 17 * hash + Arrays.deepHashCode(this.definition);
    hash = 17 * hash + Arrays.deepHashCode(this.script);
    hash = 17 * hash + Arrays.deepHashCode(this.parser);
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
    final PreparedMapping other = (PreparedMapping)obj;
    // Arrays.deepEquals treats two null arrays as equal but a null and an empty array as
    // different; parser elements are compared with JexlParser's own equals.
    if (!Arrays.deepEquals(this.definition, other.definition))
    {
      return false;
    }
    if (!Arrays.deepEquals(this.script, other.script))
    {
      return false;
    }
    if (!Arrays.deepEquals(this.parser, other.parser))
    {
      return false;
    }
    return true;
  }

}
