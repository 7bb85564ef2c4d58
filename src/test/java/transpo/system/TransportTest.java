package transpo.system;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * The settings of a start: Transport.getArgs reads name=value arguments, the later ones winning,
 * and config=FILE loads a properties file into the system properties.
 */
public class TransportTest {

	@Test
	public void configFileBecomesSystemPropertiesAndLaterArgumentsWin() throws Exception {
		File config = File.createTempFile("tims", ".properties");
		config.deleteOnExit();
		FileWriter out = new FileWriter(config);
		out.write("SGBDR = mysql\nPORT=3307\ndebug=2\n");
		out.close();

		Transport.getArgs(new String[] { "config=" + config.getPath(), "debug=0" }, "base=first", "Base=second");

		assertEquals("mysql", System.getProperty("SGBDR"));
		assertEquals("3307", System.getProperty("PORT"));
		assertEquals(0, Transport.debug);
		// unknown names become upper-case system properties, the last one given standing
		assertEquals("second", System.getProperty("BASE"));
	}
}
