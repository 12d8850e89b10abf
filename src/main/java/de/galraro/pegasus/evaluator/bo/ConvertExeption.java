/*
 * Unchecked exception that Converter raises for failed conversions, so callers need no throws
 * clause to pass it on.
 */
package de.galraro.pegasus.evaluator.bo;

public class ConvertExeption extends RuntimeException {

    public ConvertExeption() {
    }

    public ConvertExeption(Throwable cause) {
        super(cause);
    }

    public ConvertExeption(String message, Throwable cause) {
        super(message, cause);
    }

    public ConvertExeption(String msg) {
        super(msg);
    }

}
