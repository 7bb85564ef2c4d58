/*
 * Runs menu actions and their dialogs on a desktop frame that is started once, filling fields and
 * clicking buttons the way a user would, and then checks the result in the database, often through
 * the root connection so that any schema can be read. Some tests create companies or switch the
 * session, so before each test the session is set back to the class's own company; the asserts on
 * the current company name depend on this. Tests that change shared data, such as the company
 * table or a stored preference, save it first and put it back in a finally block. Modal prompts
 * are answered through Screens.answering so that clicks do not block.
 */
package transpo.system.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.AgencyType;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.TailleAgence;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hexidec.ekit.EkitCore;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.actions.ChangerSociete;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.agence.DialogCreationAgence;
import transpo.system.ui.views.agence.DialogSupprimerAgence;
import transpo.system.ui.views.user.DialogPreferences;
import transpo.system.user.UserPreferences;

/**
 * The jobs of the Companies menu, of the File menu and of the agency parameters, run on their
 * dialogs as a user fills and clicks them, in the desktop program (behind the licence check) on a
 * company of the tests.
 */
public class CompanyAndFileMenuTest {

	/**
	 * The frame is started once in start and is shared by every test: dialogs take it as their
	 * owner, and the change-company action reads it.
	 */
	private static MainFrameTransport frame;

	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("Menus");
		frame = TestBases.desktop();
	}

	@Before
	public void onTheCompany() {
		// Earlier tests may leave the session on another company, for example one just created, so
		// each test starts again from the class's company.
		BddTransport.getInstance().changeDB("Menus", true);
	}

	/**
	 * The label comes from its translation key, so the button lookup matches whatever language the
	 * program runs in.
	 */
	private static String save() {
		return LanguageTranslator.getString("button.save");
	}

	/** Companies > Create a company: the company, its base from createTable.sql, and the session on it. */
	@Test
	public void newCompanyGetsItsBaseAndBecomesTheCurrentOne() throws Exception {
		String name = TestBases.MAIN + "_Creee";
		// The base is expected to be named after the company in lower case.
		String base = name.toLowerCase();
		DialogCompany dialog = new DialogCompany(null, null);
		fill(dialog, name, "Martin");
		Screens.button(dialog.getContentPane(), save()).doClick();

		Societe created = Societe.loadList(name).get(0);
		assertEquals(base, created.getNomBase());
		assertEquals(name, BddTransport.getInstance().getCompany().getNomSociete());
		// Counting t_conducteur in the new schema through information_schema shows that the schema
		// was built and its tables created.
		ResultSet rs = TestBases.root().createStatement()
				.executeQuery("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = '" + base + "' AND TABLE_NAME = 't_conducteur'");
		rs.next();
		assertEquals(1, rs.getInt(1));
	}

	/** A company name that is taken is refused and nothing is created. */
	@Test
	public void takenCompanyNameIsRefused() throws Exception {
		String name = TestBases.MAIN + "_Pris";
		// Creating the company beforehand makes the name already taken.
		TestBases.company(name);
		DialogCompany dialog = new DialogCompany(null, null);
		fill(dialog, name, "Durand");
		Screens.answering(Screens::first, () -> Screens.button(dialog.getContentPane(), save()).doClick());
		dialog.dispose();
		// Still exactly one company of that name, and the session has stayed on the company set
		// before the test.
		assertEquals(1, Societe.loadList(name).size());
		assertEquals(name, BddTransport.getInstance().getCompany().getNomSociete());
	}

	/**
	 * Writes the values by position into the first tab's text fields, so the array must follow the
	 * tab's field order; the address goes into the tab's first text area.
	 */
	private static void fill(DialogCompany dialog, String name, String director) {
		JTabbedPane tabs = Screens.all(dialog.getContentPane(), JTabbedPane.class).get(0);
		List<JTextField> fields = Screens.all((java.awt.Container) tabs.getComponentAt(0), JTextField.class);
		String[] values = { name, "CR", director, "Jean", "contact@example.org", "Lyon", "69001", "0400000000" };
		for (int x = 0; x < values.length; x++)
			fields.get(x).setText(values[x]);
		Screens.all((java.awt.Container) tabs.getComponentAt(0), JTextArea.class).get(0).setText("1 rue de la Gare");
	}

	/** File > Change company, as the menu runs it: the list of the companies that it shows. */
	private static DialogCompanyList openCompanyList() {
		ChangerSociete action = new ChangerSociete();
		// The action finds the frame under the key "appli"; the event argument is null.
		action.putValue("appli", frame);
		action.actionPerformed(null);
		DialogCompanyList list = null;
		// The last showing DialogCompanyList found wins, and the method returns null when none is
		// showing.
		for (Window window : Window.getWindows())
			if (window instanceof DialogCompanyList && window.isShowing())
				list = (DialogCompanyList) window;
		return list;
	}

	/** File > Change company: the list of the companies switches the session to the one picked. */
	@Test
	public void companyListSwitchesTheSession() throws Exception {
		// A second company gives the list more than one entry to choose from.
		TestBases.company("Autre");
		DialogCompanyList list = openCompanyList();
		JList companies = Screens.all(list.getContentPane(), JList.class).get(0);
		for (int x = 0; x < companies.getModel().getSize(); x++)
			if (companies.getModel().getElementAt(x).toString().equals("Menus"))
				companies.setSelectedIndex(x);
		Screens.button(list.getContentPane(), LanguageTranslator.getString("button.change")).doClick();
		assertEquals("Menus", BddTransport.getInstance().getCompany().getNomSociete());
		// A successful change also closes the list.
		assertFalse(list.isShowing());
	}

	/** File > Change company: with no company picked, change and details leave the list and the session as they are. */
	@Test
	public void companyListWithNothingPickedKeepsTheSession() throws Exception {
		DialogCompanyList list = openCompanyList();
		// With nothing selected, neither button changes the session or closes the list.
		Screens.button(list.getContentPane(), LanguageTranslator.getString("button.change")).doClick();
		Screens.button(list.getContentPane(), LanguageTranslator.getString("button.details")).doClick();
		assertEquals("Menus", BddTransport.getInstance().getCompany().getNomSociete());
		assertTrue(list.isShowing());
		list.dispose();
	}

	/** File > Change company with no company: the creation of the first one closed without saving keeps the session. */
	@Test
	public void companyListWithNoCompanyAndItsCreationClosedKeepsTheSession() throws Exception {
		Statement stm = TestBases.root().createStatement();
		String table = TestBases.MAIN + ".t_societe";
		// The company table is copied aside and emptied, so the action finds no company at all;
		// the finally block refills it and drops the copy, even when the action fails.
		stm.executeUpdate("CREATE TABLE " + table + "_kept AS SELECT * FROM " + table);
		stm.executeUpdate("DELETE FROM " + table);
		try {
			// The answer closes the creation dialog by sending it a window-closing event, as a
			// user closing it without saving would.
			Screens.answering(dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)), () -> openCompanyList());
		} finally {
			stm.executeUpdate("INSERT INTO " + table + " SELECT * FROM " + table + "_kept");
			stm.executeUpdate("DROP TABLE " + table + "_kept");
		}
		assertEquals("Menus", BddTransport.getInstance().getCompany().getNomSociete());
	}

	/** Companies > Create then Delete an agency. */
	@Test
	public void agencyIsCreatedThenDeleted() throws Exception {
		DialogCreationAgence creation = new DialogCreationAgence(frame);
		Screens.<JTextField> field(creation, "txtName").setText("Agence Nord");
		Screens.<JTextField> field(creation, "txtCode").setText("NORD");
		Screens.answering(Screens::first, () -> Screens.button(creation.getContentPane(), save()).doClick());
		Agence created = new Agence();
		assertTrue(created.loadByNameOrCode("Agence Nord", null));
		// The typed code becomes the agency's internal key.
		assertEquals("NORD", created.getCleInterneAgence());

		DialogSupprimerAgence deletion = new DialogSupprimerAgence(frame);
		deletion.setBddSupprimerSoc(Transport.bdd);
		JList agencies = Screens.all(deletion.getContentPane(), JList.class).get(0);
		// The agency is selected by its displayed name; false means the list is not scrolled to
		// it.
		agencies.setSelectedValue("Agence Nord", false);
		Screens.answering(Screens::first, () -> Screens.button(deletion.getContentPane(), LanguageTranslator.getString("button.delete")).doClick());
		assertFalse(new Agence().loadByNameOrCode("Agence Nord", null));
		deletion.dispose();
	}

	/** An agency code of more than four letters is refused. */
	@Test
	public void agencyCodeOfMoreThanFourLettersIsRefused() {
		DialogCreationAgence creation = new DialogCreationAgence(frame);
		Screens.<JTextField> field(creation, "txtName").setText("Agence Sud");
		// Six letters, which is over the limit of four, so the save makes no agency.
		Screens.<JTextField> field(creation, "txtCode").setText("SUDEST");
		Screens.button(creation.getContentPane(), save()).doClick();
		assertFalse(new Agence().loadByNameOrCode("Agence Sud", null));
		creation.dispose();
	}

	/** Companies > Regions: a new line of the table saved as a region. */
	@Test
	public void regionIsAddedFromItsTable() {
		DialogRegion dialog = new DialogRegion(frame);
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.new")).doClick();
		JTable table = Screens.all(dialog.getContentPane(), JTable.class).get(0);
		// The new button appends the line, so it is the last row.
		int row = table.getRowCount() - 1;
		table.getModel().setValueAt("Alsace", row, 0);
		table.getModel().setValueAt("ALS", row, 1);
		Screens.button(dialog.getContentPane(), save()).doClick();
		// Clearing the cached list makes loadList read the regions again from the base.
		Region.setList(null);
		boolean found = false;
		for (Region region : Region.loadList(0))
			found |= "Alsace".equals(region.getName()) && "ALS".equals(region.getCode());
		assertTrue(found);
	}

	/** Parameters > Agency > Types: a type is added, then deleted, which archives it. */
	@Test
	public void agencyTypeIsAddedThenArchived() throws Exception {
		// One dialog class serves both the agency types and the agency sizes, chosen by the class
		// it is given.
		ParametersTable dialog = new ParametersTable(frame, AgencyType.class);
		Screens.<JTextField> field(dialog, "txtType").setText("Entrepot");
		Screens.<AbstractButton> field(dialog, "btnAdd").doClick();
		AgencyType type = new AgencyType();
		assertTrue(type.loadByName("Entrepot"));
		assertFalse(type.isArchived());

		Screens.<JList> field(dialog, "listType").setSelectedValue("Entrepot", false);
		Screens.<AbstractButton> field(dialog, "btnDelete").doClick();
		type = new AgencyType();
		// The archived type can still be loaded by name; deletion only sets its archived flag.
		type.loadByName("Entrepot");
		assertTrue(type.isArchived());
		dialog.dispose();
	}

	/** Parameters > Agency > Sizes: a size is added, then deleted. */
	@Test
	public void agencySizeIsAddedThenDeleted() {
		ParametersTable dialog = new ParametersTable(frame, TailleAgence.class);
		Screens.<JTextField> field(dialog, "txtType").setText("Grande");
		Screens.<AbstractButton> field(dialog, "btnAdd").doClick();
		assertTrue(sizes().contains("Grande"));

		Screens.<JList> field(dialog, "listType").setSelectedValue("Grande", false);
		Screens.<AbstractButton> field(dialog, "btnDelete").doClick();
		// Unlike a type, a deleted size disappears from the list entirely.
		assertFalse(sizes().contains("Grande"));
		dialog.dispose();
	}

	private static List<String> sizes() {
		List<String> sizes = new java.util.ArrayList<String>();
		for (TailleAgence size : BddTransport.getInstance().getTailleAgence())
			sizes.add(size.getDesignation());
		return sizes;
	}

	/** File > Preferences: a ticked box is kept in the user's preferences, unticking removes it. */
	@Test
	public void preferenceIsKeptWhenTicked() {
		Preferences node = Preferences.userRoot().node("TIMS");
		// The stored value is kept and removed, so the box starts unticked; the finally block
		// restores it if there was one.
		String former = node.get(UserPreferences.activities, null);
		node.remove(UserPreferences.activities);
		try {
			DialogPreferences dialog = new DialogPreferences(frame);
			JCheckBox activities = Screens.all(dialog.getContentPane(), JCheckBox.class).get(0);
			activities.doClick();
			// Ticking stores "1"; unticking removes the key entirely, which is why the next read
			// gives null.
			assertEquals("1", node.get(UserPreferences.activities, null));
			activities.doClick();
			assertNull(node.get(UserPreferences.activities, null));
			dialog.dispose();
		} finally {
			if (former != null)
				node.put(UserPreferences.activities, former);
		}
	}

	/** Help > Log: the logs of the save folder are listed and the chosen ones copied to a folder. */
	@Test
	public void currentLogIsListedAndSaved() throws Exception {
		// a log of the desktop program in the save folder
		String date = new java.text.SimpleDateFormat("yyyyMMddHHmm").format(new java.util.Date());
		File log = new File(Transport.savePath + "tims" + date + ".log");
		Files.write(log.toPath(), "[INFO] test".getBytes());
		log.deleteOnExit();
		DialogLog dialog = new DialogLog(frame);
		JList logs = Screens.all(dialog.getContentPane(), JList.class).get(0);
		// The label is rebuilt from the yyyyMMddHHmm digits as day/month/year, then hour "h"
		// minute, to match how the list shows a log.
		String shown = date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4) + " " + date.substring(8, 10) + "h"
				+ date.substring(10, 12);
		logs.setSelectedValue(shown, false);
		assertEquals(shown, logs.getSelectedValue());

		File folder = Files.createTempDirectory("logs").toFile();
		// The copy may finish after the click returns, so the loop waits up to 100 pauses of 100
		// ms, about ten seconds, for the file, then pauses once more.
		Screens.answering(Screens.choosing(folder), () -> {
			Screens.button(dialog.getContentPane(), save()).doClick();
			for (int x = 0; x < 100 && !new File(folder, log.getName()).exists(); x++)
				pause();
			pause();
		});
		assertTrue(new File(folder, log.getName()).exists());
		// deleteOnExit deletes in reverse order of registration, so the copied file is deleted
		// before its folder.
		folder.deleteOnExit();
		new File(folder, log.getName()).deleteOnExit();
		dialog.dispose();
	}

	/** Administration > Messages: a message saved is shown to every user. */
	@Test
	public void messageIsSavedForEveryUser() throws Exception {
		DialogPopupMessageCreation dialog = new DialogPopupMessageCreation();
		Screens.all(dialog.getContentPane(), JTextField.class).get(0).setText("Maintenance");
		Screens.all(dialog.getContentPane(), EkitCore.class).get(0).setDocumentText("<html><body><p>Arret samedi</p></body></html>");
		Screens.<AbstractButton> field(dialog, "btnSave").doClick();
		Statement stm = TestBases.root().createStatement();
		// For the message, the query counts its activation rows and the users of the main schema;
		// the two counts being equal means one activation per user.
		ResultSet rs = stm.executeQuery("SELECT m.MESSAGE, COUNT(a.ID), (SELECT COUNT(*) FROM " + TestBases.MAIN + ".t_utilisateur) FROM "
				+ TestBases.MAIN + ".USER_MESSAGE m JOIN " + TestBases.MAIN + ".USER_MESSAGE_ACTIVATION a ON a.MESSAGE_ID = m.ID"
				+ " WHERE m.NAME = 'Maintenance' GROUP BY m.ID");
		assertTrue(rs.next());
		assertTrue(rs.getString(1), rs.getString(1).contains("Arret samedi"));
		assertEquals(rs.getInt(3), rs.getInt(2));
		dialog.dispose();
	}

	/**
	 * The interruption is rethrown unchecked so that pause can be called inside the lambda given
	 * to Screens.answering.
	 */
	private static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}
}
