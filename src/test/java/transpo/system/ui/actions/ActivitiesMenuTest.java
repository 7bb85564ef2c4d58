/*
 * Drives the Activities menu actions against a desktop main window and checks what they write to
 * the company database and send over FTP. A class-level setup creates the company with agency 1,
 * opens the window and starts a local FTP server. It then points ftp.host at that server, and
 * every test and helper shares the window, the server and the database. Each test starts an action
 * through run, finds its dialog with showing, and clicks or edits its widgets. It reads results
 * back with row, or with waitFor where the rows appear only after the action has returned. Rows
 * and files written by one test stay for the tests that follow, so some tests delete what they
 * created and reset the cached lists.
 */
package transpo.system.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.RoundType;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogClosePayPeriod;
import transpo.system.ui.views.DialogPayPeriod;
import transpo.system.ui.views.DialogRound;

/**
 * Activities menu: rounds and pay periods (definition, closing of a period, of an agency), through
 * the actions of the menu on the main window. Closing a period exports the agency's activities to
 * the pay software's FTP server (ftp.host), here a small server of the test that keeps what it is
 * sent.
 */
public class ActivitiesMenuTest {

	/**
	 * Main window shared by all tests; run hands it to each action under the "appli" key.
	 */
	private static MainFrameTransport frame;

	/**
	 * Started once for the class; its map of received files is never cleared here, so names()
	 * lists every file sent by any test so far.
	 */
	private static FtpServer ftp;

	/**
	 * Agency 1 is inserted before the desktop opens; it is the agency the closing tests tick in
	 * the table and pick in the tree.
	 */
	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("act menus");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE) VALUES (1, 'Lyon', 'LY')");
		frame = TestBases.desktop();
		ftp = new FtpServer();
		System.setProperty("ftp.host", "127.0.0.1:" + ftp.port());
	}

	@AfterClass
	public static void stop() throws Exception {
		// Closing the control socket makes the server's blocked accept fail; the loop then sees
		// the socket closed and the thread ends.
		ftp.close();
	}

	@Before
	public void onTheCompany() {
		// Runs before each test so each one works on the "act menus" company database.
		BddTransport.getInstance().changeDB("act menus", true);
	}

	private static void run(AbstractAction action) {
		action.putValue("appli", frame);
		// The action is started on the test's own thread with a null event.
		action.actionPerformed(null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Window> T showing(Class<T> type) {
		// Hidden and disposed windows are skipped; the first matching window in getWindows order
		// is returned, and the test fails if there is none.
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				return (T) window;
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Only the first row is read, its columns joined by single spaces; a SQL NULL becomes "null"
	 * by string concatenation, and the result is null when there is no row. For example,
	 * DESCRIPTION 'Lyon nord' and ARCHIVED 0 give "Lyon nord 0".
	 */
	private static String row(String sql) throws Exception {
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery(sql);
		if (!rs.next())
			return null;
		String row = "";
		for (int x = 1; x <= rs.getMetaData().getColumnCount(); x++)
			row += (x == 1 ? "" : " ") + rs.getString(x);
		return row;
	}

	/**
	 * Polls every 200 ms, at most 150 times (about 30 seconds), and returns null if the query
	 * never yields a row.
	 */
	private static String waitFor(String sql) throws Exception {
		String found = null;
		for (int x = 0; x < 150 && found == null; x++) {
			Thread.sleep(200);
			found = row(sql);
		}
		return found;
	}

	@Test
	public void roundIsCreatedThenArchived() throws Exception {
		run(new RoundAction());
		DialogRound dialog = showing(DialogRound.class);
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.new")).doClick();
		Screens.<JTextField> field(dialog, "txtCode").setText("T01");
		Screens.<JTextField> field(dialog, "txtDescription").setText("Lyon nord");
		// Each dialog opened during the save is answered with Screens.first.
		Screens.answering(Screens::first,
				() -> Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save")).doClick());
		assertEquals("Lyon nord 0", row("SELECT DESCRIPTION, ARCHIVED FROM ROUND_TYPE WHERE ROUND_CODE = 'T01'"));
		JList list = Screens.field(dialog, "list");
		assertEquals(1, list.getModel().getSize());
		// archived after the confirmation, and no longer listed
		Screens.answering(Screens::first,
				() -> Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.archive")).doClick());
		assertEquals("1", row("SELECT ARCHIVED FROM ROUND_TYPE WHERE ROUND_CODE = 'T01'"));
		assertEquals(0, list.getModel().getSize());
		// still among all the round types, and found by its key for the rounds given to it
		assertEquals(row("SELECT COUNT(*) FROM ROUND_TYPE"), String.valueOf(RoundType.loadList(null).size()));
		// The round is looked up by the ID of its row and must still carry its description after
		// being archived.
		assertEquals("Lyon nord", RoundType.getRoundType(null, Integer.parseInt(row("SELECT ID FROM ROUND_TYPE WHERE ROUND_CODE = 'T01'"))).getDescription());
		dialog.dispose();
	}

	/** A round whose code is changed to the code of another round is refused. */
	@Test
	public void roundCannotTakeTheCodeOfAnother() throws Exception {
		run(new RoundAction());
		DialogRound dialog = showing(DialogRound.class);
		// Two rounds are created and saved in turn, each with a description matching 'Tournee R0_'
		// so it can be found and deleted at the end.
		for (String code : new String[] { "R01", "R02" }) {
			Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.new")).doClick();
			Screens.<JTextField> field(dialog, "txtCode").setText(code);
			Screens.<JTextField> field(dialog, "txtDescription").setText("Tournee " + code);
			Screens.answering(Screens::first,
					() -> Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save")).doClick());
		}
		// R01 is selected, then its code field is set to R02 before saving, so the save would give
		// two rounds the same code.
		Screens.<JList<?>> field(dialog, "list").setSelectedValue("R01", false);
		Screens.<JTextField> field(dialog, "txtCode").setText("R02");
		Screens.answering(Screens::first,
				() -> Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save")).doClick());
		// Both rows must be unchanged, in ID order.
		assertEquals("R01 Tournee R01, R02 Tournee R02", row("SELECT GROUP_CONCAT(ROUND_CODE, ' ', DESCRIPTION ORDER BY ID SEPARATOR ', ') FROM ROUND_TYPE"
				+ " WHERE DESCRIPTION LIKE 'Tournee R0_'"));
		dialog.dispose();
		// the test above counts the rounds listed
		Transport.bdd.executeCmd("DELETE FROM ROUND_TYPE WHERE DESCRIPTION LIKE 'Tournee R0_'");
		// The list is reset after the direct delete, as this file does for its other cached lists.
		fr.bradevio.data.bdd.RoundType.setList(null);
	}

	@Test
	public void payPeriodsFollowOneAnotherMonthByMonth() throws Exception {
		// All periods are deleted first, so the two additions below must leave exactly two rows.
		Transport.bdd.executeCmd("DELETE FROM PAY_PERIOD");
		run(new PayPeriod());
		DialogPayPeriod dialog = showing(DialogPayPeriod.class);
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.add")).doClick();
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.add")).doClick();
		Date now = new Date();
		// The day after the month's last day is the first day of the next month: on 2025-01-20,
		// the last day is 2025-01-31 and next is 2025-02-01. The rows expected are then "202501
		// 2025-01-01" and "202502 2025-02-01".
		Date next = ConversionTime.add((Date) ConversionTime.getLastDayOfMonth(now, ConversionTime.DATE), java.util.Calendar.DATE, 1);
		assertEquals(ConversionTime.dateToString(now, "yyyyMM") + " " + ConversionTime.dateToString(now, "yyyy-MM") + "-01",
				row("SELECT NAME, BEGIN FROM PAY_PERIOD ORDER BY BEGIN"));
		assertEquals(2, Integer.parseInt(row("SELECT COUNT(*) FROM PAY_PERIOD")));
		assertEquals(ConversionTime.dateToString(next, "yyyyMM") + " " + ConversionTime.dateToString(next, "yyyy-MM-dd"),
				row("SELECT NAME, BEGIN FROM PAY_PERIOD ORDER BY BEGIN DESC"));
		// The dialog's first table must list both periods.
		assertEquals(2, Screens.all(dialog.getContentPane(), JTable.class).get(0).getRowCount());
		dialog.dispose();
	}

	@Test
	public void closingAPeriodSendsTheExportThenClosesIt() throws Exception {
		fr.bradevio.data.bdd.PayPeriod january = new fr.bradevio.data.bdd.PayPeriod(0, "202501", ConversionTime.stringToDate("2025-01-01", "yyyy-MM-dd"),
				ConversionTime.stringToDate("2025-01-31", "yyyy-MM-dd"));
		january.insert();
		run(new ClosePayPeriod());
		DialogClosePayPeriod dialog = showing(DialogClosePayPeriod.class);
		JTable table = Screens.all(dialog.getContentPane(), JTable.class).get(0);
		// The column is found by its header, the period name; it stays -1 when no column has that
		// name.
		int column = -1;
		for (int x = 0; x < table.getColumnCount(); x++)
			if (table.getColumnName(x).equals("202501"))
				column = x;
		// the agency Lyon, ticked for January
		table.getModel().setValueAt(Boolean.TRUE, 0, column);
		// Expected row: agency 1, CLOTURE 1 and ACTIVE 1.
		String closed = waitFor("SELECT AGENCY_ID, CLOTURE, ACTIVE FROM CLOSE_PAY_PERIOD JOIN PAY_PERIOD ON PAY_PERIOD.ID = PAY_PERIOD_ID WHERE NAME = '202501'");
		assertEquals("1 1 1", closed);
		// Compared as a sorted list, so the order in which the files arrived does not matter.
		assertEquals(java.util.Arrays.asList("ABSBATUNK.txt", "ELVBATUNK.txt", "HEUBATUNK.txt"), ftp.names());
		// no driver with a payroll number: each file is its trailer alone
		assertEquals("09000000" + "00000000000000000000", ftp.file("HEUBATUNK.txt").replace(",", "").replace(".", ""));
		// unticked: the closure is no longer active
		table.getModel().setValueAt(Boolean.FALSE, 0, column);
		// Checked right away, without polling, after the tick is removed.
		assertEquals("0", row("SELECT ACTIVE FROM CLOSE_PAY_PERIOD JOIN PAY_PERIOD ON PAY_PERIOD.ID = PAY_PERIOD_ID WHERE NAME = '202501'"));
		dialog.dispose();
	}

	@Test
	public void closingForAnAgencyNeedsTheAgencyAndAConfirmation() throws Exception {
		fr.bradevio.data.bdd.PayPeriod february = new fr.bradevio.data.bdd.PayPeriod(0, "202502", ConversionTime.stringToDate("2025-02-01", "yyyy-MM-dd"),
				ConversionTime.stringToDate("2025-02-28", "yyyy-MM-dd"));
		february.insert();
		final List<Object> messages = new ArrayList<Object>();
		// Each dialog raised during the action has the message of its first JOptionPane recorded,
		// and is then answered with its first button.
		Screens.answering(dialog -> {
			messages.add(Screens.all(dialog, JOptionPane.class).get(0).getMessage());
			Screens.first(dialog);
		}, () -> run(new CloseAgency()));
		// With no agency selected in the tree, the action shows only the noAgencySelected message.
		assertEquals(java.util.Arrays.asList((Object) LanguageTranslator.getString("payPeriod.noAgencySelected")), messages);

		// the agency chosen in the tree: its first period still open (January, unless closed
		// above, else February) is closed after the confirmation
		frame.getTree().setType(frame.getTree().getType());
		// The walk is breadth first over the whole tree; a node holding Agence 1 gets selected,
		// and a later match would replace an earlier one.
		Enumeration<?> nodes = ((DefaultMutableTreeNode) frame.getTree().getModel().getRoot()).breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof Agence && ((Agence) node.getUserObject()).getCleAgence() == 1)
				frame.getTree().setSelectionPath(new TreePath(node.getPath()));
		}
		// The name of the first period listed for agency 1; the confirmation must name this
		// period.
		String first = fr.bradevio.data.bdd.PayPeriod.loadList(new java.util.Vector<Agence>(Collections.singletonList(new Agence(1)))).get(0).getName();
		messages.clear();
		Screens.answering(dialog -> {
			messages.add(Screens.all(dialog, JOptionPane.class).get(0).getMessage());
			Screens.first(dialog);
		}, () -> run(new CloseAgency()));
		assertEquals(java.util.Arrays.asList((Object) LanguageTranslator.getString("payPeriod.closeConfirmation", first)), messages);
		// The ACTIVE = 1 condition keeps the query empty until the closure is active, so waitFor
		// goes on polling until then.
		assertEquals("1", waitFor("SELECT ACTIVE FROM CLOSE_PAY_PERIOD JOIN PAY_PERIOD ON PAY_PERIOD.ID = PAY_PERIOD_ID WHERE NAME = '" + first
				+ "' AND ACTIVE = 1"));
	}

	@Test
	public void closingForARegionClosesEachOfItsAgencies() throws Exception {
		// Region 1 gets two agencies, 2 and 3, beside agency 1, which has no region.
		Transport.bdd.executeCmd("INSERT INTO region (ID, NAME, CODE) VALUES (1, 'Rhone', 'RH')");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE, REGION_ID) VALUES (2, 'Vienne', 'VI', 1),"
				+ " (3, 'Givors', 'GI', 1)");
		// The cached agency and period lists are reset after the direct inserts.
		Agence.setList(null);
		fr.bradevio.data.bdd.PayPeriod december = new fr.bradevio.data.bdd.PayPeriod(0, "202412", ConversionTime.stringToDate("2024-12-01", "yyyy-MM-dd"),
				ConversionTime.stringToDate("2024-12-31", "yyyy-MM-dd"));
		december.insert();
		fr.bradevio.data.bdd.PayPeriod.setList(null);
		System.setProperty("show_region", "1");
		// The finally block clears both properties so that later tests run without them.
		try {
			selectRegion(1);
			// periods are closed by agency unless pay_period_close_type is 2
			final List<Object> messages = new ArrayList<Object>();
			Screens.answering(dialog -> {
				messages.add(Screens.all(dialog, JOptionPane.class).get(0).getMessage());
				Screens.first(dialog);
			}, () -> run(new CloseRegion()));
			// The first attempt, without pay_period_close_type, shows only the regionCloseDisabled
			// message.
			assertEquals(java.util.Arrays.asList((Object) LanguageTranslator.getString("payPeriod.regionCloseDisabled")), messages);
			System.setProperty("pay_period_close_type", "2");
			messages.clear();
			Screens.answering(dialog -> {
				messages.add(Screens.all(dialog, JOptionPane.class).get(0).getMessage());
				Screens.first(dialog);
			}, () -> run(new CloseRegion()));
			assertEquals(java.util.Arrays.asList((Object) LanguageTranslator.getString("payPeriod.closeConfirmation", "202412")), messages);
			// HAVING COUNT(*) = 2 returns no row until both agencies 2 and 3 have an active
			// closure, so the poll waits for both.
			assertEquals("2", waitFor("SELECT COUNT(*) FROM CLOSE_PAY_PERIOD WHERE PAY_PERIOD_ID = " + december.getId()
					+ " AND AGENCY_ID IN (2, 3) AND ACTIVE = 1 HAVING COUNT(*) = 2"));
			// The file sent for the region carries the region code RH in its name.
			assertTrue(ftp.names().contains("HEUBATRH.txt"));
		} finally {
			System.clearProperty("show_region");
			System.clearProperty("pay_period_close_type");
		}
	}

	/** Closing for a region whose period is already closed for one agency: that agency is not sent again. */
	@Test
	public void closingForARegionLeavesOutTheAgencyAlreadyClosed() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO region (ID, NAME, CODE) VALUES (2, 'Savoie', 'SA')");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE, REGION_ID) VALUES (4, 'Savoie Annecy', 'AN', 2),"
				+ " (5, 'Savoie Chambery', 'CH', 2)");
		Agence.setList(null);
		fr.bradevio.data.bdd.PayPeriod january = new fr.bradevio.data.bdd.PayPeriod(0, "200001", ConversionTime.stringToDate("2000-01-01", "yyyy-MM-dd"),
				ConversionTime.stringToDate("2000-01-31", "yyyy-MM-dd"));
		january.insert();
		fr.bradevio.data.bdd.PayPeriod.setList(null);
		// Annecy was closed and sent for January: its driver's day off was in that export
		Transport.bdd.executeCmd("INSERT INTO CLOSE_PAY_PERIOD (PAY_PERIOD_ID, AGENCY_ID, CLOTURE, ACTIVE) VALUES (" + january.getId() + ", 4, 1, 1)");
		// Driver 6 has a payroll number and a paid-leave day on 2000-01-10; if agency 4 were sent
		// again, that day would appear in the export.
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, ARCHIVAGE)"
				+ " VALUES (6, 4, 'NOIR', 'Marc', 'M6', 0)");
		Transport.bdd.executeCmd("INSERT INTO t_jour_type (CLE, CODE, DESIGNATION, SERVICE) VALUES (1, 'CP', 'Congés payés', 420)");
		Transport.bdd.executeCmd("INSERT INTO t_lien_jour_conducteur (CLE_CHAUFFEUR, CLE_JOUR_TYPE, DATE_JOUR, HEURE_DEBUT, DUREE, TYPE) VALUES (6, 1, '2000-01-10', 0, 420, 2)");
		fr.bradevio.data.bdd.Conducteur.setList(null);
		fr.bradevio.data.bdd.JourType.setList(null);
		System.setProperty("show_region", "1");
		System.setProperty("pay_period_close_type", "2");
		try {
			selectRegion(2);
			// All dialogs are answered with their first button, the confirmation included.
			Screens.answering(Screens::first, () -> run(new CloseRegion()));
			// Agency 5 ends up with an active closure of the period.
			assertEquals("1", waitFor("SELECT ACTIVE FROM CLOSE_PAY_PERIOD WHERE PAY_PERIOD_ID = " + january.getId() + " AND AGENCY_ID = 5"));
			// Chambery alone is sent: no driver with a payroll number, so the file is its trailer alone
			assertEquals("09000000" + "00000000000000000000", ftp.file("ABSBATSA.txt").replace(",", "").replace(".", ""));
		} finally {
			System.clearProperty("show_region");
			System.clearProperty("pay_period_close_type");
			// The period and its closures are deleted even when an assertion fails, so they do not
			// stay in the database shared with later tests.
			Transport.bdd.executeCmd("DELETE FROM CLOSE_PAY_PERIOD WHERE PAY_PERIOD_ID = " + january.getId());
			Transport.bdd.executeCmd("DELETE FROM PAY_PERIOD WHERE ID = " + january.getId());
			fr.bradevio.data.bdd.PayPeriod.setList(null);
		}
	}

	/** Chooses the region in the tree of the main window, drawn again as the regions show now. */
	private static void selectRegion(int id) {
		// Setting the type to its current value rebuilds the tree, so the region nodes reflect the
		// show_region property set just before.
		frame.getTree().setType(frame.getTree().getType());
		Enumeration<?> nodes = ((DefaultMutableTreeNode) frame.getTree().getModel().getRoot()).breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// A region node with the given key is selected, and the last match wins; when none
			// matches, nothing is selected and no error is raised.
			if (node.getUserObject() instanceof fr.bradevio.data.bdd.Region && ((fr.bradevio.data.bdd.Region) node.getUserObject()).getCle() == id)
				frame.getTree().setSelectionPath(new TreePath(node.getPath()));
		}
	}

	/** A whole day of rest with one activity of the given type, from the given file. */
	private static java.util.Vector<fr.bradevio.data.bdd.ActiviteConducteur> day(String date, int type, int begin, int end, String file) {
		java.util.Vector<fr.bradevio.data.bdd.ActiviteConducteur> day = new java.util.Vector<fr.bradevio.data.bdd.ActiviteConducteur>();
		// Type 4 fills the day around the activity. With begin 360 and end 600, the parts are
		// 0-360, 360-600 and 600-1440, lasting 360, 240 and 840 minutes.
		int[][] parts = { { 4, 0, begin }, { type, begin, end }, { 4, end, 1440 } };
		for (int[] part : parts)
			day.add(new fr.bradevio.data.bdd.ActiviteConducteur(5, 1, part[0], null, part[1], part[2], part[2] - part[1], date,
					LanguageTranslator.getString("generics.card"), file, "INSEREE", "SEUL", "CONDUCTEUR", 0));
		return day;
	}

	@Test
	public void conflictOfTwoDownloadsIsSolvedByKeepingOneDay() throws Exception {
		// Driver 5 belongs to agency 1 and is created by direct SQL.
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR) VALUES (5, 1, 'BLANC', 'Luc')");
		// the session's list of drivers is read again, as after the creation of a driver
		fr.bradevio.data.bdd.Conducteur.setList(null);
		fr.bradevio.data.bdd.Conducteur driver = new fr.bradevio.data.bdd.Conducteur();
		driver.loadById(5);
		// driving from a card the day before and on the day, then work at the same hours from another
		// file: a conflict
		transpo.system.util.Fonctions.saveDriverActivities(day("2025-05-05", 1, 360, 600, "CARTE.C1B"), driver, 100, "CARTE.C1B");
		transpo.system.util.Fonctions.saveDriverActivities(day("2025-05-06", 1, 360, 600, "CARTE.C1B"), driver, 100, "CARTE.C1B");
		// The second file overlaps 2025-05-06 with type 2 from 480 to 720; any dialog opened by
		// this save is answered with Screens.first.
		Screens.answering(Screens::first,
				() -> transpo.system.util.Fonctions.saveDriverActivities(day("2025-05-06", 2, 480, 720, "DISQUE.jpg"), driver, 80, "DISQUE.jpg"));
		// The overlap left a conflict row for driver 5, not yet processed.
		assertEquals("0", row("SELECT TRAITE FROM t_conflit WHERE CLE_CHAUFFEUR = 5"));

		run(new ConflictManagement());
		transpo.system.ui.views.DialogGestionConflit conflicts = showing(transpo.system.ui.views.DialogGestionConflit.class);
		// Only the conflicts of 2025-05-06 are loaded, so the list must hold exactly one.
		conflicts.loadList("2025-05-06");
		JList list = Screens.all(conflicts.getContentPane(), JList.class).get(0);
		assertEquals(1, list.getModel().getSize());
		// Selecting the conflict opens the detail dialog that showing finds next.
		list.setSelectedIndex(0);
		transpo.system.ui.views.DialogDetailConflit detail = showing(transpo.system.ui.views.DialogDetailConflit.class);
		// the day of the file analysed second is kept
		Screens.button(detail.getContentPane(), LanguageTranslator.getString("conflict.day2")).doClick();
		Screens.answering(Screens::first,
				() -> Screens.button(detail.getContentPane(), LanguageTranslator.getString("button.save")).doClick());
		// After the save, the conflict is marked as processed.
		assertEquals("1", row("SELECT TRAITE FROM t_conflit WHERE CLE_CHAUFFEUR = 5"));
		List<String> kept = new ArrayList<String>();
		for (fr.bradevio.data.bdd.ActiviteConducteur one : Transport.bdd.getActivite(5, "2025-05-06", "2025-05-06", 1, 0))
			kept.add(one.getCleType() + " " + one.getHeureDebut() + "-" + one.getHeureFin());
		// The day now matches the second file: rest 0-480, work 480-720, rest 720-1440.
		assertEquals(java.util.Arrays.asList("4 0-480", "2 480-720", "4 720-1440"), kept);
		// the service of the day is the kept work, the one of the day before stays
		assertEquals("2025-05-05 06:00:00 240, 2025-05-06 08:00:00 240",
				row("SELECT GROUP_CONCAT(DATE_DEBUT, ' ', SERVICE ORDER BY DATE_DEBUT SEPARATOR ', ') FROM t_service WHERE CLE_CHAUFFEUR = 5"));
		// Services of 240 minutes each are expected: 600-360 from 06:00 on the 5th, and 720-480
		// from 08:00 on the 6th.
		conflicts.dispose();
	}

	/** An FTP server of the test: takes the files sent with STOR in passive mode and keeps them. */
	static class FtpServer extends Thread {
		/**
		 * Bound to a free port on the loopback address, with a backlog of 5.
		 */
		private final ServerSocket control = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		/**
		 * Synchronized because the server thread writes it while the test thread reads it.
		 */
		private final Map<String, String> files = Collections.synchronizedMap(new HashMap<String, String>());

		FtpServer() throws Exception {
			// Daemon, so the thread does not keep the JVM alive; it starts as soon as the server
			// is built.
			setDaemon(true);
			start();
		}

		int port() {
			return control.getLocalPort();
		}

		List<String> names() {
			// A sorted copy, so callers get names in a fixed order whatever the order of the
			// HashMap.
			List<String> names = new ArrayList<String>(files.keySet());
			Collections.sort(names);
			return names;
		}

		String file(String name) {
			// Returns null for a name never stored.
			return files.get(name);
		}

		void close() throws Exception {
			control.close();
		}

		public void run() {
			// Serves one client at a time: greeting, then commands line by line until QUIT or the
			// end of the stream.
			while (!control.isClosed()) {
				try (Socket client = control.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
					PrintWriter out = new PrintWriter(client.getOutputStream(), true);
					ServerSocket data = null;
					out.print("220 ready\r\n");
					out.flush();
					String line;
					while ((line = in.readLine()) != null) {
						// The command is the first word in upper case; for example, "stor
						// HEUBATUNK.txt" gives "STOR".
						String command = line.split(" ")[0].toUpperCase();
						if (command.equals("USER"))
							out.print("331 password\r\n");
						else if (command.equals("PASS"))
							out.print("230 logged in\r\n");
						else if (command.equals("EPSV"))
							out.print("500 not here\r\n");
						else if (command.equals("PASV")) {
							// A fresh data socket is opened for each PASV, with a backlog of 1.
							data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
							// The port is split into high and low bytes: 50123 gives 195,203,
							// since 195*256+203 = 50123.
							out.print("227 Entering Passive Mode (127,0,0,1," + (data.getLocalPort() / 256) + "," + (data.getLocalPort() % 256) + ")\r\n");
						} else if (command.equals("STOR")) {
							// The 150 reply is flushed before waiting on accept, so the client
							// opens the data connection only after receiving it.
							out.print("150 sending\r\n");
							out.flush();
							ByteArrayOutputStream content = new ByteArrayOutputStream();
							try (Socket transfer = data.accept()) {
								// Reads until the client closes the transfer connection.
								transfer.getInputStream().transferTo(content);
							}
							data.close();
							// The file name is the text after "STOR ", trimmed; a second upload
							// with the same name replaces the first.
							files.put(line.substring(5).trim(), content.toString("UTF-8"));
							out.print("226 stored\r\n");
						} else if (command.equals("QUIT")) {
							out.print("221 bye\r\n");
							out.flush();
							// Leaving the loop closes the client socket through
							// try-with-resources; the server then waits for the next connection.
							break;
						} else
							out.print("200 ok\r\n");
						out.flush();
					}
				} catch (Exception ex) {
					// Once close() has run, accept fails as expected, so only errors while the
					// server is open are printed.
					if (!control.isClosed())
						ex.printStackTrace();
				}
			}
		}
	}
}
