/*
 * Unchecked exception carrying a message and optional cause, so methods that throw it need not
 * declare it.
 */
package de.galraro.pegasus.evaluator.bo;

/**
 * Exception occuring while/before evaluation
 *
 */
public class PegasusEvaluatorPreEvalException extends RuntimeException {

	public PegasusEvaluatorPreEvalException(String message) {
		super(message);
	}

	/**
	 * Keeps the original failure as the cause, so its stack trace stays attached.
	 */
	public PegasusEvaluatorPreEvalException(String message, Throwable cause) {
		super(message, cause);
	}

}
