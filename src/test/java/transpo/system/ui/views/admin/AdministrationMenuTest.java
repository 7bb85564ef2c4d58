/*
 * Drives the Administration dialogs of the desktop frame by setting their Swing fields, found by
 * name with Screens.field, and then checks what they stored by querying the main base and the test
 * company base through a root statement. The class setup creates a test company and adds one
 * automatic warning to the main base before the frame is built. It then inserts two agencies into
 * the open company. Before each test the default connection settings are reloaded with no user and
 * the agency cache is cleared. Screens.answering is given a handler for the windows that a click
 * opens, together with the click itself. Nothing here deletes the rows a test saves, so the bases
 * are shared by all tests.
 */
package transpo.system.ui.views.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.AgencyRestriction;
import fr.bradevio.data.bdd.AutomaticWarning;
import fr.bradevio.data.dao.factory.DAOFactory;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.actions.AdministrationCompany;
import transpo.system.ui.modele.TMCompanyAlert;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.NouvelUtilisateur;

/**
 * The jobs of the Administration menu, run on their dialogs in the desktop program (behind the
 * licence check) on a company of the tests, as the administrator.
 */
public class AdministrationMenuTest {

	/**
	 * The desktop main window, built once in start and passed as owner to every dialog the tests
	 * open.
	 */
	private static MainFrameTransport frame;

	/**
	 * Schema name of the main base, prefixed to the tables read or seeded through root, such as
	 * t_utilisateur, t_profil, REPORT and automatic_warning.
	 */
	private static String main;

	/**
	 * Schema name of the test company, prefixed to its own tables (configuration, t_jour,
	 * t_conducteur, tracking) in root queries.
	 */
	private static String company;

	@BeforeClass
	public static void start() throws Exception {
		// Only the base name of the test company is kept, because the root queries must qualify
		// the company tables with it.
		company = TestBases.company("Admin").getNomBase();
		main = TestBases.MAIN;
		// the warnings are read once by the program
		root().executeUpdate("INSERT INTO " + main + ".automatic_warning (ID, NAME, CALCULATION_CLASS, FREQUENCY, EXECUTION_DATE)"
				+ " VALUES (901, 'warning.test', 'transpo.system.automatic.ARCardRenewal', " + AutomaticWarning.DAILY + ", 1)");
		// The warning insert comes before this line, so the frame's single read of the warnings
		// already holds row 901, which automaticWarningFrequencyIsChangedFromACompany looks for.
		frame = TestBases.desktop();
		// Agencies 1 Lyon and 2 Paris go into the open company through the program's own
		// connection; the user test restricts to key 1 and expects only Lyon at login.
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon'), (2, 'Paris')");
	}

	@Before
	public void asAdministrator() {
		ConnexionSettings.getInstance().user = null;
		ConnexionSettings.getInstance().loadDefault(BddTransport.getInstance());
		Agence.setList(null);
	}

	/**
	 * A new statement on the root connection of TestBases; it reaches any schema because each
	 * query names main or company before the table.
	 */
	private static Statement root() throws Exception {
		return TestBases.root().createStatement();
	}

	/**
	 * Administration > Users: a new user restricted to one agency, whose login and password are
	 * asked for on saving; at login he sees that agency only.
	 */
	@Test
	public void newUserRestrictedToAnAgencySeesOnlyIt() throws Exception {
		DialogAdministrationUtilisateur dialog = new DialogAdministrationUtilisateur(frame);
		// Nouveau empties the form for a new user before the name fields are filled.
		Screens.<AbstractButton> field(dialog, "btnNouveau").doClick();
		Screens.<JTextField> field(dialog, "txtNom").setText("PETIT");
		Screens.<JTextField> field(dialog, "txtPrenom").setText("Marc");
		Screens.<JTextField> field(dialog, "txtMail").setText("marc@example.org");
		// Ticking the restriction box; the agency list and its Ajouter button belong to the nested
		// restriction panel, which is read as an object of its own.
		Screens.<AbstractButton> field(dialog, "cbRestreintAgence").doClick();
		Object restrictions = Screens.field(dialog, "pnlResAgence");
		JList agencies = Screens.field(restrictions, "listAgencies");
		// Selects the entry whose agency key is 1; the instanceof test skips any entry of the list
		// that is not an Agence.
		for (int x = 0; x < agencies.getModel().getSize(); x++)
			if (agencies.getModel().getElementAt(x) instanceof Agence && ((Agence) agencies.getModel().getElementAt(x)).getCleAgence() == 1)
				agencies.setSelectedIndex(x);
		// Ajouter moves the selected agency into the user's restrictions, which must happen before
		// the save to be stored.
		Screens.<AbstractButton> field(restrictions, "btnAjouter").doClick();
		// The login window that the save opens is answered with mpetit and the password
		// motdepasse.
		save(dialog, "mpetit");
		// the next new user, not restricted, gets none of his agencies
		Screens.<AbstractButton> field(dialog, "btnNouveau").doClick();
		Screens.<JTextField> field(dialog, "txtNom").setText("GRAND");
		Screens.<JTextField> field(dialog, "txtPrenom").setText("Luc");
		Screens.<JTextField> field(dialog, "txtMail").setText("luc@example.org");
		save(dialog, "lgrand");
		dialog.dispose();

		// RESTRICTION_AGENCE 1 shows the flag was stored, and the user key read here is the one
		// the restriction rows must carry.
		ResultSet rs = root().executeQuery("SELECT CLE_UTILISATEUR, RESTRICTION_AGENCE FROM " + main + ".t_utilisateur WHERE LOGIN_UTILISATEUR = 'mpetit'");
		assertTrue(rs.next());
		int user = rs.getInt(1);
		assertEquals(1, rs.getInt(2));
		List<AgencyRestriction> stored = AgencyRestriction.getList(user);
		assertEquals(1, stored.size());
		assertEquals(1, stored.get(0).getAgencyId());
		assertEquals(user, stored.get(0).getUserId());
		rs = root().executeQuery("SELECT CLE_UTILISATEUR FROM " + main + ".t_utilisateur WHERE LOGIN_UTILISATEUR = 'lgrand'");
		assertTrue(rs.next());
		// GRAND, created after a restricted user in the same dialog, must have no restriction
		// rows, so none carried over from the previous form.
		assertEquals(0, AgencyRestriction.getList(rs.getInt(1)).size());

		// Login uses the password set by save; for this user loadList then yields only Lyon, which
		// prints as [Lyon].
		assertTrue(ConnexionSettings.getInstance().login("mpetit", "motdepasse"));
		List<String> seen = new ArrayList<String>();
		for (Agence agency : Agence.loadList(null, 0))
			seen.add(agency.getDescription());
		assertEquals("[Lyon]", seen.toString());
		// Closes the restricted user's connection so it does not carry into later tests.
		ConnexionSettings.getInstance().closeConnexion();
	}

	/** Administration > Users: Nouveau after a save gives a new user, beside the one saved. */
	@Test
	public void secondNewUserIsCreatedBesideTheFirst() throws Exception {
		DialogAdministrationUtilisateur dialog = new DialogAdministrationUtilisateur(frame);
		// Two rounds of Nouveau, fill and save in one dialog. If the second Nouveau reused the
		// first record, ALPHA would be overwritten and only BETA would be found.
		for (final String name : new String[] { "ALPHA", "BETA" }) {
			Screens.<AbstractButton> field(dialog, "btnNouveau").doClick();
			Screens.<JTextField> field(dialog, "txtNom").setText(name);
			Screens.<JTextField> field(dialog, "txtPrenom").setText("Anne");
			Screens.<JTextField> field(dialog, "txtMail").setText("anne@example.org");
			save(dialog, name.toLowerCase());
		}
		dialog.dispose();
		// GROUP_CONCAT over both logins, ordered by name, gives ALPHA,BETA only when two separate
		// rows exist.
		ResultSet rs = root().executeQuery("SELECT GROUP_CONCAT(NOM_UTILISATEUR ORDER BY 1) FROM " + main
				+ ".t_utilisateur WHERE LOGIN_UTILISATEUR IN ('alpha', 'beta')");
		assertTrue(rs.next());
		assertEquals("ALPHA,BETA", rs.getString(1));
	}

	/** Enregistrer on the user form, the new user's login and password given where they are asked. */
	private static void save(DialogAdministrationUtilisateur dialog, String login) {
		// The login window, a NouvelUtilisateur, gets the login and the same password twice, then
		// Valider; every other window the save opens is passed to Screens.first.
		Screens.answering(window -> {
			if (window instanceof NouvelUtilisateur) {
				Screens.<JTextField> field(window, "txtLogin").setText(login);
				Screens.<JPasswordField> field(window, "txtPassword").setText("motdepasse");
				Screens.<JPasswordField> field(window, "txtConfirmPassword").setText("motdepasse");
				Screens.<AbstractButton> field(window, "btnValide").doClick();
			} else
				Screens.first(window);
		}, () -> Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick());
	}

	/**
	 * Administration > Profiles: a new profile starts from the default rights of the sheets; the
	 * rights ticked are saved, and a second profile of the same name is not.
	 */
	@Test
	public void newProfileIsSavedWithItsRights() throws Exception {
		// Two rounds with the same name Lecture, each in a new dialog. Duplicate profiles would
		// make the join below return VEHICULE and CONDUCTEUR twice, four entries instead of two.
		for (int x = 0; x < 2; x++) {
			DialogAdministrationProfil dialog = new DialogAdministrationProfil(frame);
			Screens.<AbstractButton> field(dialog, "btnNouveau").doClick();
			Screens.<JTextField> field(dialog, "txtNomProfil").setText("Lecture");
			JTable sheets = Screens.field(dialog, "tblFiche");
			// Column 0 of the sheet table model holds the sheet name; the VEHICULE row gets TRUE
			// in column 2.
			for (int row = 0; row < sheets.getRowCount(); row++)
				if ("VEHICULE".equals(sheets.getModel().getValueAt(row, 0)))
					sheets.getModel().setValueAt(Boolean.TRUE, row, 2);
			// Every window that the save opens is passed to Screens.first.
			Screens.answering(Screens::first, () -> Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick());
			dialog.dispose();
		}
		// Reads the four rights of VEHICULE and CONDUCTEUR for the profile Lecture, ordered by
		// sheet name.
		ResultSet rs = root().executeQuery("SELECT f.NOM_FICHE, d.CONSULTATION, d.ECRITURE, d.MODIFICATION, d.SUPPRESSION FROM " + main
				+ ".t_profil p JOIN " + main + ".t_droit d ON d.CLE_PROFIL = p.CLE_PROFIL JOIN " + main
				+ ".t_fiche f ON f.CLE_FICHE = d.CLE_FICHE WHERE p.NOM_PROFIL = 'Lecture' AND f.NOM_FICHE IN ('VEHICULE', 'CONDUCTEUR') ORDER BY 1");
		List<String> rights = new ArrayList<String>();
		while (rs.next())
			rights.add(rs.getString(1) + " " + rs.getInt(2) + rs.getInt(3) + rs.getInt(4) + rs.getInt(5));
		// Each entry is the sheet name followed by the CONSULTATION, ECRITURE, MODIFICATION and
		// SUPPRESSION digits. CONDUCTEUR 1000 keeps its default consultation only; in VEHICULE
		// 1100 the tick in column 2 shows as ECRITURE.
		assertEquals("[CONDUCTEUR 1000, VEHICULE 1100]", rights.toString());
	}

	/** Administration > Profiles: a right ticked after the first save of a new profile is saved again, on its own row. */
	@Test
	public void newProfileRightChangedAfterItsSaveIsSaved() throws Exception {
		DialogAdministrationProfil dialog = new DialogAdministrationProfil(frame);
		Screens.<AbstractButton> field(dialog, "btnNouveau").doClick();
		Screens.<JTextField> field(dialog, "txtNomProfil").setText("Saisie");
		JTable sheets = Screens.field(dialog, "tblFiche");
		// The first round ticks column 2 and saves the new profile. The second ticks column 3 in
		// the same dialog and saves again, so this save must update the profile already stored.
		for (int col = 2; col <= 3; col++) {
			for (int row = 0; row < sheets.getRowCount(); row++)
				if ("VEHICULE".equals(sheets.getModel().getValueAt(row, 0)))
					sheets.getModel().setValueAt(Boolean.TRUE, row, col);
			Screens.answering(Screens::first, () -> Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick());
		}
		dialog.dispose();
		ResultSet rs = root().executeQuery("SELECT GROUP_CONCAT(CONCAT(d.CONSULTATION, d.ECRITURE, d.MODIFICATION, d.SUPPRESSION)) FROM " + main
				+ ".t_profil p JOIN " + main + ".t_droit d ON d.CLE_PROFIL = p.CLE_PROFIL JOIN " + main
				+ ".t_fiche f ON f.CLE_FICHE = d.CLE_FICHE WHERE p.NOM_PROFIL = 'Saisie' AND f.NOM_FICHE = 'VEHICULE'");
		assertTrue(rs.next());
		// A single value, 1110: default consultation, ECRITURE from the first save and
		// MODIFICATION from the second. Two rows would come back joined by a comma.
		assertEquals("1110", rs.getString(1));
	}

	/**
	 * Administration > Profiles > Exporter: the profiles are written to the folder chosen; a folder
	 * that is not there gives an error, not the message that the export is done.
	 */
	@Test
	public void profilesAreExported() throws Exception {
		// A new temporary folder; the second choice below is a subfolder named absent that is
		// never created.
		java.io.File folder = java.nio.file.Files.createTempDirectory("profils").toFile();
		List<Object> said = new ArrayList<Object>();
		DialogAdministrationProfil dialog = new DialogAdministrationProfil(frame);
		// Exporter is clicked twice, the file chooser answered first with the folder, then with
		// the missing path. The message of any option pane in a shown window is recorded before
		// that window is answered.
		for (java.io.File chosen : new java.io.File[] { folder, new java.io.File(folder, "absent") })
			Screens.answering(shown -> {
				for (javax.swing.JOptionPane pane : Screens.all(shown, javax.swing.JOptionPane.class))
					said.add(pane.getMessage());
				Screens.choosing(chosen).accept(shown);
			}, () -> Screens.<AbstractButton> field(dialog, "btnExport").doClick());
		dialog.dispose();
		// The file name is the translation of profil followed by .xls; a length above zero shows
		// that the first export wrote something.
		assertTrue(new java.io.File(folder, LanguageTranslator.getString("profil") + ".xls").length() > 0);
		// One message per click: the first is the done message, and the second differs from it, so
		// the missing folder did not report success.
		assertEquals(2, said.size());
		assertEquals(LanguageTranslator.getString("message.done"), said.get(0));
		assertFalse(said.get(1).equals(said.get(0)));
	}

	/** Administration > Reports: the name given to a report is saved. */
	@Test
	public void reportIsRenamed() throws Exception {
		// Report 901 is seeded in the main base with the customized name Relevé, which the reports
		// table shows in column 1.
		root().executeUpdate("INSERT INTO " + main + ".REPORT (ID, CLASS, CUSTOMIZED_NAME, FILE_NAME, MINIMUM_VERSION, MODULE, TRANSLATION_ID, TYPE)"
				+ " VALUES (901, 'transport.report.Test', 'Relevé', 'test', 0, -1, 'report.test', 1)");
		DialogAdministrationRapport dialog = new DialogAdministrationRapport(frame);
		JTable reports = Screens.field(dialog, "tblRapport");
		// The rename goes through the table model of the row showing Relevé; Enregistrer then has
		// to write it back to the REPORT row.
		for (int row = 0; row < reports.getRowCount(); row++)
			if ("Relevé".equals(reports.getModel().getValueAt(row, 1)))
				reports.getModel().setValueAt("Relevé mensuel", row, 1);
		Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick();
		ResultSet rs = root().executeQuery("SELECT CUSTOMIZED_NAME FROM " + main + ".REPORT WHERE ID = 901");
		rs.next();
		assertEquals("Relevé mensuel", rs.getString(1));
	}

	/** Administration > Company settings: only the editable settings are listed, and a change is saved. */
	@Test
	public void editableCompanySettingIsChanged() throws Exception {
		// Two company settings, auto.save.frequency editable and company.type not, so the table
		// must list exactly one row.
		root().executeUpdate("INSERT INTO " + company + ".configuration (VALUE, EVAL, ENABLED, EDITABLE, USER_ID) VALUES"
				+ " ('auto.save.frequency', '21', 1, 1, 0), ('company.type', '1', 1, 0, 0)");
		CompanyAdministration dialog = new CompanyAdministration(frame);
		JTable settings = Screens.field(dialog, "tblParameters");
		assertEquals(1, settings.getRowCount());
		assertEquals("auto.save.frequency", settings.getModel().getValueAt(0, 0));
		// Column 0 holds the setting key and column 2 its value; the new value 30 must reach EVAL
		// after btnSave.
		settings.getModel().setValueAt("30", 0, 2);
		Screens.<AbstractButton> field(dialog, "btnSave").doClick();
		ResultSet rs = root().executeQuery("SELECT EVAL FROM " + company + ".configuration WHERE VALUE = 'auto.save.frequency'");
		rs.next();
		assertEquals("30", rs.getString(1));
	}

	/** Administration > Company settings opens behind the password that the settings give. */
	@Test
	public void companySettingsOpenWithThePasswordOfTheSettings() {
		// The property parameters.password is set to autre, the text typed below; finally clears
		// the property whatever the outcome.
		System.setProperty("parameters.password", "autre");
		// A one-element array, so the window handler can record that the dialog was reached.
		final boolean[] opened = { false };
		try {
			Screens.answering(window -> {
				// Reaching CompanyAdministration means the password was accepted, and the dialog
				// is disposed at once. Any other window gets autre in its first password field and
				// is passed to Screens.first.
				if (window instanceof CompanyAdministration) {
					opened[0] = true;
					window.dispose();
				} else {
					Screens.all(window, JPasswordField.class).get(0).setText("autre");
					Screens.first(window);
				}
			}, () -> new AdministrationCompany().actionPerformed(null));
		} finally {
			System.clearProperty("parameters.password");
		}
		assertTrue(opened[0]);
	}

	/** The frequency of an automatic warning, a main-base table, is changed while a company is open. */
	@Test
	public void automaticWarningFrequencyIsChangedFromACompany() throws Exception {
		// Table model over the DAO's list of automatic warnings. No save button is pressed, so
		// setting the frequency wording in column 2 must write FREQUENCY to the main base at once.
		TMCompanyAlert warnings = new TMCompanyAlert(DAOFactory.getDAOAutomaticWarning().list());
		for (int row = 0; row < warnings.getRowCount(); row++)
			if ("warning.test".equals(warnings.getValueAt(row, 0)) || warnings.getValueAt(row, 0).toString().contains("warning.test"))
				warnings.setValueAt(AutomaticWarning.getFrequencyWording(AutomaticWarning.MONTHLY), row, 2);
		ResultSet rs = root().executeQuery("SELECT FREQUENCY FROM " + main + ".automatic_warning WHERE ID = 901");
		rs.next();
		assertEquals(AutomaticWarning.MONTHLY, rs.getInt(1));
	}

	/**
	 * Administration > Purge: days before the date are removed for a driver still at work; a
	 * driver whose last day is before the date is removed; the purge is traced. A purge that
	 * fails, its date left empty, leaves no transaction open.
	 */
	@Test
	public void purgeRemovesTheDaysBeforeTheDate() throws Exception {
		// Driver 31 is still at work (ARCHIVAGE 0) and driver 32 is archived. Driver 31 has one
		// day before the purge date and one after; driver 32 has only an earlier day.
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ARCHIVAGE)"
				+ " VALUES (31, 1, 'ACTIF', 'Jean', 0), (32, 1, 'PARTI', 'Paul', 1)");
		Transport.bdd.executeCmd("INSERT INTO t_jour (CLE_CHAUFFEUR, DATE_JOUR) VALUES (31, '2019-05-01'), (31, '2021-06-01'), (32, '2018-03-01')");
		Transport.bdd.executeCmd("INSERT INTO t_infractions (CLE_CHAUFFEUR, DATE) VALUES (31, '2019-05-01'), (31, '2021-06-01')");
		DataAdministration dialog = new DataAdministration(frame);
		// The first click comes with the date field empty. Any runtime exception it throws is
		// ignored, and autocommit must be on again afterwards, so no transaction stays open.
		try {
			Screens.<AbstractButton> field(dialog, "btnPurge").doClick();
		} catch (RuntimeException ex) {
		}
		assertTrue(Transport.bdd.getConnection().getAutoCommit());
		// Date typed as day/month/year, between the two days of driver 31.
		Screens.<JTextField> field(dialog, "txtBegin").setText("01/01/2020");
		Screens.<AbstractButton> field(dialog, "btnPurge").doClick();

		// Driver 31 keeps only the later day, in t_jour and in t_infractions.
		ResultSet rs = root().executeQuery("SELECT DATE_JOUR FROM " + company + ".t_jour WHERE CLE_CHAUFFEUR = 31");
		assertTrue(rs.next());
		assertEquals("2021-06-01", rs.getString(1));
		assertFalse(rs.next());
		rs = root().executeQuery("SELECT DATE FROM " + company + ".t_infractions WHERE CLE_CHAUFFEUR = 31");
		assertTrue(rs.next());
		assertEquals("2021-06-01", rs.getString(1));
		assertFalse(rs.next());
		// Only driver 31 remains of the two; PARTI, whose last day is before the date, is removed.
		rs = root().executeQuery("SELECT CLE_CHAUFFEUR FROM " + company + ".t_conducteur WHERE CLE_CHAUFFEUR IN (31, 32)");
		assertTrue(rs.next());
		assertEquals(31, rs.getInt(1));
		assertFalse(rs.next());
		rs = root().executeQuery("SELECT CONTENT FROM " + company + ".tracking WHERE TABLE_CHANGED = 'PURGE'");
		assertTrue(rs.next());
		// The content is passed as the message, so a failure shows what the trace holds.
		assertTrue(rs.getString(1), rs.getString(1).contains("PARTI"));
	}

	/**
	 * Administration > Messages: a message saved shows to its user at the next start, until
	 * understood; of two, the one left with Quitter shows again.
	 */
	@Test
	public void messageShowsAtTheNextStart() throws Exception {
		// Two messages named Mise à jour are saved through the creation dialog, each body set as
		// HTML in the Ekit editor.
		for (String text : new String[] { "Nouvelle version lundi", "Maintenance mardi" }) {
			transpo.system.ui.views.DialogPopupMessageCreation dialog = new transpo.system.ui.views.DialogPopupMessageCreation();
			Screens.<JTextField> field(dialog, "txtName").setText("Mise à jour");
			Screens.<com.hexidec.ekit.EkitCore> field(dialog, "text").setDocumentText("<p>" + text + "</p>");
			dialog.save();
			dialog.dispose();
		}
		// the administrator logs in at the next starts
		assertTrue(ConnexionSettings.getInstance().login("Administrateur", "Admin"));
		final List<String> shown = new ArrayList<String>();
		// the first shown is understood, the second left with Quitter
		final java.util.function.Consumer<java.awt.Window> answer = window -> {
			shown.add(Screens.<String> field(window, "message"));
			// The size is read after the add, so only the second message seen gets button.quit;
			// every other gets button.understood.
			Screens.button(window, transpo.system.ui.resources.i18n.LanguageTranslator.getString(shown.size() == 2 ? "button.quit" : "button.understood")).doClick();
		};
		// Three starts, each calling showPopup. The first shows both messages, understanding the
		// first and quitting the second. The second start shows the second message again, the
		// third entry, which is understood. The third start shows nothing more, so exactly three
		// entries remain.
		for (int start = 0; start < 3; start++)
			Screens.answering(window -> {
				if (window instanceof transpo.system.ui.views.DialogPopupMessage) {
					// one dialog shows each message of a start
					window.addComponentListener(new java.awt.event.ComponentAdapter() {
						public void componentShown(java.awt.event.ComponentEvent e) {
							javax.swing.SwingUtilities.invokeLater(() -> answer.accept(window));
						}
					});
					// Answers the message the dialog holds when it first opens.
					answer.accept(window);
				}
			}, () -> transpo.system.core.PopupMessengerManager.getInstance().showPopup());
		assertEquals(3, shown.size());
		assertTrue(shown.get(0), shown.get(0).contains("Nouvelle version lundi"));
		assertTrue(shown.get(1), shown.get(1).contains("Maintenance mardi"));
		assertEquals(shown.get(1), shown.get(2));
		ConnexionSettings.getInstance().closeConnexion();
	}

	/** Administration > Company actions: an action saved for a client company. */
	@Test
	public void companyActionIsSaved() throws Exception {
		// Client company 901 goes into the main base with IS_CLIENT 1; setList(null) right after
		// clears the cached company list, so the dialog's combo box can show it.
		root().executeUpdate("INSERT INTO " + main + ".icontact_company (ID, NAME, PHONE, REGION_ID, MANAGER_ID, CONTRACT_STATE_ID, CONTRACT_COST, IS_CLIENT)"
				+ " VALUES (901, 'Client Un', '0400000000', 0, 0, 0, 0, 1)");
		fr.bradevio.data.bdd.IcontactCompany.setList(null);
		DialogAdminAction dialog = new DialogAdminAction(frame);
		JComboBox companies = Screens.field(dialog, "cbCompany");
		// Selects the entry whose text starts with Client Un.
		for (int x = 0; x < companies.getItemCount(); x++)
			if (companies.getItemAt(x).toString().startsWith("Client Un"))
				companies.setSelectedIndex(x);
		Screens.<JTextArea> field(dialog, "txtPbTechnical").setText("Lecteur en panne");
		Screens.answering(Screens::first, () -> Screens.<AbstractButton> field(dialog, "btnSave").doClick());
		dialog.dispose();
		// The action found by its problem text must point at company 901.
		ResultSet rs = root().executeQuery("SELECT COMPANY_ID FROM " + main + ".COMPANY_ACTION WHERE PROBLEM = 'Lecteur en panne'");
		assertTrue(rs.next());
		assertEquals(901, rs.getInt(1));
	}

	/** Administration > Development actions: an action with its keywords is saved, one without is not. */
	@Test
	public void developmentActionNeedsKeywords() throws Exception {
		// The first round has empty keywords, the second lecteur. The description carries
		// keywords.length(), so Lecteur 0 and Lecteur 7 tell the rounds apart.
		for (String keywords : new String[] { "", "lecteur" }) {
			DialogAdminDev dialog = new DialogAdminDev(frame);
			Screens.<JTextField> field(dialog, "txtKeywords").setText(keywords);
			Screens.<JTextField> field(dialog, "txtShortDescription").setText("Lecteur " + keywords.length());
			Screens.<JTextArea> field(dialog, "txtPbTechnical").setText("Le lecteur ne lit plus");
			Screens.answering(Screens::first, () -> Screens.<AbstractButton> field(dialog, "btnSave").doClick());
			dialog.dispose();
		}
		// Reads all of DEV_ACTION: exactly one row must exist, the one from the round with
		// keywords.
		ResultSet rs = root().executeQuery("SELECT DESCRIPTION, KEYWORDS FROM " + main + ".DEV_ACTION");
		assertTrue(rs.next());
		assertEquals("Lecteur 7", rs.getString(1));
		assertEquals("lecteur", rs.getString(2));
		assertFalse(rs.next());
	}
}
