package transpo.system.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverAttachment;
import fr.bradevio.data.bdd.ExpensesType;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.modele.LMDriver;
import transpo.system.ui.views.DialogAttachmentManager;
import transpo.system.ui.views.DialogCreerJour;
import transpo.system.ui.views.DialogExpirationState;
import transpo.system.ui.views.DialogFailedCard;
import transpo.system.ui.views.DialogTypeContrat;
import transpo.system.ui.views.calendarManagement.DialogGlobalCalendar;
import transpo.system.ui.views.conducteur.CalendarDayZoom;
import transpo.system.ui.views.conducteur.DialogCreationConducteur;
import transpo.system.ui.views.conducteur.DialogDetailJournee;
import transpo.system.ui.views.conducteur.DialogSupprimerConducteur;
import transpo.system.ui.views.conducteur.NewDialogCalendrier;
import transpo.system.ui.views.conducteur.NewPnlCalendrier;
import transpo.system.ui.views.export.DialogExportConducteur;
import transpo.system.ui.views.hardness.DialogHardnessAttribution;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

/**
 * The Drivers menu, started by its actions as the menu starts them in the desktop program (behind
 * the licence check), on a company with one agency, one contract type and one absence type.
 */
public class DriverMenuTest {

	private static MainFrameTransport frame;

	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("drv menu");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE) VALUES (1, 'Lyon', 'LY')");
		Transport.bdd.executeCmd("INSERT INTO type_contrat (CLE, DESIGNATION, CALCULATION_TYPE) VALUES (1, 'Temps plein', 2)");
		Transport.bdd.executeCmd("INSERT INTO t_jour_type (CLE, CODE, DESIGNATION, COLOR, SERVICE) VALUES (1, 'CP', 'Congés payés', -16711936, 420)");
		frame = TestBases.desktop();
	}

	@Before
	public void onTheCompany() {
		BddTransport.getInstance().changeDB("drv menu", true);
	}

	private static void run(AbstractAction action) {
		action.putValue("appli", frame);
		action.actionPerformed(null);
	}

	private static void edt(Runnable job) {
		try {
			SwingUtilities.invokeAndWait(job);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Window> T showing(Class<T> type) {
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				return (T) window;
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String row(String sql) throws Exception {
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery(sql);
		if (!rs.next())
			return null;
		String row = "";
		for (int x = 1; x <= rs.getMetaData().getColumnCount(); x++)
			row += (x == 1 ? "" : " ") + rs.getString(x);
		return row;
	}

	/** A driver of the agency, saved as the creation dialog saves it. */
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

	private static void select(JList<?> list, String name) {
		LMDriver model = (LMDriver) list.getModel();
		for (int x = 0; x < model.size(); x++)
			if (((Conducteur) model.get(x)).getNom().equals(name))
				list.setSelectedIndex(x);
	}

	/** Drivers > Create: the contract type is required, then the driver is saved and listed. */
	@Test
	public void createdDriverNeedsItsContractType() throws Exception {
		final boolean[] refused = { false };
		Screens.answering(dialog -> {
			if (dialog instanceof DialogCreationConducteur) {
				Screens.<JTextField> field(dialog, "txtNom").setText("Durand");
				Screens.<JTextField> field(dialog, "txtPrenom").setText("Luc");
				Screens.<JComboBox<?>> field(dialog, "cbTypeContrat").setSelectedIndex(-1);
				Screens.<JButton> field(dialog, "btnEnregistrer").doClick();
				refused[0] = dialog.isShowing() && !((DialogCreationConducteur) dialog).enregistrement;
				Screens.<JComboBox<?>> field(dialog, "cbTypeContrat").setSelectedItem("Temps plein");
				Screens.<JButton> field(dialog, "btnEnregistrer").doClick();
			} else
				Screens.first(dialog);
		}, () -> run(new CreerConducteur()));
		assertTrue(refused[0]);
		assertEquals("Luc 1 1 0", row("SELECT PRENOM_CONDUCTEUR, CLE_AGENCE, CLE_TYPE_PAYE, ARCHIVAGE FROM t_conducteur WHERE NOM_CONDUCTEUR = 'Durand'"));
		boolean listed = false;
		for (Conducteur one : Conducteur.loadList())
			listed |= one.getNom().equals("Durand");
		assertTrue(listed);
	}

	/** Drivers > Create: a pay type is added from the dialog itself, over it, and given to the driver. */
	@Test
	public void createdDriverTakesThePayTypeAddedFromItsDialog() throws Exception {
		final DialogTypeContrat[] types = { null };
		Screens.answering(dialog -> {
			if (dialog instanceof DialogCreationConducteur) {
				Screens.<JTextField> field(dialog, "txtNom").setText("Petit");
				Screens.<JTextField> field(dialog, "txtPrenom").setText("Marc");
				Screens.<JButton> field(dialog, "btnAddTypePaie").doClick();
				for (Window owned : dialog.getOwnedWindows())
					if (owned instanceof DialogTypeContrat && owned.isShowing())
						types[0] = (DialogTypeContrat) owned;
				if (types[0] == null) {
					dialog.dispose();
					return;
				}
				Screens.<JButton> field(types[0], "btnCreer").doClick();
				Screens.<JTextField> field(types[0], "txtNom").setText("Mi-temps");
				Screens.<JButton> field(types[0], "btnEnregistrer").doClick();
				types[0].dispose();
				Screens.<JComboBox<?>> field(dialog, "cbTypeContrat").setSelectedItem("Mi-temps");
				Screens.<JButton> field(dialog, "btnEnregistrer").doClick();
			} else
				Screens.first(dialog);
		}, () -> run(new CreerConducteur()));
		assertTrue(types[0] != null);
		assertEquals(row("SELECT CLE FROM type_contrat WHERE DESIGNATION = 'Mi-temps'"),
				row("SELECT CLE_TYPE_PAYE FROM t_conducteur WHERE NOM_CONDUCTEUR = 'Petit'"));
	}

	/** Drivers > Delete: the chosen driver is deleted once the question is confirmed. */
	@Test
	public void deletedDriverLeavesTheList() throws Exception {
		driver("Supprime", "Paul");
		run(new SupprimerConducteur());
		final DialogSupprimerConducteur dialog = showing(DialogSupprimerConducteur.class);
		Screens.answering(Screens::first, () -> edt(() -> {
			select(Screens.<JList<?>> field(dialog, "listeConducteur"), "Supprime");
			Screens.<JButton> field(dialog, "btnSupprimer").doClick();
			dialog.dispose();
		}));
		assertNull(row("SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE NOM_CONDUCTEUR = 'Supprime'"));
	}

	/**
	 * Drivers > Export then Drivers > Import: the file holds the driver, its days and the vehicles
	 * it used, which come back under the driver created from the file.
	 */
	@Test
	public void exportedDriverIsImportedWithItsDays() throws Exception {
		Conducteur driver = driver("Export", "Jean");
		Transport.bdd.executeCmd("INSERT INTO t_jour (CLE_CHAUFFEUR, DATE_JOUR, CONDUITE, TRAVAIL, REPOS, DISTANCE, HEURE_DEBUT, HEURE_FIN, MODIFICATION, CLE_USER) VALUES ("
				+ driver.getCleConducteur() + ", '2026-03-02', 480, 60, 900, 320, 360, 1000, 0, 300)");
		Transport.bdd.addComment(driver.getCleConducteur(), "2026-03-02", "Livraison");
		// a vehicle used, as a card read stores it (no reader slot)
		Transport.bdd.executeCmd("INSERT INTO driver_vehicle_used (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, KM_DEBUT, KM_FIN, KM_EFFECTUE, MANUAL_INPUT, LECTEUR,"
				+ " NOM, PRENOM, NUMERO_CARTE, IMMATRICULATION, SOURCE) VALUES (" + driver.getCleConducteur()
				+ ", '2026-03-02 06:10:00', '2026-03-02 16:40:00', 120000, 120320, 320, 0, 2, 'Export', 'Jean', '1000000000000100', 'AB-123-CD', 0)");
		run(new ExportConducteur());
		final DialogExportConducteur export = showing(DialogExportConducteur.class);
		final File file = new File("Export  Jean  2.8.0.taf");
		try {
			edt(() -> {
				select(Screens.<JList<?>> field(export, "listeConducteur"), "Export");
				Screens.<JTextField> field(export, "txtDebut").setText("01/03/2026");
				Screens.<JTextField> field(export, "txtFin").setText("31/03/2026");
				Screens.<JButton> field(export, "btnEnvoyer").doClick();
				export.dispose();
			});
			assertTrue(file.length() > 0);
			Screens.answering(dialog -> {
				for (JFileChooser chooser : Screens.all(dialog, JFileChooser.class)) {
					chooser.setSelectedFiles(new File[] { file.getAbsoluteFile() });
					chooser.approveSelection();
				}
				if (dialog instanceof DialogCreationConducteur) {
					Screens.<JTextField> field(dialog, "txtPrenom").setText("Importe");
					Screens.<JButton> field(dialog, "btnEnregistrer").doClick();
				} else if (Screens.all(dialog, JFileChooser.class).isEmpty())
					Screens.first(dialog);
			}, () -> run(new ImportConducteur()));
		} finally {
			file.delete();
		}
		String imported = row("SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE PRENOM_CONDUCTEUR = 'Importe'");
		assertEquals("2026-03-02 480 60 320 300", row("SELECT DATE_JOUR, CONDUITE, TRAVAIL, DISTANCE, CLE_USER FROM t_jour WHERE CLE_CHAUFFEUR = " + imported));
		assertEquals("Livraison", row("SELECT COMM_ASS FROM t_lien_jour_commass WHERE CLE_CHAUFFEUR = " + imported));
		assertEquals("2026-03-02 06:10:00.0 2026-03-02 16:40:00.0 120000 120320 2 1000000000000100", row("SELECT DATE_DEBUT, DATE_FIN, KM_DEBUT, KM_FIN, LECTEUR,"
				+ " NUMERO_CARTE FROM driver_vehicle_used WHERE CLE_CHAUFFEUR = " + imported));
	}

	/** Drivers > Failed cards: the card files left in the save folder are listed and deleted there. */
	@Test
	public void failedCardIsDeletedFromTheSaveFolder() throws Exception {
		File folder = Files.createTempDirectory("tims-failed").toFile();
		Transport.savePath = folder.getPath() + File.separator;
		final File card = new File(folder, "F__1000000000000012404122000.C1B");
		Files.write(card.toPath(), new byte[] { 0x76, 0x01 });
		run(new FailedCard());
		final DialogFailedCard dialog = showing(DialogFailedCard.class);
		edt(() -> {
			JList<?> list = Screens.<JList<?>> field(dialog, "listeLog");
			assertEquals(1, list.getModel().getSize());
			list.setSelectedIndex(0);
			Screens.<JButton> field(dialog, "btnDelete").doClick();
			dialog.dispose();
		});
		assertFalse(card.exists());
	}

	/**
	 * Drivers > Expiry dates: each date is the stored one plus its validity period, the medical
	 * examination of a night worker lasting 200 days instead of five years.
	 */
	@Test
	public void expiryDatesAddTheirPeriod() throws Exception {
		Conducteur driver = driver("Echeance", "Marc");
		Transport.bdd.executeCmd("UPDATE t_conducteur SET FIMO_FCO = '2020-01-01', DATE_DERNIERE_VISITE_MEDICALE = '2024-01-01', TRAVAIL_NUIT = 1,"
				+ " DATE_EXPIRATION_CARTE = '2027-05-31' WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur());
		run(new Expiration());
		final DialogExpirationState dialog = showing(DialogExpirationState.class);
		final String[] shown = { null };
		edt(() -> {
			JTable table = Screens.<JTable> field(dialog, "tblDriver");
			for (int x = 0; x < table.getRowCount(); x++)
				if (table.getValueAt(x, 1).equals("Echeance Marc"))
					shown[0] = ConversionTime.dateToString((Date) table.getValueAt(x, 2), "yyyy-MM-dd") + " "
							+ ConversionTime.dateToString((Date) table.getValueAt(x, 3), "yyyy-MM-dd") + " "
							+ ConversionTime.dateToString((Date) table.getValueAt(x, 4), "yyyy-MM-dd") + " " + table.getValueAt(x, 6);
			dialog.dispose();
		});
		assertEquals("2024-12-31 2027-05-31 2024-07-19 null", shown[0]);
	}

	/**
	 * Drivers > Calendar: an absence period covers its weekdays, Saturdays when asked, never a
	 * Sunday left out, and keeps a day already set; a day over a worked service is recorded as a
	 * fault. A period of one day deletes that day.
	 */
	@Test
	public void absencePeriodCoversItsWorkingDays() throws Exception {
		final Conducteur driver = driver("Absent", "Alain");
		int id = driver.getCleConducteur();
		Transport.bdd.executeCmd("INSERT INTO t_lien_jour_conducteur (CLE_CHAUFFEUR, CLE_JOUR_TYPE, DATE_JOUR, HEURE_DEBUT, DUREE, TYPE) VALUES (" + id
				+ ", 9, '2026-12-09', 480, 0, 2)");
		Transport.bdd.executeCmd("INSERT INTO t_service (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, SERVICE) VALUES (" + id
				+ ", '2026-12-08 06:00:00', '2026-12-08 14:00:00', 480)");
		run(new Calendrier());
		final NewDialogCalendrier dialog = showing(NewDialogCalendrier.class);
		Screens.answering(Screens::first, () -> edt(() -> {
			dialog.setDriver(driver);
			Screens.<JTextField> field(dialog, "txtDebut").setText("07/12/2026");
			Screens.<JTextField> field(dialog, "txtFin").setText("13/12/2026");
			Screens.<JCheckBox> field(dialog, "cbSatAbs").setSelected(true);
			Screens.<JComboBox<?>> field(dialog, "cbJour").setSelectedItem("Congés payés");
			Screens.<JButton> field(dialog, "btnEnregistrer").doClick();
			dialog.dispose();
		}));
		assertEquals("2026-12-07 2026-12-08 2026-12-09 2026-12-10 2026-12-11 2026-12-12",
				row("SELECT GROUP_CONCAT(DATE(DATE_JOUR) ORDER BY DATE_JOUR SEPARATOR ' ') FROM t_lien_jour_conducteur WHERE CLE_CHAUFFEUR = " + id));
		assertEquals("9", row("SELECT CLE_JOUR_TYPE FROM t_lien_jour_conducteur WHERE CLE_CHAUFFEUR = " + id + " AND DATE(DATE_JOUR) = '2026-12-09'"));
		assertEquals("2026-12-08 4", row("SELECT DAY, TYPE FROM fault WHERE DRIVER_ID = " + id));
		// a period of one day deletes that day
		run(new Calendrier());
		final NewDialogCalendrier again = showing(NewDialogCalendrier.class);
		Screens.answering(Screens::first, () -> edt(() -> {
			again.setDriver(driver);
			Screens.<JTextField> field(again, "txtDebut").setText("12/12/2026");
			Screens.<JTextField> field(again, "txtFin").setText("12/12/2026");
			Screens.<JButton> field(again, "btnEffacer").doClick();
			again.dispose();
		}));
		assertNull(row("SELECT CLE FROM t_lien_jour_conducteur WHERE CLE_CHAUFFEUR = " + id + " AND DATE(DATE_JOUR) = '2026-12-12'"));
	}

	/**
	 * Drivers > Calendar, zoom on a day: an absence is drawn from 8h00 to 16h00 on its band; it
	 * is not saved without its type, then saved with it.
	 */
	@Test
	public void absenceDrawnOnADayNeedsItsType() throws Exception {
		final Conducteur driver = driver("Zoom", "Ines");
		Calendar today = Calendar.getInstance();
		final String date = String.format("%04d-%02d-15", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
		final String[] untyped = { "" };
		zoomOn(driver, date, zoom -> {
			JPanel band = Screens.field(zoom, "graphic");
			int y = 14 + (band.getHeight() - 14) / 2;
			band.dispatchEvent(new MouseEvent(band, MouseEvent.MOUSE_PRESSED, 0, 0, band.getWidth() / 3, y, 1, false, MouseEvent.BUTTON1));
			band.dispatchEvent(new MouseEvent(band, MouseEvent.MOUSE_RELEASED, 0, 0, band.getWidth() * 2 / 3, y, 1, false, MouseEvent.BUTTON1));
			zoom.saveAbs();
			try {
				untyped[0] = row("SELECT CLE FROM t_lien_jour_conducteur WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur());
			} catch (Exception ex) {
				throw new AssertionError(ex);
			}
			Screens.<JTable> field(zoom, "tblJour").setValueAt("Congés payés", 0, 0);
			zoom.saveAbs();
		});
		assertNull(untyped[0]);
		assertEquals(date + " 1 480 480 0",
				row("SELECT DATE(DATE_JOUR), CLE_JOUR_TYPE, HEURE_DEBUT, DUREE, TYPE FROM t_lien_jour_conducteur WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur()));
	}

	/**
	 * Drivers > Calendar on the driver, then the zoom of the day (yyyy-MM-dd), worked on the event
	 * thread and closed with the calendar; any question is answered with its first button.
	 */
	private static void zoomOn(final Conducteur driver, final String date, final java.util.function.Consumer<CalendarDayZoom> work) throws Exception {
		run(new Calendrier());
		final NewDialogCalendrier calendar = showing(NewDialogCalendrier.class);
		Screens.answering(Screens::first, () -> {
			edt(() -> calendar.setDriver(driver));
			edt(() -> {
				for (NewPnlCalendrier.DayPicture day : Screens.all(calendar, NewPnlCalendrier.DayPicture.class))
					if (date.equals(Screens.field(day, "date")))
						day.setJour();
			});
			edt(() -> {
				CalendarDayZoom zoom = showing(CalendarDayZoom.class);
				work.accept(zoom);
				zoom.dispose();
				calendar.dispose();
			});
		});
	}

	/**
	 * Drivers > Calendar, zoom on a day: a click on its service opens the day detail with that
	 * day's activities and expenses.
	 */
	@Test
	public void serviceOfAZoomedDayOpensTheDayDetail() throws Exception {
		final Conducteur driver = driver("Journee", "Lea");
		Calendar today = Calendar.getInstance();
		final String date = String.format("%04d-%02d-16", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
		// driving and work from 6h00 to 15h00, as the downloads store them
		Transport.bdd.executeCmd("INSERT INTO t_jour (CLE_CHAUFFEUR, DATE_JOUR, CONDUITE, TRAVAIL, HEURE_DEBUT, HEURE_FIN, MODIFICATION, SUPPRESSION, ACTIVITIES) VALUES ("
				+ driver.getCleConducteur() + ", '" + date + "', 330, 120, 360, 900, 0, 0, UNHEX('0005A09B2D0A503B528C305B618D989B6CCE103B7096809B'))");
		// a pay period closed over that day forbids its modification
		Transport.bdd.executeCmd("INSERT INTO PAY_PERIOD (ID, NAME, BEGIN, END) VALUES (9, 'Mois', '" + date + "', '" + date + "')");
		Transport.bdd.executeCmd("INSERT INTO CLOSE_PAY_PERIOD (PAY_PERIOD_ID, AGENCY_ID, CLOTURE, ACTIVE) VALUES (9, 1, 1, 1)");
		Transport.bdd.executeCmd("INSERT INTO t_lien_jour_frais (CLE_CHAUFFEUR, DATE_JOUR, CLE_FRAIS, MONTANT, ETRANGER, BASE, TAUX, FORFAIT, AUTOMATIC) VALUES ("
				+ driver.getCleConducteur() + ", '" + date + "', 1, 15.5, 0, 0, 0, 1, 1)");
		zoomOn(driver, date, zoom -> {
			JPanel band = Screens.field(zoom, "graphic");
			int y = 14 + (band.getHeight() - 14) / 6;
			band.dispatchEvent(new MouseEvent(band, MouseEvent.MOUSE_PRESSED, 0, 0, band.getWidth() / 2, y, 1, false, MouseEvent.BUTTON1));
			band.dispatchEvent(new MouseEvent(band, MouseEvent.MOUSE_RELEASED, 0, 0, band.getWidth() / 2, y, 1, false, MouseEvent.BUTTON1));
		});
		DialogDetailJournee detail = showing(DialogDetailJournee.class);
		assertTrue(detail.getTitle().endsWith(ConversionTime.dateFromBDDToFrance(date, false, false)));
		assertTrue(Screens.<JTable> field(detail, "tblActivite").getRowCount() > 1);
		assertEquals(3, detail.getModificationLevel());
		assertEquals(1, Screens.<JTable> field(Screens.field(detail, "pnlFrais"), "tableFrais").getRowCount());
		edt(detail::dispose);
	}

	/**
	 * Drivers > Calendar, "Création d'une journée" as the zoom of a day without activity opens it,
	 * before a later service, then after night services: each day and the service before it get
	 * their automatic meal once each, and the services that the calculation leaves out, the later
	 * one and the night before the one it starts at, keep their own.
	 */
	@Test
	public void dayCreatedBesideOtherServicesLeavesTheirAutomaticExpenses() throws Exception {
		final Conducteur driver = driver("Repas", "Rene");
		Transport.bdd.executeCmd("INSERT INTO T_FRAIS (CLE, DESIGNATION, CODE, HOUR, BEGIN_BEFORE, BEGIN_AFTER, END_BEFORE, END_AFTER, CUMUL_SERVICE, "
				+ "CUMUL_AVANT, CUMUL_APRES, MAX_DISTANCE, ACTIF, EMPLOYEE_TYPE_ID, ARCHIVED) VALUES (1, 'Repas', 'R', 0, -1, -1, -1, -1, 480, 0, 0, -1, 1, 0, 0)");
		Transport.bdd.executeCmd("INSERT INTO expense_amount (EXPENSE_TYPE_ID, ENACTED, FRENCH_AMOUNT, FOREIGN_AMOUNT) VALUES (1, '2026-01-01', 15.5, 20)");
		ExpensesType.setList(null);
		// services of 5 hours of driving then 3h45 of work from 7h00 on 4 and 9 November: a meal
		// each for 8 hours worked, which the driving alone does not reach
		Vector<ActiviteConducteur> days = new Vector<ActiviteConducteur>();
		for (String date : new String[] { "2026-11-04", "2026-11-09" })
			for (int[] part : new int[][] { { 4, 0, 420 }, { 1, 420, 720 }, { 2, 720, 945 }, { 4, 945, 1440 } })
				days.add(new ActiviteConducteur(0, driver.getCleConducteur(), 1, part[0], "", "0", part[1], part[2], part[2] - part[1], date, "GRAPHE", "",
						"NON INSEREE", "SEUL", "", 0, 0, 0));
		// nights of 9 hours of work from 21h00 on 15, 16 and 17 November, each meal on the day it ends
		String[] nights = { "2026-11-15", "2026-11-16", "2026-11-17", "2026-11-18" };
		for (int i = 0; i < nights.length; i++)
			for (int[] part : i == 0 ? new int[][] { { 4, 0, 1260 }, { 2, 1260, 1440 } } : i == 3 ? new int[][] { { 2, 0, 360 }, { 4, 360, 1440 } }
					: new int[][] { { 2, 0, 360 }, { 4, 360, 1260 }, { 2, 1260, 1440 } })
				days.add(new ActiviteConducteur(0, driver.getCleConducteur(), 1, part[0], "", "0", part[1], part[2], part[2] - part[1], nights[i], "GRAPHE", "",
						"NON INSEREE", "SEUL", "", 0, 0, 0));
		assertEquals(2, Fonctions.saveDriverActivities(days, driver, 0, null));
		// 5 then 19 November: rest, work from 7h00 to 17h00, rest, each end typed then its type chosen
		for (String day : new String[] { "05/11/2026", "19/11/2026" })
			Screens.answering(dialog -> {
				if (dialog instanceof DialogCreerJour) {
					for (String[] part : new String[][] { { "07h00", "REPOS" }, { "17h00", "TRAVAIL" }, { "24h00", "REPOS" } }) {
						Screens.<JTextField> field(dialog, "txtFin").setText(part[0]);
						Screens.<JList<?>> field(dialog, "listeActivite").setSelectedValue(part[1], false);
					}
					Screens.<JButton> field(dialog, "btnEnregistrer").doClick();
				} else
					Screens.first(dialog);
			}, () -> edt(() -> new DialogCreerJour(frame, driver, day).setVisible(true)));
		String id = " WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur();
		assertEquals("2026-11-04 07:00:00 2026-11-05 07:00:00 2026-11-09 07:00:00 2026-11-15 21:00:00 2026-11-16 21:00:00 2026-11-17 21:00:00 2026-11-19 07:00:00",
				row("SELECT GROUP_CONCAT(DATE_DEBUT ORDER BY DATE_DEBUT SEPARATOR ' ') FROM t_service" + id));
		assertEquals("2026-11-04 2026-11-05 2026-11-09 2026-11-16 2026-11-17 2026-11-18 2026-11-19", row("SELECT GROUP_CONCAT(DATE_JOUR ORDER BY DATE_JOUR SEPARATOR ' ') FROM t_lien_jour_frais" + id + " AND AUTOMATIC = 1"));
	}

	/**
	 * Activities saved up to a day whose work, after a half-hour break, runs to the last activity:
	 * the break stays inside the one service, which ends with that work at midnight.
	 */
	@Test
	public void serviceGoesOnAfterAShortBreakToTheLastActivity() throws Exception {
		final Conducteur driver = driver("Pause", "Paul");
		Vector<ActiviteConducteur> day = new Vector<ActiviteConducteur>();
		for (int[] part : new int[][] { { 4, 0, 420 }, { 1, 420, 720 }, { 4, 720, 750 }, { 2, 750, 1440 } })
			day.add(new ActiviteConducteur(0, driver.getCleConducteur(), 1, part[0], "", "0", part[1], part[2], part[2] - part[1], "2026-12-07", "GRAPHE", "",
					"NON INSEREE", "SEUL", "", 0, 0, 0));
		assertEquals(2, Fonctions.saveDriverActivities(day, driver, 0, null));
		assertEquals("2026-12-07 07:00:00 2026-12-08 00:00:00 1020",
				row("SELECT GROUP_CONCAT(DATE_DEBUT, ' ', DATE_FIN, ' ', AMPLITUDE SEPARATOR ', ') FROM t_service WHERE CLE_CHAUFFEUR = " + driver.getCleConducteur()));
	}

	/** Drivers > Global calendar: a new calendar is listed at once, and a day of it is given a type. */
	@Test
	public void globalCalendarIsCreatedThenGivenADay() throws Exception {
		final int[] listed = { 0 };
		Screens.answering(dialog -> {
			if (dialog instanceof DialogGlobalCalendar) {
				Screens.<JButton> field(dialog, "btnAdd").doClick();
				Screens.<JTextField> field(dialog, "cbCalendar").setText("Fériés");
				Screens.<JButton> field(dialog, "btnOk").doClick();
				JList<?> calendars = Screens.field(dialog, "listCal");
				listed[0] = calendars.getModel().getSize();
				calendars.setSelectedIndex(0);
				// the 15th of the month shown, chosen in the list that its cell opens
				for (DialogGlobalCalendar.DayPicture day : Screens.all(dialog, DialogGlobalCalendar.DayPicture.class))
					if (day.getDayNumber() == 15 && day.isShowing())
						day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				DialogGlobalCalendar.DayListPopup popup = Screens.field(dialog, "dayTypeList");
				popup.getList().setSelectedValue("Congés payés", false);
				popup.saveAndExit();
				dialog.dispose();
			} else
				Screens.first(dialog);
		}, () -> run(new GlobalCalendar()));
		assertEquals(1, listed[0]);
		Calendar today = Calendar.getInstance();
		assertEquals(String.format("1 %04d-%02d-15", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1),
				row("SELECT DAY_TYPE_ID, DAY_DATE FROM CALENDAR_DAY JOIN CALENDAR ON CALENDAR.ID = CALENDAR_ID WHERE NAME = 'Fériés'"));
	}

	/**
	 * Drivers > Hardness: the calculation grants the night work hardness from 120 night services
	 * in the year, and a hardness without calculation is granted by hand at its threshold.
	 */
	@Test
	public void nightHardnessIsGrantedFrom120Nights() throws Exception {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Conducteur nights = driver("Nuit", "Anne");
		Conducteur fewer = driver("Nuitee", "Bruno");
		for (Conducteur one : new Conducteur[] { nights, fewer })
			Transport.bdd.executeCmd("INSERT INTO t_service (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, NUIT_PENIBILITE) SELECT " + one.getCleConducteur()
					+ ", '" + year + "-01-01' + INTERVAL seq DAY, '" + year + "-01-01' + INTERVAL seq DAY, 60 FROM seq_0_to_"
					+ (one == nights ? 119 : 118));
		Transport.bdd.executeCmd("INSERT INTO hardness (NAME, CODE, WARNING_THRESHOLD, ATTRIBUTION_THRESHOLD) VALUES ('bruit', 'BRUIT', 500, 600)");
		final DialogHardnessAttribution[] dialog = { null };
		Screens.answering(Screens::first, () -> {
			run(new HardnessAttribution());
			dialog[0] = showing(DialogHardnessAttribution.class);
			edt(() -> Screens.<JButton> field(dialog[0], "btnCalculation").doClick());
		});
		String granted = null;
		for (int x = 0; x < 100 && granted == null; x++) {
			Thread.sleep(200);
			granted = row("SELECT GROUP_CONCAT(CONCAT(NOM_CONDUCTEUR, ' ', ATTRIBUTION, ' ', COUNTER) ORDER BY NOM_CONDUCTEUR SEPARATOR ', ') FROM hardness_attribution"
					+ " JOIN t_conducteur ON CLE_CHAUFFEUR = DRIVER_ID JOIN hardness h ON h.ID = HARDNESS_ID WHERE h.NAME = 'nuit' AND ENABLE = 1 AND NOM_CONDUCTEUR LIKE 'Nuit%' HAVING COUNT(*) = 2");
		}
		assertEquals("Nuit 1 120, Nuitee 0 119", granted);
		edt(() -> {
			Vector<Conducteur> rows = Screens.field(dialog[0], "drivers");
			int row = 0;
			while (rows.get(row).getCleConducteur() != fewer.getCleConducteur())
				row++;
			JTable table = Screens.field(dialog[0], "tblHardnessAttribution");
			// the hardnesses in the order of their names: noise, then night work, which is calculated
			assertFalse(table.isCellEditable(row, 1));
			table.setValueAt(Boolean.TRUE, row, 0);
			dialog[0].dispose();
		});
		assertEquals("1 600", row("SELECT ATTRIBUTION, COUNTER FROM hardness_attribution JOIN hardness h ON h.ID = HARDNESS_ID WHERE h.NAME = 'bruit' AND ENABLE = 1"));
	}

	/** Drivers > Attachments: the driver's documents are found and copied to the chosen folder. */
	@Test
	public void attachmentIsCopiedToTheChosenFolder() throws Exception {
		Conducteur driver = driver("Piece", "Lea");
		File document = File.createTempFile("permis", ".txt");
		Files.write(document.toPath(), "permis C".getBytes());
		String name = FileManager.moveFile(driver, document);
		assertTrue(new DriverAttachment(0, driver.getCleConducteur(), name).insert());
		File folder = Files.createTempDirectory("tims-copy").toFile();
		run(new AttachmentManager());
		final DialogAttachmentManager dialog = showing(DialogAttachmentManager.class);
		final int[] rows = { 0 };
		edt(() -> {
			Screens.<JCheckBox> field(dialog, "cbDriver").doClick();
			rows[0] = Screens.<JTable> field(dialog, "tblResult").getRowCount();
		});
		assertEquals(1, rows[0]);
		Screens.answering(Screens.choosing(folder), () -> {
			edt(() -> Screens.<JButton> field(dialog, "btnExport").doClick());
			try {
				for (int x = 0; x < 50 && folder.list().length == 0; x++)
					Thread.sleep(200);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		});
		edt(dialog::dispose);
		// named after the driver, then the document
		File copy = folder.listFiles()[0];
		assertEquals(driver.toString() + " - " + name, copy.getName());
		assertEquals("permis C", new String(Files.readAllBytes(copy.toPath())));
	}
}
