package de.galraro.pegasus.evaluator.bo;

/**
 * Exception occuring while parsing or executing a script
 *
 */
public class PegasusEvaluatorParseException extends Exception {

	/**
	 * A checked exception, so every caller of parse has to handle it.
	 */
	public PegasusEvaluatorParseException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause.
	 */
	public PegasusEvaluatorParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
