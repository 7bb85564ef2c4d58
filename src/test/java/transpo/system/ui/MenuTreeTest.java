/*
 * Reads the comma-separated menu settings through Fmresources and walks each menu and its items
 * recursively. It records a fault for a missing label, a malformed item, or an action source file
 * that no item instantiates. Faults are gathered in a list and asserted once at the end, so one
 * run reports all of them. A second test drives the vehicle tree's right-click menu and reads the
 * texts of the Jasper report it shows.
 */
package transpo.system.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.tree.ArbreDonnees;

/**
 * Walks the menu settings the way MainFrameTransport.createMenuBar and createSubMenu read them,
 * and checks that every action class of transpo.system.ui.actions is built by one of the items.
 */
public class MenuTreeTest {

	private final Fmresources res = new Fmresources();
	/**
	 * Names of the action classes that some item instantiated. As a set, an action used by several
	 * items counts once.
	 */
	private final Set<String> reached = new TreeSet<String>();
	/**
	 * Every problem found, asserted empty only at the end of the test.
	 */
	private final List<String> faults = new ArrayList<String>();

	@Test
	public void everyActionIsReachedFromTheMenuBar() {
		LanguageTranslator.getInstance();
		List<Object> menus = tokens(res.getResourceString("menu"));
		assertTrue("no menu", !menus.isEmpty());
		for (Object menu : menus) {
			String idMenu = "menu." + menu;
			checkLabel(idMenu);
			for (Object item : tokens(res.getResourceString(idMenu)))
				walk(idMenu + "." + item);
		}
		// The path is relative to the working directory. Each source file there, minus its .java
		// suffix, must have been reached by some item.
		for (String file : new File("src/main/java/transpo/system/ui/actions").list()) {
			String action = file.replace(".java", "");
			if (!reached.contains(action))
				faults.add(action + " has no menu item");
		}
		assertTrue(faults.toString(), faults.isEmpty());
	}

	/** The tree's right-click menu: a vehicle report asked on a vehicle node is made for that vehicle only. */
	@Test
	public void vehicleReportOfAVehicleNodeIsForThatVehicle() throws Exception {
		TestBases.company("Arbre");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon')");
		Transport.bdd.executeCmd("INSERT INTO t_vehicule (CLE_VEHICULE, N_IMMATRICULATION, CLE_AGENCE, ARCHIVAGE, LOCATION_LIMIT, LOCATION_KM, DAILY_KM)"
				+ " VALUES (1, 'AB-123-CD', 1, 0, '2030-01-01', 100000, 100), (2, 'EF-456-GH', 1, 0, '2030-01-01', 100000, 100)");
		TestBases.desktop();
		ArbreDonnees tree = new ArbreDonnees();
		tree.setType(ArbreDonnees.ARBRE_VEHICULE);
		JFrame frame = new JFrame();
		frame.add(tree);
		// getRowCount is read again on each pass, so rows that appear when a row is expanded are
		// expanded as well.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
		frame.pack();
		frame.setVisible(true);
		int row = 0;
		while (!String.valueOf(((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject()).contains("AB-123-CD"))
			row++;
		Rectangle bounds = tree.getRowBounds(row);
		// The listeners are called directly on the event thread with the popup-trigger flag set
		// and button 3, two pixels inside the row.
		SwingUtilities.invokeAndWait(() -> {
			for (MouseListener listener : tree.getMouseListeners())
				listener.mouseReleased(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, bounds.x + 2, bounds.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		// The open popup is the first element of the menu selection path.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		for (Component report : ((JMenu) menu.getComponent(0)).getMenuComponents())
			if (((JMenu) report).getText().equals("Location des véhicules"))
				((JMenuItem) ((JMenu) report).getMenuComponent(0)).doClick();
		menu.setVisible(false);
		JasperViewer viewer = null;
		// Polls for a showing JasperViewer up to 150 times at 200 ms, about 30 seconds in all.
		for (int wait = 0; wait < 150 && viewer == null; wait++) {
			Thread.sleep(200);
			for (Window window : Window.getWindows())
				if (window instanceof JasperViewer && window.isShowing())
					viewer = (JasperViewer) window;
		}
		// The frame is disposed before the assertion, so a failed check does not leave it open.
		frame.dispose();
		assertTrue("no report shown", viewer != null);
		Object context = Screens.field(Screens.field(viewer, "viewer"), "viewerContext");
		JasperPrint print = ((JRViewerController) context).getJasperPrint();
		viewer.dispose();
		String texts = texts(print.getPages().get(0).getElements());
		// Agence;Lyon; needs the two texts to be adjacent elements. The absence of the second
		// plate shows the report covers only the clicked vehicle.
		assertTrue(texts, texts.contains("Agence;Lyon;") && texts.contains("AB-123-CD") && !texts.contains("EF-456-GH"));
	}

	/**
	 * Concatenates the texts in element order, each followed by a semicolon, descending into
	 * nested frames.
	 */
	private static String texts(List<JRPrintElement> elements) {
		String texts = "";
		for (JRPrintElement element : elements)
			if (element instanceof JRPrintText)
				texts += ((JRPrintText) element).getFullText() + ";";
			else if (element instanceof JRPrintFrame)
				texts += texts(((JRPrintFrame) element).getElements());
		return texts;
	}

	private void walk(String id) {
		checkLabel(id);
		List<Object> parameters = tokens(res.getResourceString(id));
		// A missing setting also ends up here, since tokens turns null into an empty list.
		if (parameters.size() < 2) {
			faults.add(id + " needs a type and an action");
			return;
		}
		String type = (String) parameters.get(0);
		String action = (String) parameters.get(1);
		try {
			// type,action[,version[,module]] or type,action,function,sheet,version[,module]
			if (parameters.size() >= 5) {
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
		// Type 0 is a sub-menu: its children come from the .sub setting, and no action is built
		// for it.
		if (type.equals("0")) {
			for (Object sub : tokens(res.getResourceString(id + ".sub")))
				walk(id + "." + sub);
			return;
		}
		try {
			// Needs a no-argument constructor that can be called. Any exception, including a class
			// that is not found, becomes a fault.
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
		// A translation starting with ** is counted as a missing label.
		if (LanguageTranslator.getString(id).startsWith("**"))
			faults.add(id + " has no label");
	}

	private static List<Object> tokens(String value) {
		// StringTokenizer skips empty tokens, so a doubled comma shifts every later position.
		return value == null ? new ArrayList<Object>() : Collections.list(new StringTokenizer(value, ","));
	}
}
