package fr.bradevio.data.bdd;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A loaded file is checked against the line pattern that the rule builds from its links.
 */
public class RuleTest {

	/**
	 * The file is written in ISO-8859-1 and removed when the JVM exits. The rule is the shared
	 * instance from Rule.getRules(), so setToLoad changes it for later tests too.
	 */
	private static Rule load(int index, String content) throws Exception {
		File file = File.createTempFile("rule", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		Rule rule = Rule.getRules().get(index);
		rule.setToLoad(file);
		return rule;
	}

	private static int check(String content) throws Exception {
		// rule 0: activity key (number), date (text), activity type (number)
		return load(0, content).checkPattern();
	}

	@Test
	public void fileMatchesTheRuleOnlyWhenEveryNumberFieldHoldsANumber() throws Exception {
		// 1 means the file matches and 2 that it does not. Records end with ";", with or without a
		// newline after.
		assertEquals(1, check("1,2012-03-05,2;14,2012-03-06,3;"));
		assertEquals(2, check("x,2012-03-05,2;"));
		assertEquals(1, check("1,2012-03-05,2;\n14,2012-03-06,3;\n"));
	}

	@Test
	public void fileOfCrLfLinesMatchesAndSplitsIntoItsLines() throws Exception {
		// rule 2: four text fields and an agency key (number), one driver a line ended by CR LF
		Rule rule = load(2, "A1;Doe;John;2012-03-05;3\r\nA2;Roe;Jane;2012-03-06;4\r\n");
		assertEquals(1, rule.checkPattern());
		// There is one array per line, with fields from index 0. The CR LF stays out of the last
		// field, which reads "4".
		assertEquals(2, rule.getValue().size());
		assertEquals("4", rule.getValue().get(1)[4]);
	}
}
