package de.galraro.pegasus.api.bo;

import java.util.Map;

/**
 * Parser for scripts of a given type.
 * 
 * @param <T> The type returned by the script.
 */
public interface Parser<T> {
    /**
     * Set a variable.
     * 
     * @param name  Name of the variable. Script can later access the var with this
     *              name.
     * @param value Value of the variable.
     */
    public void setVar(String name, Object value);

    /**
     * Set multiple variables at once.
     * 
     * @param vars the variables.
     */
    public void setVars(Map<String, Object> vars);

    /**
     * Clear all values set to the parser.
     */
    public void clear();

    /**
     * Parse the set of functions stored in this instance and return the value.
     * 
     * @return The value.
     */
    public T parse() throws Throwable;

    /**
     * Create a new instance of this parser that can be used as it was just created.
     * 
     * @return A new parser instance.
     */
    public Parser<T> newInstance();
}
