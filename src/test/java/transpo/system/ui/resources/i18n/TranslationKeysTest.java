/*
 * Walks every .java file under src/main/java except LanguageTranslator.java, strips its comments,
 * and finds each LanguageTranslator.getString call. For each call whose first argument is a string
 * literal, it records that key with the number of arguments that follow it. The test then asks
 * LanguageTranslator for each key, with that many placeholder parameters, and reports the keys for
 * which no recorded count gives a usable text. Both comment stripping and argument splitting go
 * through skipQuoted, so quotes inside literals never end a comment or split an argument.
 */
package transpo.system.ui.resources.i18n;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every literal key that the sources pass to LanguageTranslator.getString is translated, and
 * LanguageTranslator fills it with as many parameters as the caller passes. Where the callers
 * of one key pass different numbers of parameters, the translation fits one of them.
 */
public class TranslationKeysTest {

	private static final Pattern CALL = Pattern.compile("LanguageTranslator\\s*\\.\\s*getString\\s*\\(");
	private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	@Test
	public void everyKeyIsTranslatedWithItsParameters() throws IOException {
		Map<String, Set<Integer>> calls = literalCalls();
		// Requiring over 1000 keys stops a scan that found almost nothing from passing with
		// nothing checked.
		assertTrue("no call found", calls.size() > 1000);
		LanguageTranslator.getInstance();
		List<String> faults = new ArrayList<String>();
		for (Map.Entry<String, Set<Integer>> call : calls.entrySet()) {
			boolean fits = false;
			for (int count : call.getValue())
				fits |= fits(call.getKey(), count);
			if (!fits)
				faults.add(call.getKey() + " " + call.getValue());
		}
		assertTrue(faults.size() + " keys: " + faults, faults.isEmpty());
	}

	private static boolean fits(String key, int count) {
		if (count == 0) {
			String text = LanguageTranslator.getString(key);
			// With no parameters, a leading "**" or a leftover %s counts as a failure.
			return !text.startsWith("**") && !text.contains("%s");
		}
		String[] params = new String[count];
		Arrays.fill(params, "x");
		String text = LanguageTranslator.getString(key, params);
		return !text.startsWith("***") && !text.startsWith("TranslationError");
	}

	/** key -> numbers of parameters passed by its callers */
	private static Map<String, Set<Integer>> literalCalls() throws IOException {
		Map<String, Set<Integer>> calls = new TreeMap<String, Set<Integer>>();
		List<Path> sources;
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			sources = files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path source : sources) {
			if (source.endsWith("LanguageTranslator.java"))
				continue;
			String code = withoutComments(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
			Matcher call = CALL.matcher(code);
			while (call.find()) {
				List<String> args = arguments(code, call.end());
				// The whole argument must be one literal, so keys built by concatenation or held
				// in variables are skipped.
				Matcher key = LITERAL.matcher(args.get(0));
				if (key.matches()) {
					if (!calls.containsKey(key.group(1)))
						calls.put(key.group(1), new TreeSet<Integer>());
					// For getString("k", a, b), args holds three entries, so 2 is recorded under
					// k.
					calls.get(key.group(1)).add(args.size() - 1);
				}
			}
		}
		return calls;
	}

	/** the top-level arguments of the call whose '(' ends just before start */
	private static List<String> arguments(String code, int start) {
		List<String> args = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int depth = 1;
		// Depth starts at 1 for the call's own '('. The matching ')' brings it to 0, which stores
		// the last argument and stops the loop.
		for (int i = start; i < code.length() && depth > 0; i++) {
			char c = code.charAt(i);
			if (c == '"' || c == '\'') {
				int end = skipQuoted(code, i);
				current.append(code, i, end + 1);
				i = end;
				continue;
			}
			if (c == '(' || c == '[' || c == '{')
				depth++;
			else if (c == ')' || c == ']' || c == '}')
				depth--;
			// Commas only split at depth 1, so commas inside nested calls, arrays or lambdas stay
			// in the current argument.
			if (depth == 0 || (depth == 1 && c == ',')) {
				args.add(current.toString().trim());
				current.setLength(0);
			}
			else
				current.append(c);
		}
		return args;
	}

	private static int skipQuoted(String code, int open) {
		int i = open + 1;
		while (i < code.length() && code.charAt(i) != code.charAt(open))
			i += code.charAt(i) == '\\' ? 2 : 1;
		return i;
	}

	private static String withoutComments(String code) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if (c == '"' || c == '\'') {
				// The clamp keeps an unclosed quote at the end of the file within bounds.
				int end = Math.min(skipQuoted(code, i), code.length() - 1);
				out.append(code, i, end + 1);
				i = end;
			}
			else if (code.startsWith("//", i))
				i = code.indexOf('\n', i) < 0 ? code.length() : code.indexOf('\n', i) - 1;
			else if (code.startsWith("/*", i))
				i = code.indexOf("*/", i + 2) < 0 ? code.length() : code.indexOf("*/", i + 2) + 1;
			else
				out.append(c);
		}
		return out.toString();
	}
}
