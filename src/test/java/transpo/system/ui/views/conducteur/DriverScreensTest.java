/*
 * Drives the screens a driver opens in the desktop frame, an agency's driver tab and the driver
 * dashboard widgets, and checks what they store or show in the test company. start creates the
 * company with agency 1 and contract types 1 and 2, then builds the frame, and each test first
 * switches the base back to that company. Tests create drivers with driver and save day activities
 * built with activity through Fonctions.saveDriverActivities. Swing work runs on the event thread
 * through edt, and results are read back with row. Windows that a click opens are answered through
 * Screens.answering.
 */
package transpo.system.ui.views.conducteur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.TypeContrat;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.modele.TMPrintable2;
import transpo.system.ui.views.DialogDetailJourSupprime;
import transpo.system.ui.views.GraphJour;
import transpo.system.ui.views.agence.PnlConducteurAgence;
import transpo.system.ui.views.widget.DriverCardExpirationWidget;
import transpo.system.ui.views.widget.DriverExpirationWidget;
import transpo.system.ui.views.widget.EmployeeObligationValidityStateWidget;
import transpo.system.util.Fonctions;
import transpo.system.util.HourCalculator;

/**
 * The screens of a driver chosen in the tree of the main window (its sheet, its week of
 * activities and the detail of a day, its consumption), the driver tab of an agency and the
 * dashboard widgets about drivers.
 */
public class DriverScreensTest {

	/**
	 * The desktop main window, built once in start; its driver and week panels are taken from it.
	 */
	private static MainFrameTransport frame;

	@BeforeClass
	public static void start() throws Exception {
		// Its name is the one that changeDB selects again before each test.
		TestBases.company("drv screens");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE) VALUES (1, 'Lyon', 'LY')");
		Transport.bdd.executeCmd("INSERT INTO type_contrat (CLE, DESIGNATION, CALCULATION_TYPE) VALUES (1, 'Temps plein', 2)");
		// Contract 2 has CALCULATION_TYPE 1 and three thresholds; the hours test puts its driver
		// on it.
		Transport.bdd.executeCmd("INSERT INTO type_contrat (CLE, DESIGNATION, CALCULATION_TYPE, SEUIL_HN, SEUIL_HE, SEUIL_HS25) VALUES (2, 'Hebdo', 1, 2100, 2340, 2580)");
		frame = TestBases.desktop();
	}

	@Before
	public void onTheCompany() {
		// Reselects the company by name, so every Transport.bdd read and write of the test goes to
		// it.
		BddTransport.getInstance().changeDB("drv screens", true);
	}

	/**
	 * Runs job on the event dispatch thread and waits for it. An interruption, or an exception
	 * inside job that invokeAndWait wraps, becomes an AssertionError that fails the test.
	 */
	private static void edt(Runnable job) {
		try {
			SwingUtilities.invokeAndWait(job);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	/**
	 * Returns the first row of sql as its columns joined by single spaces, or null when there is
	 * no row. For example, PRENOM_CONDUCTEUR Pierre-Jean and ARCHIVAGE 0 give Pierre-Jean 0.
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
	 * Inserts a driver in agency 1 on contract 1 with empty identifiers, then loads it back by
	 * name and first name so the returned object carries its stored key.
	 */
	private static Conducteur driver(String name, String firstName) {
		Conducteur driver = new Conducteur();
		driver.setNom(name);
		driver.setPrenom(firstName);
		driver.setCleAgence(1);
		driver.setCleTypeContrat(1);
		driver.setMatricule("");
		driver.setNumeroImport("");
		driver.setKey("");
		assertTrue(driver.insert());
		driver.loadByName(name, firstName);
		return driver;
	}

	/**
	 * One activity of the driver's day. begin and end are minutes from midnight, and the duration
	 * passed is end minus begin; the day and the remaining fields are fixed.
	 */
	private static ActiviteConducteur activity(Conducteur driver, int type, String name, int begin, int end) {
		return new ActiviteConducteur(0, driver.getCleConducteur(), 1, type, name, "0", begin, end, end - begin, "2026-03-02", "GRAPHE", "",
				"NON INSEREE", "SEUL", "", 0, 0, 0);
	}

	/** The sheet of a driver chosen in the tree saves what is changed in it. */
	@Test
	public void sheetSavesTheChangedFirstName() throws Exception {
		Conducteur driver = driver("Fiche", "Pierre");
		// Shows the driver in the main window; its sheet panel is then taken from the frame.
		frame.afficheConducteur(driver.getCleConducteur());
		final PnlDetailConducteur sheet = frame.getPnlConducteurC();
		// Loading, editing and Enregistrer all run on the event thread, and any window they open
		// is passed to Screens.first.
		Screens.answering(Screens::first, () -> edt(() -> {
			sheet.loadData();
			assertEquals("Pierre", Screens.<JTextField> field(sheet, "txtPrenom").getText());
			Screens.<JTextField> field(sheet, "txtPrenom").setText("Pierre-Jean");
			Screens.<JButton> field(sheet, "btnEnregistrer").doClick();
		}));
		// The row must show the new first name with ARCHIVAGE still 0.
		assertEquals("Pierre-Jean 0", row("SELECT PRENOM_CONDUCTEUR, ARCHIVAGE FROM t_conducteur WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur()));
	}

	/**
	 * A day of the week view is changed in its detail: the change needs a comment, and the
	 * changed day is then the one that the week shows; another driver's day of that date stays his.
	 */
	@Test
	public void changedDayNeedsACommentAndIsShownInstead() throws Exception {
		final Conducteur driver = driver("Semaine", "Paul");
		Vector<ActiviteConducteur> day = new Vector<ActiviteConducteur>();
		// Rest from 0 to 360, driving from 360 to 600, rest from 600 to 1440: 240 minutes of
		// driving.
		day.add(activity(driver, 4, "REPOS", 0, 360));
		day.add(activity(driver, 1, "CONDUITE", 360, 600));
		day.add(activity(driver, 4, "REPOS", 600, 1440));
		assertEquals(2, Fonctions.saveDriverActivities(day, driver, 250, null));
		frame.afficheConducteur(driver.getCleConducteur());
		final PnlActiviteC week = frame.getPnlActiviteC();
		final DialogDetailJournee detail = DialogDetailJournee.getInstance();
		final String[] firstSave = { null };
		// In DialogSelectionActivite, index 1 is selected; every other window is passed to
		// Screens.first.
		Screens.answering(dialog -> {
			if (dialog instanceof DialogSelectionActivite)
				// "Travail", the second type of the list, from the clicked time on
				Screens.<JList<?>> field(dialog, "listeActivite").setSelectedIndex(1);
			else
				Screens.first(dialog);
		}, () -> {
			// The first save has no comment; the count of t_jour_modifie rows read right after it
			// must be 0.
			changeAt20h(week, detail);
			edt(detail::save);
			try {
				firstSave[0] = row("SELECT COUNT(*) FROM t_jour_modifie WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur());
			} catch (Exception ex) {
				throw new AssertionError(ex);
			}
			// The second save carries a comment, so this one stores the changed day.
			edt(() -> {
				Screens.<JTextArea> field(detail, "textComm").setText("Chargement du soir");
				detail.save();
			});
		});
		assertEquals("0", firstSave[0]);
		Jour shown = Transport.bdd.getJour(driver.getCleConducteur(), "2026-03-02", "2026-03-02", false, false, false).get(0);
		// Driving stays at 240. The work runs from the click at 1200 minutes to 1440, which is
		// 240, and an update value of 1 marks the changed day.
		assertEquals(240 + " " + 240 + " " + 1, shown.getDriving() + " " + shown.getWork() + " " + shown.getUpdate());
		assertEquals("Chargement du soir", row("SELECT COMM_ASS FROM t_lien_jour_commass WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur()));
		// the services of the day are computed again: the driving, then the work after a long rest
		assertEquals("2026-03-02 06:00:00 240, 2026-03-02 20:00:00 240", row("SELECT GROUP_CONCAT(DATE_DEBUT, ' ', SERVICE ORDER BY DATE_DEBUT SEPARATOR ', ') FROM t_service WHERE CLE_CHAUFFEUR = "
				+ driver.getCleConducteur()));
		// the current day of another driver on that date is still his own
		Conducteur other = driver("Voisin", "Marc");
		Vector<ActiviteConducteur> otherDay = new Vector<ActiviteConducteur>();
		otherDay.add(activity(other, 4, "REPOS", 0, 480));
		otherDay.add(activity(other, 1, "CONDUITE", 480, 600));
		otherDay.add(activity(other, 4, "REPOS", 600, 1440));
		// The other driver drives from 480 to 600, 120 minutes.
		assertEquals(2, Fonctions.saveDriverActivities(otherDay, other, 100, null));
		Jour current = new Jour();
		assertTrue(current.loadCurrent(other.getCleConducteur(), "2026-03-02"));
		// loadCurrent on that date must give this driver's own day with 120 of driving, not the
		// first driver's changed day.
		assertEquals(other.getCleConducteur() + " " + 120, current.getDriverId() + " " + current.getDriving());
	}

	/** A day changed in its detail keeps the time of its "other" activity (type 6). */
	@Test
	public void changedDayKeepsItsOtherTime() throws Exception {
		final Conducteur driver = driver("Autre", "Anne");
		Vector<ActiviteConducteur> day = new Vector<ActiviteConducteur>();
		day.add(activity(driver, 4, "REPOS", 0, 360));
		// Type 6 activity from 360 to 420, 60 minutes; the changed day's EVENEMENT must still hold
		// 60.
		day.add(activity(driver, 6, "AUTRE", 360, 420));
		day.add(activity(driver, 1, "CONDUITE", 420, 600));
		day.add(activity(driver, 4, "REPOS", 600, 1440));
		Fonctions.saveDriverActivities(day, driver, 250, null);
		frame.afficheConducteur(driver.getCleConducteur());
		final PnlActiviteC week = frame.getPnlActiviteC();
		final DialogDetailJournee detail = DialogDetailJournee.getInstance();
		Screens.answering(dialog -> {
			if (dialog instanceof DialogSelectionActivite)
				Screens.<JList<?>> field(dialog, "listeActivite").setSelectedIndex(1);
			else
				Screens.first(dialog);
		}, () -> {
			changeAt20h(week, detail);
			edt(() -> {
				Screens.<JTextArea> field(detail, "textComm").setText("Visite");
				detail.save();
			});
		});
		assertEquals("60", row("SELECT EVENEMENT FROM t_jour_modifie WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur()));
	}

	/** Opens the detail of 02/03/2026 from the week and clicks its graph at 20h00, once it is drawn. */
	private static void changeAt20h(PnlActiviteC week, DialogDetailJournee detail) {
		edt(() -> {
			// Loads the week and opens the detail of the column whose date label starts with the
			// wanted date.
			week.loadData();
			JLabel[] dates = Screens.field(week, "lblDate");
			for (int y = 0; y < dates.length; y++)
				if (dates[y].getText().startsWith("02/03/2026"))
					week.detailShow(y);
		});
		final GraphJour graph = Screens.field(detail, "graphJour");
		try {
			// Waits at most 50 times 100 ms, five seconds in all, for the graph to have a nonzero
			// minute width; the pixel search below depends on that width.
			for (int wait = 0; wait < 50 && graph.getMinuteWidth() == 0; wait++)
				Thread.sleep(100);
		} catch (InterruptedException ex) {
			throw new AssertionError(ex);
		}
		edt(() -> {
			// Steps x one pixel at a time to the first pixel whose minute is 1200, that is 20h00,
			// and sends a left-button update there.
			int x = 0;
			while (graph.getMinute(x) < 1200)
				x++;
			detail.doUpdate(x, java.awt.event.MouseEvent.BUTTON1);
		});
	}

	/** Two deleted days of one date: each page of the deleted days shows the activities of its own day. */
	@Test
	public void eachPageOfTheDeletedDaysShowsItsOwnDay() throws Exception {
		final Conducteur driver = driver("Efface", "Rita");
		// Two days of the same date, first with type 1 from 360 to 600, then with type 2 from 480
		// to 720, each saved and then deleted with the reason Erreur.
		for (int[] work : new int[][] { { 1, 360, 600 }, { 2, 480, 720 } }) {
			Vector<ActiviteConducteur> day = new Vector<ActiviteConducteur>();
			day.add(activity(driver, 4, "REPOS", 0, work[1]));
			day.add(activity(driver, work[0], "", work[1], work[2]));
			day.add(activity(driver, 4, "REPOS", work[2], 1440));
			Fonctions.saveDriverActivities(day, driver, 100, null);
			Transport.bdd.delJour(driver.getCleConducteur(), "2026-03-02", "Erreur");
			// the deleted day is put aside while the next one is saved, as its save would wipe it
			Transport.bdd.executeCmd("UPDATE t_jour SET DATE_JOUR = '2026-03-01' WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur());
		}
		// Both deleted days get their date back before their keys are read.
		Transport.bdd.executeCmd("UPDATE t_jour SET DATE_JOUR = '2026-03-02' WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur());
		final Vector<String> keys = Transport.bdd.getCleJourSup(driver.getCleConducteur(), "2026-03-02");
		final String[] pages = { "", "" };
		edt(() -> {
			// The dialog is opened on the two keys. Each round reads the activities of the current
			// page, then clicks btnPlus to move to the next page.
			DialogDetailJourSupprime dialog = new DialogDetailJourSupprime(frame, driver, "02/03/2026", keys);
			for (int page = 0; page < 2; page++) {
				for (ActiviteConducteur one : Screens.<Vector<ActiviteConducteur>> field(dialog, "activities"))
					pages[page] += one.getCleType() + " " + one.getHeureDebut() + "-" + one.getHeureFin() + ", ";
				Screens.<JButton> field(dialog, "btnPlus").doClick();
			}
			dialog.dispose();
		});
		// The keys list is the failure message. Each entry reads type begin-end, so page one must
		// be the type 1 day and page two the type 2 day.
		assertEquals(keys.toString(), "4 0-360, 1 360-600, 4 600-1440, | 4 0-480, 2 480-720, 4 720-1440, ", pages[0] + "| " + pages[1]);
	}

	/** The consumption target of the driver is saved when it is a number, refused otherwise. */
	@Test
	public void consumptionTargetMustBeANumber() throws Exception {
		Conducteur driver = driver("Conso", "Eve");
		final PnlDriverConsumption consumption = new PnlDriverConsumption();
		consumption.setConducteur(driver);
		edt(() -> {
			// A word as target leaves CONSUMPTION_TARGET at 0; the number 31.5 given next is
			// stored as written.
			Screens.<JTextField> field(consumption, "txtTarget").setText("trente");
			consumption.save();
		});
		assertEquals("0", row("SELECT CONSUMPTION_TARGET FROM t_conducteur WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur()));
		edt(() -> {
			Screens.<JTextField> field(consumption, "txtTarget").setText("31.5");
			consumption.save();
		});
		assertEquals("31.5", row("SELECT CONSUMPTION_TARGET FROM t_conducteur WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur()));
	}

	/**
	 * The dashboard widgets: the card one lists the cards ending within 60 days whose renewal is
	 * not under way, a driver without card left aside; the expiry one lists every driver; the
	 * obligation one has a readable title.
	 */
	@Test
	public void widgetsListTheirDrivers() throws Exception {
		driver("SansCarte", "Ali");
		// Thirty days ahead falls inside the 60-day window, and two hundred days does not.
		String soon = ConversionTime.dateToString(ConversionTime.addDay(new Date(), 30), "yyyy-MM-dd");
		String late = ConversionTime.dateToString(ConversionTime.addDay(new Date(), 200), "yyyy-MM-dd");
		int x = 0;
		// Drivers Carte0, Carte1 and Carte2 get card numbers ending in their index. Carte1's card
		// ends late, and Carte2 ends soon but has RENEWAL_PENDING 1, so only Carte0 qualifies.
		for (String end : new String[] { soon, late, soon }) {
			Conducteur one = driver("Carte" + x, "Zoe");
			Transport.bdd.executeCmd("UPDATE t_conducteur SET NUM_CARTE_CHAUFFEUR = '100000000000000" + x + "', DATE_EXPIRATION_CARTE = '" + end
					+ "', RENEWAL_PENDING = " + (x == 2 ? 1 : 0) + " WHERE CLE_CHAUFFEUR = " + one.getCleConducteur());
			x++;
		}
		// Clears the cached driver list so the widgets built below see the new drivers.
		Conducteur.setList(null);
		final String[] shown = { null, null, null };
		edt(() -> {
			DriverCardExpirationWidget cards = new DriverCardExpirationWidget();
			cards.build();
			JTable table = Screens.field(cards, "tblDriver");
			shown[0] = table.getRowCount() + "";
			for (int row = 0; row < table.getRowCount(); row++)
				shown[0] += " " + table.getValueAt(row, 1);
			DriverExpirationWidget expiries = new DriverExpirationWidget();
			expiries.build();
			shown[1] = Screens.<JTable> field(expiries, "tblDriver").getRowCount() + "";
			EmployeeObligationValidityStateWidget obligations = new EmployeeObligationValidityStateWidget();
			obligations.build();
			shown[2] = ((TitledBorder) obligations.getBorder()).getTitle();
		});
		// The text must start with the row count 1, and Carte0 must appear among the column 1
		// values.
		assertTrue(shown[0], shown[0].startsWith("1 ") && shown[0].contains("Carte0"));
		// The expiry widget must have as many rows as Conducteur.loadList returns.
		assertEquals(String.valueOf(Conducteur.loadList().size()), shown[1]);
		assertEquals("Téléchargements conducteurs", shown[2]);
	}

	/** The driver tab of an agency exported to a spreadsheet: its last row totals each day and the total. */
	@Test(timeout = 60000)
	public void agencyDriverTabTotalsEachDay() throws Exception {
		// Agency 2 ends up holding only the two Somme drivers, who are moved there after their
		// insert.
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE) VALUES (2, 'Vienne', 'VI')");
		int ann = driver("Somme", "Ann").getCleConducteur(), bob = driver("Somme", "Bob").getCleConducteur();
		Transport.bdd.executeCmd("UPDATE t_conducteur SET CLE_AGENCE = 2 WHERE NOM_CONDUCTEUR = 'Somme'");
		// Services in minutes: Ann has 300 on the first day and 240 on the second, Bob 480 on the
		// first. The days total 780 and 240 minutes, 13.00 and 4.00 hours, and 17.00 overall.
		Transport.bdd.executeCmd("INSERT INTO t_service (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, SERVICE) VALUES (" + ann + ", '2026-01-05 06:00', '2026-01-05 11:00', 300), ("
				+ ann + ", '2026-01-06 06:00', '2026-01-06 10:00', 240), (" + bob + ", '2026-01-05 06:00', '2026-01-05 14:00', 480)");
		PnlConducteurAgence tab = new PnlConducteurAgence(new Agence(2));
		Screens.<JTextField> field(tab, "txtDebut").setText("05/01/2026");
		Screens.<JTextField> field(tab, "txtFin").setText("06/01/2026");
		tab.loadData();
		// Polls every 100 ms until tblData exists with a TMPrintable2 model; the test timeout of
		// 60 seconds bounds this wait.
		while (Screens.field(tab, "tblData") == null || !(Screens.<JTable> field(tab, "tblData").getModel() instanceof TMPrintable2))
			Thread.sleep(100);
		File folder = Files.createTempDirectory("agency").toFile();
		// The export's file chooser is answered with synthese in the temporary folder; the file
		// read back carries .xls.
		Screens.answering(Screens.choosing(new File(folder, "synthese")), () -> edt(() -> Screens.<JButton> field(tab, "btnExport").doClick()));
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(new File(folder, "synthese.xls"))).getSheetAt(0);
		String footer = "";
		// Joins every cell of the last row, each in brackets.
		for (Cell cell : sheet.getRow(sheet.getLastRowNum()))
			footer += "[" + cell + "]";
		assertEquals("[Total][13.00][4.00][17.00]", footer);
	}

	/** The hours widget: on a weekly contract, the last week of a period ending mid-week counts too. */
	@Test
	public void hoursWidgetCountsTheLastPartOfAWeek() throws Exception {
		Conducteur driver = driver("Hebdo", "Eva");
		// CLE_TYPE_PAYE 2 puts the driver on the weekly contract.
		Transport.bdd.executeCmd("UPDATE t_conducteur SET CLE_TYPE_PAYE = 2 WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur());
		// Services of 450 and 300 minutes; the second falls in the week that the period ends
		// inside. The expected first value of 750 shows that both are counted.
		Transport.bdd.executeCmd("INSERT INTO t_service (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, SERVICE, AMPLITUDE) VALUES (" + driver.getCleConducteur()
				+ ", '2026-03-02 06:00', '2026-03-02 14:00', 450, 480), (" + driver.getCleConducteur() + ", '2026-03-10 06:00', '2026-03-10 11:00', 300, 300)");
		TypeContrat.setList(null);
		String normal = "";
		// The period runs from the day of the first service to the day after the second, and value
		// 0 of this driver's list is kept.
		for (Map.Entry<Conducteur, ArrayList<Integer>> hours : new HourCalculator(ConversionTime.stringToDate("2026-03-02", "yyyy-MM-dd"),
				ConversionTime.stringToDate("2026-03-11", "yyyy-MM-dd")).getData().entrySet())
			if (hours.getKey().getCleConducteur() == driver.getCleConducteur())
				normal += hours.getValue().get(0);
		assertEquals("750", normal);
	}
}
