package transpo.system.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.AbstractAction;

import org.junit.Test;

import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Walks the menu settings the way MainFrameTransport.createMenuBar and createSubMenu read them,
 * and checks that every action class of transpo.system.ui.actions is built by one of the items.
 */
public class MenuTreeTest {

	private final Fmresources res = new Fmresources();
	private final Set<String> reached = new TreeSet<String>();
	private final List<String> faults = new ArrayList<String>();

	@Test
	public void everyActionIsReachedFromTheMenuBar() {
		LanguageTranslator.getInstance();
		// "menu" lists the menus, separated by commas. Each menu lists its items under
		// "menu.<name>".
		List<Object> menus = tokens(res.getResourceString("menu"));
		assertTrue("no menu", !menus.isEmpty());
		for (Object menu : menus) {
			String idMenu = "menu." + menu;
			checkLabel(idMenu);
			for (Object item : tokens(res.getResourceString(idMenu)))
				walk(idMenu + "." + item);
		}
		// The path is read from the working directory, so the test runs from the project root.
		// Each source file name is taken as a class name.
		for (String file : new File("src/main/java/transpo/system/ui/actions").list()) {
			String action = file.replace(".java", "");
			if (!reached.contains(action))
				faults.add(action + " has no menu item");
		}
		assertTrue(faults.toString(), faults.isEmpty());
	}

	private void walk(String id) {
		checkLabel(id);
		List<Object> parameters = tokens(res.getResourceString(id));
		// An item needs at least a type and an action name.
		if (parameters.size() < 2) {
			faults.add(id + " needs a type and an action");
			return;
		}
		String type = (String) parameters.get(0);
		String action = (String) parameters.get(1);
		try {
			// type,action[,version[,module]] or type,action,function,sheet,version[,module]
			if (parameters.size() >= 5) {
				// With five or more values, the third must be C, V, M or S, and the fifth and any
				// sixth must be numbers. With three or four values, the extra ones must be
				// numbers.
				if (!"C".equals(parameters.get(2)) && !"V".equals(parameters.get(2))
						&& !"M".equals(parameters.get(2)) && !"S".equals(parameters.get(2)))
					faults.add(id + " has an unknown function " + parameters.get(2));
				Integer.parseInt((String) parameters.get(4));
				if (parameters.size() > 5)
					Integer.parseInt((String) parameters.get(5));
			}
			else if (parameters.size() > 2) {
				Integer.parseInt((String) parameters.get(2));
				if (parameters.size() > 3)
					Integer.parseInt((String) parameters.get(3));
			}
		} catch (NumberFormatException ex) {
			faults.add(id + " has a level or module that is not a number");
		}
		// Type "0" is a sub-menu. Its items are listed under the id plus ".sub" and walked in
		// turn, and it builds no action.
		if (type.equals("0")) {
			for (Object sub : tokens(res.getResourceString(id + ".sub")))
				walk(id + "." + sub);
			return;
		}
		try {
			// Built with its no-argument constructor. Only items that build an AbstractAction
			// count as reaching it.
			Object act = Class.forName("transpo.system.ui.actions." + action).getDeclaredConstructor().newInstance();
			if (act instanceof AbstractAction)
				reached.add(action);
			else
				faults.add(id + ": " + action + " is no action");
		} catch (Exception ex) {
			faults.add(id + ": " + action + " cannot be built (" + ex + ")");
		}
	}

	private void checkLabel(String id) {
		// A label beginning with "**" is taken as having no translation.
		if (LanguageTranslator.getString(id).startsWith("**"))
			faults.add(id + " has no label");
	}

	private static List<Object> tokens(String value) {
		// A missing setting gives no tokens. StringTokenizer also skips empty values between
		// commas.
		return value == null ? new ArrayList<Object>() : Collections.list(new StringTokenizer(value, ","));
	}
}
