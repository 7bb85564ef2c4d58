/*
 * Drives the Downloads menu actions against the desktop main window, after one driver card file
 * and one vehicle unit file have been imported for a fresh company. The setup queues both files
 * and waits for two results through a listener. It then waits until the "uploader" thread blocks
 * on its queue again, and sets Transport.apiMode to 0. Each test opens an action's dialog, reads
 * its first table or list, and disposes of it. The static company, file names and result queue are
 * shared, and the declined-driver test takes a third result from that same queue.
 */
package transpo.system.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Societe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ApercuCarte;
import transpo.system.ui.views.CompanyCardUI;
import transpo.system.ui.views.DialogTelechargementDonneesConducteur;
import transpo.system.ui.views.DialogTelechargementDonneesUEV;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.reader.FileReadListener;
import transpo.system.util.reader.FileReadManager;
import transpo.system.util.reader.FileReadResult;

/**
 * Screens of the Downloads menu: the download states (Telechargement, TelechargementUEV) list the
 * driver card and vehicle unit downloads of the month once imported, and the company cards
 * (CompanyCard) are created there.
 */
public class DownloadsScreensTest {

	private static Societe company;
	private static String card;
	private static String vehicleUnit;
	/**
	 * Capacity 2 fits the two setup results; the declined-driver test's result arrives only after
	 * those two have been polled out.
	 */
	private static final BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(2);

	@BeforeClass
	public static void importDownloads() throws Exception {
		company = TestBases.company("Screens Test");
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});
		File folder = Files.createTempDirectory("tims-states").toFile();
		// A minute timestamp such as "2403121530" keeps each run's file names apart from those of
		// runs in other minutes. The declined-driver file reuses this suffix through
		// card.substring(17), since the prefix "F__10000000000001" is 17 characters long.
		String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
		card = "F__10000000000001" + now + ".C1B";
		vehicleUnit = "F__AB-123-CD____" + now + ".V1B";
		FileReadManager.getInstance().queueFiles(Arrays.asList(
				TachographFiles.write(folder, card, TachographFiles.driverCard(LocalDate.now().minusDays(2).toString())),
				TachographFiles.write(folder, vehicleUnit, TachographFiles.vehicleUnitG1())));
		// One result per queued file, each within 60 seconds.
		for (int i = 0; i < 2; i++)
			assertNotNull(results.poll(60, TimeUnit.SECONDS));
		// the reader gives its own notice of a result after this listener: once it waits for the
		// next file, the notice no longer builds a second main window beside the screens' one
		for (Thread reader : Thread.getAllStackTraces().keySet())
			while (reader.getName().equals("uploader") && !Arrays.toString(reader.getStackTrace()).contains("LinkedBlockingQueue.take"))
				Thread.sleep(20);
		// the screens belong to the main window of the desktop program
		Transport.apiMode = 0;
	}

	/** Runs the menu action and gives the dialog that it opened. */
	private static <T extends JDialog> T open(final AbstractAction action, Class<T> dialog) throws Exception {
		action.putValue("appli", MainFrameTransport.getInstance());
		// invokeAndWait returns once actionPerformed has returned on the event thread; only then
		// is the dialog looked up among the showing windows.
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
		// A dialog of the same class disposed by an earlier test is no longer showing and is
		// skipped.
		for (Window window : Window.getWindows())
			if (dialog.isInstance(window) && window.isShowing())
				return dialog.cast(window);
		throw new AssertionError(dialog.getSimpleName() + " not opened");
	}

	/** The components of a kind in a window, in the order of the layout. */
	private static <T extends Component> List<T> find(Container container, Class<T> kind, List<T> found) {
		// Unlike Screens.all, a matching component is not searched further. Recursion enters only
		// containers that did not match, depth first in component order, so get(0) is the first
		// match met.
		for (Component component : container.getComponents()) {
			if (kind.isInstance(component))
				found.add(kind.cast(component));
			else if (component instanceof Container)
				find((Container) component, kind, found);
		}
		return found;
	}

	private static JTable table(JDialog dialog) {
		JTable table = find(dialog, JTable.class, new ArrayList<JTable>()).get(0);
		// The dialog is closed here, before the caller's assertions read the table returned.
		dialog.dispose();
		return table;
	}

	@Test
	public void driverDownloadsOfTheMonthAreListed() throws Exception {
		DialogTelechargementDonneesConducteur states = open(new Telechargement(), DialogTelechargementDonneesConducteur.class);
		final JTable table = find(states, JTable.class, new ArrayList<JTable>()).get(0);
		assertEquals(1, table.getRowCount());
		assertEquals("DUPONT JEAN", table.getValueAt(0, 0));
		assertEquals(card, table.getValueAt(0, 2));

		// the overview of the selected download, read again from the archive
		for (final JButton button : find(states, JButton.class, new ArrayList<JButton>()))
			if (button.getText().equals(LanguageTranslator.getString("button.overview")))
				SwingUtilities.invokeAndWait(() -> {
					// Selecting the row and clicking in one event-thread job makes the overview
					// action see the selected download.
					table.setRowSelectionInterval(0, 0);
					button.doClick();
				});
		ApercuCarte overview = null;
		// If more than one overview is showing, the last one listed is kept.
		for (Window window : Window.getWindows())
			if (window instanceof ApercuCarte && window.isShowing())
				overview = (ApercuCarte) window;
		assertNotNull("no overview", overview);
		overview.dispose();
		// Disposing both keeps them out of the window scans of later tests.
		states.dispose();
	}

	@Test
	public void vehicleUnitDownloadsOfTheMonthAreListed() throws Exception {
		JTable table = table(open(new TelechargementUEV(), DialogTelechargementDonneesUEV.class));
		assertEquals(1, table.getRowCount());
		assertEquals(TachographFiles.REGISTRATION, table.getValueAt(0, 0));
		assertEquals(vehicleUnit, table.getValueAt(0, 2));
		assertEquals("11/03/24 -> 12/03/24", table.getValueAt(0, 3));
	}

	@Test
	public void declinedUnknownDriverIsToldInTheReadingBoxAndNothingIsImported() throws Exception {
		final List<String> boxes = new ArrayList<String>();
		// Same timestamp and extension as the setup card but a different number, with a driver
		// card built under the name DURAND.
		File file = TachographFiles.write(Files.createTempDirectory("tims-unknown").toFile(), "F__40000000000001" + card.substring(17),
				TachographFiles.driverCard(LocalDate.now().minusDays(2).toString(), "4000000000000100", "DURAND", 2));
		// Quitter in the driver creation question, then OK in the box of the result, shown on the
		// screen as the desktop program shows it
		MessageSystemManager.setMessageLevel(MessageSystemManager.CLIENT_LEVEL);
		// Every dialog shown during the import has the message of each JOptionPane recorded, then
		// is answered with its first button.
		Screens.answering(dialog -> {
			for (JOptionPane pane : Screens.all(dialog, JOptionPane.class))
				boxes.add(String.valueOf(pane.getMessage()));
			Screens.first(dialog);
		}, () -> {
			FileReadManager.getInstance().queueFiles(Arrays.asList(file));
			try {
				assertEquals(0, results.poll(60, TimeUnit.SECONDS).getStatus());
				// Waits at most 100 × 100 ms, that is 10 seconds, for both boxes to be recorded.
				for (int i = 0; i < 100 && boxes.size() < 2; i++)
					Thread.sleep(100);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			} finally {
				// Placed in finally so the API level is restored even when the status assertion or
				// the wait fails.
				MessageSystemManager.setMessageLevel(MessageSystemManager.API_LEVEL);
			}
		});
		String unknown = LanguageTranslator.getString("card.unknownDriver", "DURAND", "JEAN");
		// Both boxes, the question and the box of the result, must carry the same unknown-driver
		// text.
		assertEquals(Arrays.asList(unknown, unknown), boxes);
		try (Connection root = TestBases.root()) {
			// One query adds the count of DURAND drivers to the count of downloads under the
			// file's name, so 0 means neither was stored.
			ResultSet rs = root.createStatement().executeQuery("SELECT (SELECT COUNT(*) FROM " + company.getNomBase()
					+ ".t_conducteur WHERE NOM_CONDUCTEUR='DURAND') + (SELECT COUNT(*) FROM " + company.getNomBase()
					+ ".t_telechargement WHERE NOM_FICHIER='" + file.getName() + "')");
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void companyCardIsCreatedForAnAgency() throws Exception {
		Agence agency = new Agence(0);
		agency.setDescription("Agence de Lyon");
		agency.setCleInterneAgence("LY");
		assertTrue(agency.insert());
		final CompanyCardUI cards = open(new CompanyCard(), CompanyCardUI.class);
		SwingUtilities.invokeAndWait(() -> {
			// Fields are filled in layout order: card number, three dates as dd/MM/yyyy, then the
			// owner. Save runs in the same event-thread job.
			cards.newLine();
			List<JTextField> fields = find(cards, JTextField.class, new ArrayList<JTextField>());
			fields.get(0).setText("C000000000000100");
			fields.get(1).setText("01/01/2024");
			fields.get(2).setText("01/02/2024");
			fields.get(3).setText("01/02/2029");
			fields.get(4).setText("Service exploitation");
			cards.save();
		});
		JList<?> list = find(cards, JList.class, new ArrayList<JList>()).get(0);
		assertEquals(1, list.getModel().getSize());
		cards.dispose();
		try (Connection root = TestBases.root()) {
			ResultSet rs = root.createStatement().executeQuery(
					"SELECT AGENCY_ID, MEMBER_STATE, EXPIRY, OWNER FROM " + company.getNomBase() + ".COMPANY_CARD WHERE CARD_NUMBER='C000000000000100'");
			assertTrue(rs.next());
			assertEquals(agency.getCleAgence(), rs.getInt(1));
			assertEquals(17, rs.getInt(2));
			// The fourth field, "01/02/2029", comes back as EXPIRY "2029-02-01".
			assertEquals("2029-02-01", rs.getString(3));
			assertEquals("Service exploitation", rs.getString(4));
		}
	}
}
