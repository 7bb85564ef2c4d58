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

	private static int check(String content) throws Exception {
		File file = File.createTempFile("rule", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		// rule 0: activity key (number), date (text), activity type (number)
		Rule rule = Rule.getRules().get(0);
		rule.setToLoad(file);
		return rule.checkPattern();
	}

	@Test
	public void fileMatchesTheRuleOnlyWhenEveryNumberFieldHoldsANumber() throws Exception {
		assertEquals(1, check("1,2012-03-05,2;14,2012-03-06,3;"));
		assertEquals(2, check("x,2012-03-05,2;"));
	}
}
