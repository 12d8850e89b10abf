package de.galraro.pegasus.evaluator.util;

import de.galraro.pegasus.api.util.TypeNameNormalizer;

/**
 * Normalizes the used object type class names from the java.lang auto package to the short representation.
 * E.g. java.lang.Integer -> Integer, java.lang.Double -> Double,...
 */
public class EvaluatorTypeNameNormalizer
{

  /**
   * The StringPreEvaluation name is matched case-insensitively and mapped to its short form, while
   * every other type is passed on unchanged to TypeNameNormalizer.
   */
  public static String normalizeTypeName(String originalType)
  {
    String type = originalType.replace("java.lang.", "");

    switch (type.toLowerCase())
    {
      case "de.galraro.pegasus.evaluator.util.stringpreevaluation":
      {
        type = "StringPreEvaluation";
        break;
      }
      default:
      {
        // The original name is passed on, not the stripped one, so TypeNameNormalizer still sees
        // the java.lang prefix.
        type = TypeNameNormalizer.normalizeTypeName(originalType);
        break;
      }
    }
    return type;
  }

}
