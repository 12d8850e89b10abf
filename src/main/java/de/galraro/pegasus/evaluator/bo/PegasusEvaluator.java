package de.galraro.pegasus.evaluator.bo;

import de.galraro.pegasus.api.bo.Script;
import de.galraro.pegasus.evaluator.vo.EvaluatorOptions;
import de.galraro.pegasus.evaluator.vo.EvaluatorScript;
import de.galraro.pegasus.evaluator.vo.MappingValue;
import de.galraro.pegasus.evaluator.vo.PreparedMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main class which handles all requests to the library
 *
 */
public class PegasusEvaluator {

	public static final int THREADS_AUTO = 0;
	private final static Logger LOG = LogManager.getLogger(PegasusEvaluator.class);
	// Create thread pool executor with 30s keep alive idle threads
	private final ExecutorService executor;
	private int noOfThreads;

	/**
	 * Create new PegasusEvaluator an use automatic thread count
	 * ({@link PegasusEvaluator.THREADS_AUTO})
	 */
	private PegasusEvaluator() {
		// The pool size is fixed here, when the singleton is built; later setNoOfThreads calls
		// change only how work is split, not the core pool size.
		setNoOfThreads(THREADS_AUTO);
		// Core size is the thread count, with no upper bound; the SynchronousQueue hands each task
		// straight to a thread, so a new thread starts whenever none is idle. Idle extra threads
		// end after 30 seconds.
		executor = new ThreadPoolExecutor(noOfThreads, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<>(),
				r -> {
					Thread t = Executors.defaultThreadFactory().newThread(r);
					// Daemon threads do not keep the JVM alive after the application finishes.
					t.setDaemon(true);
					return t;
				});
	}

	/**
	 * Returns the threadcount that is used by the executor
	 *
	 * @return number of threads
	 */
	public final int getNoOfThreads() {
		return noOfThreads;
	}

	/**
	 * Sets the threadcount that is used by the executor
	 *
	 * @param noOfThreads number of threads (see {@link PegasusEvaluator.THREADS_AUTO}
	 *                    for auto mode)
	 */
	public final void setNoOfThreads(int noOfThreads) {
		// Auto mode uses the processor count capped at 8; any negative value falls back to 1.
		if (noOfThreads == THREADS_AUTO) {
			this.noOfThreads = Runtime.getRuntime().availableProcessors();
			if (this.noOfThreads > 8) {
				this.noOfThreads = 8;
			}
		} else if (noOfThreads > 0) {
			this.noOfThreads = noOfThreads;
		} else {
			this.noOfThreads = 1;
		}
	}

	/**
	 * Creates a new script parser (ONLY for a more advanced way to call the parser -
	 * recommended way is to use the "parse" methods)
	 *
	 * @param script             for the parser
	 * @return new script parser
	 */
	public <T> JexlParser<T> createParser(EvaluatorScript<T> script) {
		return createParser(script, Collections.EMPTY_MAP, EvaluatorOptions.DEFAULT);
	}

	/**
	 * Creates a new script parser (ONLY for a more advanced way to call the parser -
	 * recommended way is to use the "parse" methods)
	 *
	 * @param script             for the parser
	 * @param variables          for the parser
	 * @return new script parser
	 */
	public <T> JexlParser<T> createParser(Script<T> script, Map<String, Object> variables) {
		return createParser(script, variables, EvaluatorOptions.DEFAULT);
	}

	/**
	 * Creates a new script parser (ONLY for a more advanced way to call the parser -
	 * recommended way is to use the "parse" methods)
	 *
	 * @param script             for the parser
	 * @param options            for the parser
	 * @return new script parser
	 */
	public <T> JexlParser<T> createParser(Script<T> script, EvaluatorOptions options) {
		return createParser(script, Collections.EMPTY_MAP, options);
	}

	/**
	 * Creates a new script parser (ONLY for a more advanced way to call the parser -
	 * recommended way is to use the "parse" methods)
	 *
	 * @param script             for the parser
	 * @param variables          for the parser
	 * @param options            for the parser
	 * @return new script parser
	 */
	public <T> JexlParser<T> createParser(Script<T> script, Map<String, Object> variables, EvaluatorOptions options) {
		// Only EvaluatorScript can back a JexlParser; any other Script type is rejected.
		if (script instanceof EvaluatorScript) {
			JexlParser<T> parser = new JexlParser<T>((EvaluatorScript<T>) script);
			parser.setEvaluatorOptions(options);
			parser.setVars(variables);
			return parser;
		} else {
			throw new IllegalArgumentException("PegasusEvaluator requires an EvaluatorScript");
		}
	}

	/**
	 * Parses the given Jexl script (Returns a string (evaluates to a number, but
	 * returns a string representation) without variables)
	 *
	 * @param script pegasus (jexl) script value
	 * @return parsed value of the script
	 * @throws exceptions related to parsing of scripts
	 */
	public String parse(String script) throws PegasusEvaluatorParseException {
		return parse(script, Collections.EMPTY_MAP);
	}

	/**
	 * Parses the given Jexl script (Returns a string (evaluates to a number, but
	 * returns a string representation))
	 *
	 * @param script  pegasus (jexl) script value
	 * @param context variables used in the script
	 * @return parsed value of the script
	 * @throws exceptions related to parsing of scripts
	 */
	public String parse(String script, Map<String, Object> context) throws PegasusEvaluatorParseException {
		return parse(script, context, EvaluatorOptions.DEFAULT);
	}

	/**
	 * See
	 * {@link PegasusEvaluator#parse(java.lang.String, java.util.Map, de.galraro.pegasus.evaluator.vo.EvaluatorOptions)}
	 *
	 * @param script      pegasus (jexl) script value
	 * @param context     variables used in the script
	 * @param evalOptions options for the evaluator
	 * @return parsed value of the script
	 * @throws Exception
	 */
	public String parse(String script, Map<String, Object> context, EvaluatorOptions evalOptions)
			throws PegasusEvaluatorParseException {
		return parse(script, context, evalOptions, String.class);
	}

	/**
	 * Parses the given Jexl script explicitReturnClass is needed for the parsing
	 * (has to match type of the returned value)
	 *
	 * @param script              pegasus (jexl) script value
	 * @param context             variables used in the script
	 * @param explicitReturnClass has to match type of the returned value
	 * @return parsed value of the script
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> T parse(String script, Map<String, Object> context, Class<T> explicitReturnClass)
			throws PegasusEvaluatorParseException {
		return parse(script, context, EvaluatorOptions.DEFAULT, explicitReturnClass);
	}

	/**
	 * Parses the given Jexl script explicitReturnClass is needed for the parsing
	 * (has to match type of the returned value)
	 *
	 * @param script              pegasus (jexl) script value
	 * @param explicitReturnClass has to match type of the returned value
	 * @return parsed value of the script
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> T parse(String script, Class<T> explicitReturnClass) throws PegasusEvaluatorParseException {
		return (T) parse(script, Collections.EMPTY_MAP, EvaluatorOptions.DEFAULT, explicitReturnClass);
	}

	/**
	 * Parses the given Jexl script explicitReturnClass is needed for the parsing
	 * (has to match type of the returned value)
	 *
	 * @param script              pegasus (jexl) script value
	 * @param context             variables used in the script
	 * @param evalOptions         options for the evaluator
	 * @param explicitReturnClass has to match type of the returned value
	 * @return parsed value of the script
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> T parse(String script, Map<String, Object> context, EvaluatorOptions evalOptions,
			Class<T> explicitReturnClass) throws PegasusEvaluatorParseException {
		// The script and all variables are logged at debug level, so their values appear in logs
		// when that level is enabled.
		LOG.debug("Script (Return type=" + explicitReturnClass.getSimpleName() + "): " + script);
		LOG.debug("Variables: " + context);
		EvaluatorScript<T> evalScript = new EvaluatorScript<>(script, explicitReturnClass);
		JexlParser<T> jexlParser = new JexlParser<>(evalScript);
		jexlParser.setEvaluatorOptions(evalOptions);
		jexlParser.setVars(context);
		LOG.trace(evalOptions.toString());
		return jexlParser.parse();
	}

	/**
	 * Parses the given Jexl script with multiple variables. The result will be
	 * parsed to string and has to be matched to the key and the variable set. Uses
	 * {@link PegasusEvaluator.getNoOfThreads()} threads
	 *
	 * @param script   pegasus (jexl) script value
	 * @param contexts multiple sets of variables that can be used in the script
	 * @return parsed values of the scripts
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> Map<String, T> parseScriptMultiple(String script, Map<String, Map<String, Object>> contexts)
			throws PegasusEvaluatorParseException {
		return (Map<String, T>) parseScriptMultiple(script, contexts, EvaluatorOptions.DEFAULT, String.class, this.noOfThreads);
	}

	/**
	 * Parses the given Jexl script with multiple variables. The result will be
	 * parsed to string and has to be matched to the key and the variable set. Uses
	 * {@link PegasusEvaluator.getNoOfThreads()} threads
	 *
	 * @param script                  pegasus (jexl) script value
	 * @param contexts                multiple sets of variables that can be used in
	 *                                the script
	 * @param explicitReturnClassType has to be equal to the result of the script
	 * @return parsed values of the scripts
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> Map<String, T> parseScriptMultiple(String script, Map<String, Map<String, Object>> contexts,
			Class<T> explicitReturnClassType) throws PegasusEvaluatorParseException {
		return parseScriptMultiple(script, contexts, EvaluatorOptions.DEFAULT, explicitReturnClassType, this.noOfThreads);
	}

	/**
	 * Parses the given Jexl script with multiple variables. The result will be
	 * parsed to string and has to be matched to the key and the variable set. Uses
	 * the given number of threads
	 *
	 * @param script                  pegasus (jexl) script value
	 * @param contexts                multiple sets of variables that can be used in
	 *                                the script
	 * @param evalOptions             options for the evaluator
	 * @param explicitReturnClassType has to be equal to the result of the script
	 * @param threads                 number of threads that should be used
	 * @return parsed values of the scripts
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> Map<String, T> parseScriptMultiple(String script, Map<String, Map<String, Object>> contexts,
			EvaluatorOptions evalOptions, Class<T> explicitReturnClassType, int threads)
			throws PegasusEvaluatorParseException {
		LOG.debug("Script (Return type=" + explicitReturnClassType.getSimpleName() + "): " + script);
		LOG.debug("Variables: " + contexts);
		Map<String, T> parsedVals = new HashMap<>();
		// Create JEXL parser
		EvaluatorScript<T> evalScript = new EvaluatorScript<>(script, explicitReturnClassType);
		JexlParser<T> jexlParser = new JexlParser<>(evalScript);
		jexlParser.setEvaluatorOptions(evalOptions);
		// Create map of results for each thread
		// Start calculation and add result of calculation to map
		int neededNoOfThreads = threads;
		if (contexts.size() < threads) {
			neededNoOfThreads = contexts.size();
		}
		// When there are fewer contexts than threads, the pool size equals the context count and
		// each context gets its own task; an empty map yields zero tasks and an empty result.
		final Future<Map<String, T>> res[] = new Future[neededNoOfThreads];
		if (neededNoOfThreads == contexts.size()) {
			// Each thread with one variable set
			int i = 0;
			for (final Entry<String, Map<String, Object>> var : contexts.entrySet()) {
				res[i] = executor.submit(() -> {
					// Each task gets its own parser from newInstance because one parser's
					// variables are replaced per set and cannot be shared across threads.
					return executeParseScript(jexlParser.newInstance(), var.getValue(), var.getKey());
				});
				i++;
			}
		} else {
			// Count of Variable sets for each thread
			List<Map<String, Map<String, Object>>> varsSplittet = new ArrayList<>();
			// Integer division: 10 contexts on 3 threads gives 3 per chunk, so chunks of 3, 3 and
			// a last one of 4.
			int varsPerThread = contexts.size() / neededNoOfThreads;
			// Create Variable Sets
			int i = 0;
			Map<String, Map<String, Object>> tmp = new HashMap<>();
			for (final Entry<String, Map<String, Object>> var : contexts.entrySet()) {
				// Add Variable Set
				tmp.put(var.getKey(), var.getValue());
				// Check counter
				if (varsPerThread == ++i) {
					i = 0;
					// Only the first neededNoOfThreads - 1 chunks are closed here; every surplus
					// context keeps landing in tmp, which becomes the last, larger chunk.
					if (varsSplittet.size() < neededNoOfThreads - 1) {
						// Add list to list of lists
						varsSplittet.add(tmp);
						// Create new list
						tmp = new HashMap<>();
					}
				}
			}
			// add variables to list if varsPerThread mod varNo is not 0 also fix multiple
			// adds if value is added exact on a modulo (e.g. 1000 contexts)
			varsSplittet.add(tmp);
			// Start script execution
			// Each thread (index from 0 to amount of threads calculated and executed)
			for (i = 0; i < varsSplittet.size(); i++) {
				final Map<String, Map<String, Object>> tmp2 = varsSplittet.get(i);
				// Add result to map
				res[i] = executor.submit(() -> {
					return executeParseScript(jexlParser.newInstance(), tmp2);
				});
			}
		}
		StringBuilder error = new StringBuilder("The following errors occured:");
		boolean isError = false;
		// Wait for each calculation to end and add result to main map (don't re-add
		// results from each thread to the map -> will lead to exceptions on thread
		// savety)
		for (int i = 0; i < neededNoOfThreads; i++) {
			// Add result to list
			// Will wait for each thread to end
			try {
				// Results are merged here on the calling thread only, so the plain HashMap is
				// never written concurrently; get() blocks until that task ends.
				parsedVals.putAll(res[i].get());
			} catch (InterruptedException | ExecutionException ex) {
				isError = true;
				String message = ex.getMessage();
				// Exception messages may carry a constructor signature; everything up to and
				// including "<init>" (6 characters) is cut off. A null message would throw here.
				if (message.contains("<init>")) {
					message = message.substring(message.indexOf("<init>") + 6, message.length());
				}
				error.append(message);
			}
		}
		if (isError) {
			// All tasks are awaited before throwing, so one failure reports every failed chunk
			// together, and no partial result is returned.
			throw new PegasusEvaluatorParseException(error.toString());
		}
		return parsedVals;
	}

	/**
	 * Parses the given Jexl script with multiple variables. The result will be
	 * parsed to string and has to be matched by the List index of the variable sets
	 * (list unsorted). Uses {@link PegasusEvaluator.getNoOfThreads()} threads
	 *
	 * @param script                  pegasus (jexl) script value
	 * @param contexts                multiple sets of variables that can be used in the
	 *                                script
	 * @return parsed values of the scripts
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> List<T> parseScriptMultiple(String script, List<Map<String, Object>> contexts)
			throws PegasusEvaluatorParseException {
		return (List<T>) parseScriptMultiple(script, contexts, EvaluatorOptions.DEFAULT, String.class, this.noOfThreads);
	}

	/**
	 * Parses the given Jexl script with multiple variables. The result will be
	 * parsed to string and has to be matched by the List index of the variable sets
	 * (list unsorted). Uses {@link PegasusEvaluator.getNoOfThreads()} threads
	 *
	 * @param script                  pegasus (jexl) script value
	 * @param contexts                multiple sets of variables that can be used in the
	 *                                script
	 * @param explicitReturnClassType has to be equal to the result of the script
	 * @return parsed values of the scripts
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> List<T> parseScriptMultiple(String script, List<Map<String, Object>> contexts,
			Class<T> explicitReturnClassType) throws PegasusEvaluatorParseException {
		return parseScriptMultiple(script, contexts, EvaluatorOptions.DEFAULT, explicitReturnClassType,
				this.noOfThreads);
	}

	/**
	 * Parses the given Jexl script with multiple variables. The result will be
	 * parsed to string and has to be matched by the List index of the variable sets
	 * (list unsorted). Uses the given number of threads
	 *
	 * @param script                  pegasus (jexl) script value
	 * @param contexts                multiple sets of variables that can be used in the
	 *                                script
	 * @param evalOptions             options for the evaluator
	 * @param explicitReturnClassType has to be equal to the result of the script
	 * @param threads                 number of threads that should be used
	 * @return parsed values of the scripts
	 * @throws exceptions related to parsing of scripts
	 */
	public <T> List<T> parseScriptMultiple(String script, List<Map<String, Object>> contexts,
			EvaluatorOptions evalOptions, Class<T> explicitReturnClassType, int threads)
			throws PegasusEvaluatorParseException {
		LOG.debug("Script (Return type=" + explicitReturnClassType.getSimpleName() + "): " + script);
		LOG.debug("Variables: " + contexts);
		// Create list for parsed values
		List<T> parsedVals = new ArrayList<>();
		// Create JEXL parser
		EvaluatorScript<T> evalScript = new EvaluatorScript<>(script, explicitReturnClassType);
		JexlParser<T> jexlParser = new JexlParser<>(evalScript);
		jexlParser.setEvaluatorOptions(evalOptions);
		// Create list of results for each thread
		// Start calculation and add result of calculation to map
		int neededNoOfThreads = threads;
		if (contexts.size() < threads) {
			neededNoOfThreads = contexts.size();
		}
		final Future<List<T>> res[] = new Future[neededNoOfThreads];
		if (neededNoOfThreads == contexts.size()) {
			// Each thread with one variable set
			for (int i = 0; i < neededNoOfThreads; i++) {
				final Map<String, Object> tmp = contexts.get(i);
				res[i] = executor.submit(() -> {
					return executeParseScriptList(jexlParser.newInstance(), tmp);
				});
			}
		} else {
			// Count of Variable sets for each thread
			List<List<Map<String, Object>>> varsSplittet = new ArrayList<>();
			// Contexts are cut into consecutive index ranges and merged in res order, so the
			// result list keeps the input order. Example: 10 contexts on 3 threads gives 3, 3 and
			// 4.
			int varsPerThread = contexts.size() / neededNoOfThreads;
			int varSetCount = 0;
			// Creates Variable Sets
			for (int i = 0; i < neededNoOfThreads; i++) {
				List<Map<String, Object>> tmpVars = new ArrayList<>();
				int currentVarsPerThread = varsPerThread;
				int varsLeft = contexts.size() - (i + 1) * varsPerThread;
				// Check last set in advance (list adds will be wrong)
				if (varsLeft < varsPerThread || varsLeft == 1 || i == neededNoOfThreads - 1) {
					currentVarsPerThread = contexts.size() - i * varsPerThread;
				}
				for (int j = 0; j < currentVarsPerThread; j++) {
					tmpVars.add(contexts.get(varSetCount));
					varSetCount++;
				}
				// Add list to list of lists
				varsSplittet.add(tmpVars);
			}
			// Start script execution
			// Each thread (index from 0 to amount of threads calculated and executed)
			for (int i = 0; i < varsSplittet.size(); i++) {
				final List<Map<String, Object>> tmp = varsSplittet.get(i);
				// Add result to list
				res[i] = executor.submit(() -> {
					return executeParseScriptList(jexlParser.newInstance(), tmp);
				});
			}
		}
		StringBuilder error = new StringBuilder("The following errors occured:");
		boolean isError = false;
		// Wait for each calculation to end and add result to main map (don't re-add
		// results from each thread to the map -> will lead to exceptions on thread
		// savety)
		for (int i = 0; i < neededNoOfThreads; i++) {
			// Add result to map
			// Will wait for each thread to end
			try {
				parsedVals.addAll(res[i].get());
			} catch (Throwable ex) {
				isError = true;
				String message = ex.getMessage();
				if (message.contains("<init>")) {
					message = message.substring(message.indexOf("<init>") + 6, message.length());
				}
				error.append(message);
			}
		}
		if (isError) {
			throw new PegasusEvaluatorParseException(error.toString());
		}
		return parsedVals;
	}

	/**
	 * Execute the given variable set with the parser
	 *
	 * @param parser    jexl parser
	 * @param variables values
	 * @return container with result
	 */
	private <T> Map<String, T> executeParseScript(JexlParser<T> parser, Map<String, Map<String, Object>> variables)
			throws PegasusEvaluatorParseException {
		Map<String, T> parsedVals = new HashMap<>();
		for (Entry<String, Map<String, Object>> entry : variables.entrySet()) {
			parser.setVars(entry.getValue());
			parsedVals.put(entry.getKey(), parser.parse());
		}
		return parsedVals;
	}

	/**
	 * Execute the given variable set with the parser
	 *
	 * @param parser    jexl parser
	 * @param variables values
	 * @param name      of the variables
	 * @return container with result
	 */
	private <T> Map<String, T> executeParseScript(JexlParser<T> parser, Map<String, Object> variables, String name)
			throws PegasusEvaluatorParseException {
		Map<String, T> parsedVals = new HashMap<>();
		parser.setVars(variables);
		parsedVals.put(name, parser.parse());
		return parsedVals;
	}

	/**
	 * Execute the given variable set with multiple sets with the parser
	 *
	 * @param parser    jexl parser
	 * @param variables values
	 * @return container with result
	 */
	private <T> List<T> executeParseScriptList(JexlParser<T> parser, List<Map<String, Object>> variables)
			throws PegasusEvaluatorParseException {
		List<T> parsedVals = new ArrayList<>();
		for (Map<String, Object> vars : variables) {
			parser.setVars(vars);
			parsedVals.add(parser.parse());
		}
		return parsedVals;
	}

	/**
	 * Execute the given list of variables (no changing!) with the parser
	 *
	 * @param parser    jexl parser
	 * @param variables one set of jexl variables
	 * @return container with result
	 */
	private <T> List<T> executeParseScriptList(JexlParser<T> parser, Map<String, Object> variables)
			throws PegasusEvaluatorParseException {
		List<T> parsedVals = new ArrayList<>();
		parser.setVars(variables);
		parsedVals.add(parser.parse());
		return parsedVals;
	}

	/**
	 * Prepares the mapping for multi execution with
	 * {@link PegasusEvaluator.executeMapping}
	 *
	 * @param input mapping where key is el scripts and values the interpreted el
	 *              scripts
	 * @return PreparedMapping
	 */
	public PreparedMapping prepareMapping(String input) {
		String[] allStatements = input.lines().filter(line -> !line.isBlank()).toArray(String[]::new);
		String[] definition = new String[allStatements.length];
		String[] script = new String[allStatements.length];
		@SuppressWarnings("unchecked")
		JexlParser<String>[] parser = new JexlParser[allStatements.length];
		PreparedMapping pm = new PreparedMapping();
		int split = 0;
		for (int i = 0; i < allStatements.length; i++) {
			// cut by = sign
			split = allStatements[i].indexOf("=");
			// cut definition from script
			definition[i] = allStatements[i].substring(0, split);
			script[i] = allStatements[i].substring(split + 1, allStatements[i].length());
			parser[i] = new JexlParser<>(new EvaluatorScript(script[i], String.class));
		}
		pm.setAll(definition, script, parser);
		LOG.debug("Buffered mapping:\r\n" + input);
		return pm;
	}

	/**
	 * Prepares the mapping for multi execution with
	 * {@link PegasusEvaluator.executeMapping}
	 *
	 * @param input mapping where key is el scripts and values the interpreted el
	 *              scripts
	 * @return PreparedMapping
	 */
	public PreparedMapping prepareMapping(Map<String, String> input) {
		Set<String> keys = input.keySet();
		// The three arrays share one index: definition[i], script[i] and parser[i] describe the
		// same statement.
		String[] definition = keys.toArray(new String[keys.size()]);
		String[] script = new String[definition.length];
		@SuppressWarnings("unchecked")
		JexlParser<String>[] parser = new JexlParser[definition.length];
		PreparedMapping pm = new PreparedMapping();
		for (int i = 0; i < definition.length; i++) {
			script[i] = input.get(definition[i]);
			parser[i] = new JexlParser<>(new EvaluatorScript(script[i], String.class));
		}
		pm.setAll(definition, script, parser);
		LOG.debug("Buffered mapping:" + input);
		return pm;
	}

	/**
	 * Prepares the mapping for multi execution with
	 * {@link PegasusEvaluator.executeMapping}
	 *
	 * @param input mapping where key is el scripts and values the interpreted el
	 *              scripts
	 * @return PreparedMapping
	 */
	public PreparedMapping prepareMapping(List<MappingValue> input) {
		String[] definition = new String[input.size()];
		String[] script = new String[input.size()];
		@SuppressWarnings("unchecked")
		JexlParser[] parser = new JexlParser[input.size()];
		PreparedMapping pm = new PreparedMapping();
		for (int i = 0; i < input.size(); i++) {
			MappingValue mv = input.get(i);
			definition[i] = mv.getKey();
			script[i] = mv.getScript();
			parser[i] = new JexlParser<>(new EvaluatorScript(script[i], mv.getReturnClass()));
		}
		pm.setAll(definition, script, parser);
		LOG.debug("Buffered mapping:" + input);
		return pm;
	}

	/**
	 * Execute the prepared mapping (created with
	 * {@link PegasusEvaluator.prepareMapping}
	 *
	 * @param pm        prepared mapping (use
	 *                  {@link PegasusEvaluator.prepareMapping(java.util.List)} )
	 * @param variables jexl variables
	 * @return returns the key and the mapped values from the prepared mapping
	 * @throws exceptions related to script parsing
	 */
	public Map<String, String> executeMapping(PreparedMapping pm, Map<String, Object> variables)
			throws PegasusEvaluatorParseException {
		return executeMapping(pm, variables, EvaluatorOptions.DEFAULT, this.noOfThreads);
	}

	/**
	 * Execute the prepared mapping (created with
	 * {@link PegasusEvaluator.prepareMapping}
	 *
	 * @param pm          prepared mapping (use
	 *                    {@link PegasusEvaluator.prepareMapping(java.util.List)} )
	 * @param variables   jexl variables
	 * @param evalOptions options for the jexl mapper
	 * @throws exceptions related to script parsing
	 * @return returns the key and the mapped values from the prepared mapping
	 */
	public Map<String, String> executeMapping(PreparedMapping pm, Map<String, Object> variables,
			EvaluatorOptions evalOptions) throws PegasusEvaluatorParseException {
		return executeMapping(pm, variables, evalOptions, this.noOfThreads);
	}

	/**
	 * Execute the prepared mapping (created with
	 * {@link PegasusEvaluator.prepareMapping}
	 *
	 * @param pm          prepared mapping (use
	 *                    {@link PegasusEvaluator.prepareMapping(java.util.List)} )
	 * @param variables   jexl variables
	 * @param evalOptions options for the jexl mapper
	 * @param threads     number of threads used
	 * @throws exceptions related to script parsing
	 * @return returns the key and the mapped values from the prepared mapping
	 */
	public Map<String, String> executeMapping(PreparedMapping pm, Map<String, Object> variables,
			EvaluatorOptions evalOptions, int threads) throws PegasusEvaluatorParseException {
		return convertObjectMap(executeMappingObject(pm, variables, evalOptions, threads));
	}

	/**
	 * Execute the prepared mapping (created with
	 * {@link PegasusEvaluator.prepareMapping}
	 *
	 * @param pm        prepared mapping (use
	 *                  {@link PegasusEvaluator.prepareMapping(java.util.List)} )
	 * @param variables jexl variables
	 * @throws exceptions related to script parsing
	 * @return returns the key and the mapped values from the prepared mapping
	 */
	public Map<String, Object> executeMappingObject(PreparedMapping pm, Map<String, Object> variables)
			throws PegasusEvaluatorParseException {
		return executeMappingObject(pm, variables, EvaluatorOptions.DEFAULT, this.noOfThreads);
	}

	/**
	 * Execute the prepared mapping (created with
	 * {@link PegasusEvaluator.prepareMapping}
	 *
	 * @param pm          prepared mapping (use
	 *                    {@link PegasusEvaluator.prepareMapping(java.util.List)} )
	 * @param variables   jexl variables
	 * @param evalOptions options for the jexl mapper
	 * @throws exceptions related to script parsing
	 * @return returns the key and the mapped values from the prepared mapping
	 */
	public Map<String, Object> executeMappingObject(PreparedMapping pm, Map<String, Object> variables,
			EvaluatorOptions evalOptions) throws PegasusEvaluatorParseException {
		return executeMappingObject(pm, variables, evalOptions, this.noOfThreads);
	}

	/**
	 * Execute the prepared mapping (created with
	 * {@link PegasusEvaluator.prepareMapping}
	 *
	 * @param pm          prepared mapping (use
	 *                    {@link PegasusEvaluator.prepareMapping(java.util.List)} )
	 * @param variables   jexl variables
	 * @param evalOptions options for the jexl mapper
	 * @param threads     number of threads used
	 * @throws exceptions related to script parsing
	 * @return returns the key and the mapped values from the prepared mapping
	 */
	public Map<String, Object> executeMappingObject(PreparedMapping pm, Map<String, Object> variables,
			EvaluatorOptions evalOptions, int threads) throws PegasusEvaluatorParseException {
		Map<String, Object> result = new HashMap<>();
		// Options and variables are set on the shared prepared parsers, so concurrent
		// executeMapping calls on the same PreparedMapping overwrite each other's variables.
		for (int i = 0; i < pm.getDefinition().length; i++) {
			pm.getParser()[i].setEvaluatorOptions(evalOptions);
			pm.getParser()[i].setVars(variables);
		}
		int neededNoOfThreadsTmp = threads;
		if (pm.getDefinition().length < threads) {
			neededNoOfThreadsTmp = pm.getDefinition().length;
		}
		final int neededNoOfThreads = neededNoOfThreadsTmp;
		Future<Map<String, Object>> res[] = new Future[neededNoOfThreads];
		for (int i = 0; i < neededNoOfThreads; i++) {
			final int j = i;
			res[i] = executor.submit(() -> {
				// Each task evaluates one slice of statements selected by its index; the slices
				// are computed in executeParseMapping.
				return executeParseMapping(pm, j, neededNoOfThreads);
			});
		}
		StringBuilder error = new StringBuilder("The following errors occured:");
		boolean isError = false;
		for (int i = 0; i < neededNoOfThreads; i++) {
			try {
				result.putAll(res[i].get());
			} catch (Throwable ex) {
				isError = true;
				String message = ex.getMessage();
				if (message.contains("<init>")) {
					message = message.substring(message.indexOf("<init>") + 6, message.length());
				}
				error.append(message);
			}
		}
		if (isError) {
			throw new PegasusEvaluatorParseException(error.toString());
		}
		return result;
	}

	/**
	 * Returns the variable names that are used with Jexl
	 *
	 * @param script jexl script
	 * @return names of all jexl variables used
	 */
	public Set<String> getVariablesFromScript(String script) {
		@SuppressWarnings("unchecked")
		JexlParser jexlParser = new JexlParser<>(new EvaluatorScript(script, Object.class));
		return jexlParser.getVariables();
	}

	private Map<String, String> convertObjectMap(Map<String, Object> map) {
		Map<String, String> stringMap = new HashMap<>();
		map.forEach((key, value) -> {
			// Null results stay null rather than becoming the text "null".
			stringMap.put(key, value == null ? null : value.toString());
		});
		return stringMap;
	}

	/**
	 * Returns the singleton instance
	 *
	 * @return the shared PegasusEvaluator
	 */
	public static PegasusEvaluator getInstance() {
		return PegasusEvaluatorHolder.INSTANCE;
	}

	/**
	 * Singleton inner class
	 *
	 */
	private static class PegasusEvaluatorHolder {

		/**
		 * The holder class is loaded on the first getInstance call, so the shared instance and its
		 * thread pool are created lazily and only once.
		 */
		private static final PegasusEvaluator INSTANCE = new PegasusEvaluator();
	}

	/**
	 * Execute the prepared mapping (created with
	 * {@link PegasusEvaluator.prepareMapping}
	 *
	 * @param pm                  prepared mapping (use
	 *                            {@link PegasusEvaluator.prepareMapping(java.util.List)}
	 *                            )
	 * @param threadIndex         index of the thread which calculation should
	 *                            identify which mapping statements should be
	 *                            calculated
	 * @param neededNoOfThreads   number of threads used
	 * @throws exceptions related to script parsing
	 * @return returns the key and the mapped values from the prepared mapping
	 */
	public Map<String, Object> executeParseMapping(PreparedMapping pm, int threadIndex, int neededNoOfThreads) throws PegasusEvaluatorParseException {
		Map<String, Object> result = new HashMap<>();
		// Statements are split into equal slices by integer division; the last thread also takes
		// the remainder. Example: 10 statements on 3 threads gives 0-2, 3-5 and 6-9.
		int len = pm.getDefinition().length / neededNoOfThreads;
		int begin;
		if (threadIndex != neededNoOfThreads - 1) {
			begin = threadIndex * len;
		} else {
			begin = threadIndex * len;
			len += pm.getDefinition().length - (len * neededNoOfThreads);
		}
		StringBuilder error = new StringBuilder();
		boolean isError = false;
		for (int i = begin; i < begin + len; i++) {
			try {
				result.put(pm.getDefinition()[i], pm.getParser()[i].parse());
			} catch (Throwable ex) {
				isError = true;
				String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
				if (message.contains("<init>")) {
					message = message.substring(message.indexOf("<init>") + 6, message.length());
				}
				// Each failing statement is reported on its own line with its definition key, and
				// the rest of the slice is still evaluated.
				error.append("\r\n").append(pm.getDefinition()[i]).append("): ").append(message);
			}
		}
		if (isError) {
			throw new PegasusEvaluatorParseException(error.toString());
		}
		return result;
	}
}
