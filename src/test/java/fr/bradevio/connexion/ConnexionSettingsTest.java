/*
 * Logs in as users built for each case, then checks the rights, the agency and driver filters of
 * the loaded data, the menus and buttons of the screens, the connexion log and the password
 * change. The setup writes the profile, its rights and the users into the main base over a root
 * statement, and the agencies and drivers into the company base through Transport.bdd. All tests
 * share the ConnexionSettings singleton, and each logs in itself so that their order does not
 * matter.
 */
package fr.bradevio.connexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.AgencyType;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ElementArbre;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.LicenceManager;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DetailUserConnexion;
import transpo.system.ui.views.ParametersTable;

/**
 * Identification and rights of the session, on the main base of the tests and a company base
 * built from the shipped schema: users of a profile 2 that may only view and add drivers, one of
 * them restricted to the Lyon agency, one to his own driver, one disabled.
 */
public class ConnexionSettingsTest {

	/**
	 * Schema name of the main base, put before the table names because the root statement is not
	 * bound to that base.
	 */
	private static String main;

	@BeforeClass
	public static void createUsers() throws Exception {
		// Creating the company base also supplies the key that the agency restriction row must
		// carry.
		int company = TestBases.company("Conn").getCleSociete();
		main = TestBases.MAIN;
		Statement stm = TestBases.root().createStatement();
		stm.executeUpdate("INSERT INTO " + main + ".t_profil (CLE_PROFIL, NOM_PROFIL, DEFAUT) VALUES (2, 'Exploitation', 0)");
		// Columns read CONSULTATION 1, MODIFICATION 0, ECRITURE 1, SUPPRESSION 0, only for the
		// CONDUCTEUR sheet, so profile 2 may view and add drivers, may neither change nor delete
		// them, and has no right on any other sheet.
		stm.executeUpdate("INSERT INTO " + main + ".t_droit (CLE_PROFIL, CLE_FICHE, CONSULTATION, MODIFICATION, ECRITURE, SUPPRESSION)"
				+ " SELECT 2, CLE_FICHE, 1, 0, 1, 0 FROM " + main + ".t_fiche WHERE NOM_FICHE = 'CONDUCTEUR'");
		// User 12 sets RESTRICTION_AGENCE, user 13 sets RESTRICTION_CONDUCTEUR with driver 11,
		// user 14 has ENABLE 0, and user 15 is kept apart for the password change so that no other
		// login is disturbed.
		stm.executeUpdate("INSERT INTO " + main + ".t_utilisateur (CLE_UTILISATEUR, LOGIN_UTILISATEUR, PASSWORD_UTILISATEUR, ANCIEN_PASSE,"
				+ " NOM_UTILISATEUR, PRENOM_UTILISATEUR, CLE_PROFIL, NOM_SOCIETE, CLE_AGENCE, CLE_CHAUFFEUR, RESTRICTION_SOCIETE,"
				+ " RESTRICTION_AGENCE, RESTRICTION_CONDUCTEUR, ENABLE, ARCHIVAGE) VALUES"
				+ " (11, 'exploit', 'secret', 'secret;', 'EXPLOIT', 'Eve', 2, 'Conn', 0, 0, 0, 0, 0, 1, 0),"
				+ " (12, 'lyon', 'secret', 'secret;', 'LYON', 'Leo', 2, 'Conn', 0, 0, 0, 1, 0, 1, 0),"
				+ " (13, 'durand', 'secret', 'secret;', 'DURAND', 'Luc', 2, 'Conn', 0, 11, 0, 0, 1, 1, 0),"
				+ " (14, 'parti', 'secret', 'secret;', 'PARTI', 'Paul', 2, 'Conn', 0, 0, 0, 0, 0, 0, 0),"
				+ " (15, 'martin', 'secret12', 'secret12;', 'MARTIN', 'Jean', 2, 'Conn', 0, 0, 0, 0, 0, 1, 0)");
		// Ties user 12 to agency 1 of the company, which is Lyon in the company base.
		stm.executeUpdate("INSERT INTO " + main + ".t_restriction (CLE_USER, CLE_SOCIETE, CLE_AGENCE) VALUES (12, " + company + ", 1)");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon'), (2, 'Paris')");
		// Drivers 11 and 12 belong to Lyon and 21 to Paris; driver 11 is the one named on user 13.
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ARCHIVAGE)"
				+ " VALUES (11, 1, 'DURAND', 'Luc', 0), (12, 1, 'MARTIN', 'Jean', 0), (21, 2, 'PETIT', 'Marc', 0)");
		stm.getConnection().close();
	}

	@AfterClass
	public static void close() {
		ConnexionSettings.getInstance().closeConnexion();
	}

	@Test
	public void loginGivesTheRightsOfTheProfileAndRecordsTheConnexion() throws Exception {
		ConnexionSettings conn = ConnexionSettings.getInstance();
		// Emptying the log leaves only the row of this login, so the query below reads that row.
		TestBases.root().createStatement().executeUpdate("DELETE FROM " + main + ".connexion");
		// The login is written "Exploit" against the stored 'exploit', so the test expects the
		// user name to match without regard to case.
		assertTrue(conn.login("Exploit", "secret"));
		assertEquals(11, conn.getUserCle());
		assertEquals("Conn", conn.getUserSociete());
		assertTrue(conn.isConsultable(MainFrameTransport.FICHE_CONDUCTEUR));
		assertTrue(conn.isAjoutable(MainFrameTransport.FICHE_CONDUCTEUR));
		assertFalse(conn.isModifiable(MainFrameTransport.FICHE_CONDUCTEUR));
		assertFalse(conn.isSupprimable(MainFrameTransport.FICHE_CONDUCTEUR));
		assertFalse(conn.isConsultable(MainFrameTransport.FICHE_VEHICULE));
		assertTrue(conn.verifPassword("secret"));
		assertFalse(conn.verifPassword("other"));

		// Closing the session is what sets CLOSED to 1 on the logged row.
		conn.closeConnexion();
		ResultSet rs = TestBases.root().createStatement().executeQuery("SELECT CLE_USER, CLOSED FROM " + main + ".connexion");
		assertTrue(rs.next());
		assertEquals(11, rs.getInt("CLE_USER"));
		assertEquals(1, rs.getInt("CLOSED"));
	}

	@Test
	public void wrongPasswordOrDisabledUserIsRefusedAndTheSessionStays() {
		ConnexionSettings conn = ConnexionSettings.getInstance();
		assertTrue(conn.login("exploit", "secret"));
		// Each refused login must leave the session of the line above in place, which the user key
		// checked at the end shows.
		assertFalse(conn.login("exploit", "wrong"));
		assertFalse(conn.login("parti", "secret"));
		assertFalse(conn.login("nobody", "secret"));
		assertEquals(11, conn.getUserCle());
	}

	@Test
	public void userRestrictedToAnAgencySeesOnlyThatAgency() {
		assertTrue(ConnexionSettings.getInstance().login("lyon", "secret"));
		// The filter comes from the current user, so logging in again as an unrestricted user
		// below brings back both agencies.
		Vector<Agence> agencies = Agence.loadList(null, 0);
		assertEquals(1, agencies.size());
		assertEquals("Lyon", agencies.get(0).getDescription());

		assertTrue(ConnexionSettings.getInstance().login("exploit", "secret"));
		assertEquals(2, Agence.loadList(null, 0).size());
	}

	@Test
	public void userRestrictedToADriverSeesOnlyThatDriver() {
		assertTrue(ConnexionSettings.getInstance().login("durand", "secret"));
		Vector<Integer> drivers = new Vector<Integer>();
		// The tree mixes drivers with other nodes, so only Conducteur elements are counted.
		for (ElementArbre element : BddTransport.getInstance().getArbreConducteura()) {
			if (element instanceof Conducteur)
				drivers.add(element.getCle());
		}
		assertEquals(1, drivers.size());
		assertEquals(11, drivers.get(0).intValue());
	}

	/**
	 * The login window opens the main window on a right login, and its menus show only the items
	 * that the profile may use.
	 */
	@Test
	public void loginWindowOpensTheMainWindowWithTheMenusOfTheProfile() {
		// the desktop program, behind the licence check
		LicenceManager.getInstance();
		// Set before the window is built, so that it takes the desktop path.
		Transport.apiMode = 0;
		ConnexionUI window = ConnexionUI.getInstance();
		Screens.all(window.getContentPane(), JTextField.class).get(0).setText("exploit");
		Screens.all(window.getContentPane(), JPasswordField.class).get(0).setText("secret");
		// Logs in and opens the main window, as the Validate action does.
		window.valider();
		assertEquals(11, ConnexionSettings.getInstance().getUserCle());
		assertTrue(MainFrameTransport.getInstance().isShowing());

		JMenuBar bar = MainFrameTransport.getInstance().getJMenuBar();
		List<String> menus = new ArrayList<String>();
		JMenu drivers = null;
		for (int x = 0; x < bar.getMenuCount(); x++) {
			menus.add(bar.getMenu(x).getText());
			if (bar.getMenu(x).getText().equals(label("menu.driver")))
				drivers = bar.getMenu(x);
		}
		assertTrue(menus.toString(), menus.contains(label("menu.file")));
		// The profile has no right on the administration or company sheets, so those menus are not
		// built.
		assertFalse(menus.toString(), menus.contains(label("menu.admin")));
		assertFalse(menus.toString(), menus.contains(label("menu.company")));
		List<String> items = new ArrayList<String>();
		for (int x = 0; x < drivers.getItemCount(); x++)
			items.add(drivers.getItem(x).getText());
		assertTrue(items.toString(), items.contains(label("menu.driver.create")));
		// SUPPRESSION is 0 for drivers, so the delete item is missing while the create item stays.
		assertFalse(items.toString(), items.contains(label("menu.driver.delete")));
	}

	/** The parameter lists offer to add and delete only to a profile that may do so on their sheet. */
	@Test
	public void parameterListShowsTheButtonsThatTheProfileAllows() {
		assertTrue(ConnexionSettings.getInstance().login("exploit", "secret"));
		ParametersTable restricted = new ParametersTable((java.awt.Frame) null, AgencyType.class);
		// The buttons are not created at all for this profile, so their fields stay null.
		assertNull(Screens.field(restricted, "btnAdd"));
		assertNull(Screens.field(restricted, "btnDelete"));
		restricted.dispose();

		// Dropping the user and loading the default rights gives a profile allowed to add and
		// delete, and the buttons must then be inside the content pane.
		ConnexionSettings.getInstance().user = null;
		ConnexionSettings.getInstance().loadDefault(BddTransport.getInstance());
		ParametersTable allowed = new ParametersTable((java.awt.Frame) null, AgencyType.class);
		assertTrue(Screens.all(allowed.getContentPane(), JButton.class).contains(Screens.field(allowed, "btnAdd")));
		assertTrue(Screens.all(allowed.getContentPane(), JButton.class).contains(Screens.field(allowed, "btnDelete")));
		allowed.dispose();
	}

	/** File > Connected user: the user changes his own password, which must differ from the former ones. */
	@Test
	public void connectedUserChangesHisPassword() throws Exception {
		assertTrue(ConnexionSettings.getInstance().login("martin", "secret12"));
		// the same password as before is refused, a new one is saved with the former kept
		changePassword("secret12", "secret12");
		assertTrue(ConnexionSettings.getInstance().login("martin", "secret12"));
		changePassword("secret12", "nouveau12");
		assertFalse(ConnexionSettings.getInstance().login("martin", "secret12"));
		assertTrue(ConnexionSettings.getInstance().login("martin", "nouveau12"));
		ResultSet rs = TestBases.root().createStatement()
				.executeQuery("SELECT ANCIEN_PASSE FROM " + main + ".t_utilisateur WHERE CLE_UTILISATEUR = 15");
		rs.next();
		// The new password goes first in the history, followed by the former one, with ';' between
		// them.
		assertEquals("nouveau12;secret12", rs.getString(1));
	}

	private static void changePassword(String former, String password) {
		DetailUserConnexion dialog = new DetailUserConnexion(null);
		List<JPasswordField> fields = Screens.all(dialog.getContentPane(), JPasswordField.class);
		// The third password field takes the former password, and the first two take the new one
		// and its confirmation.
		fields.get(2).setText(former);
		fields.get(0).setText(password);
		fields.get(1).setText(password);
		// Runs the click while Screens::first answers any dialog it opens, so the test does not
		// wait on a message box.
		Screens.answering(Screens::first, () -> Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.changePwd")).doClick());
		dialog.dispose();
	}

	private static String label(String key) {
		// Drops the '&' mnemonic marks and the surrounding spaces so the key compares with the
		// text shown on the menu.
		return LanguageTranslator.getString(key).trim().replace("&", "");
	}
}
