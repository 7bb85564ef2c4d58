/*
 * Drives the scan dialog through one whole working session. The test seeds a company base with an
 * agency and a driver, then writes two blank disc images into a temporary folder that the
 * scan.folder property names. It opens the modal scan window from a separate event-thread task and
 * clicks its buttons from the test thread. Each step relies on the one before it: the second scan
 * needs the first disc still unanalysed, and the save needs the date and analysis set just before
 * it.
 */
package transpo.system.ui.views.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.TypeActivite;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import transpo.system.LicenceManager;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.actions.Scan;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogCompanyList;

/**
 * Downloads > Scan discs (Scan): a disc is acquired from the scanner, here the image file that
 * the scanner's folder (setting scan.folder) holds, then dated, analysed and saved as the driver's
 * day with its picture.
 */
public class DialogScanTest {

	@Test(timeout = 60000)
	public void discScannedFromAnImageFileIsAnalysedAndSaved() throws Exception {
		String base = TestBases.company("Scan Test").getNomBase();
		// The path ends with the file separator, so a file name can be appended to it directly.
		Transport.savePath = Files.createTempDirectory("tims-scan").toFile().getPath() + File.separator;
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE) VALUES (1, 'Lyon', 'LY')");
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ARCHIVAGE, DATE_ENTREE_SOCIETE, DATE_SORTIE) "
				+ "VALUES (1, 1, 'DUPONT', 'PAUL', 0, '1970-01-01', '1970-01-01')");
		// a blank disc with its rings, as the scanner gives it
		File folder = Files.createTempDirectory("tims-scanner").toFile();
		// A 510-pixel white square with two black circles, 470 and 270 pixels wide, both centred
		// at 255 (20 + 235 and 120 + 135), stands for a disc with no trace. It is written to two
		// files, one for each scan clicked below.
		BufferedImage sheet = new BufferedImage(510, 510, BufferedImage.TYPE_INT_RGB);
		Graphics2D pen = sheet.createGraphics();
		pen.setColor(Color.WHITE);
		pen.fillRect(0, 0, 510, 510);
		pen.setColor(Color.BLACK);
		pen.drawOval(20, 20, 470, 470);
		pen.drawOval(120, 120, 270, 270);
		ImageIO.write(sheet, "png", new File(folder, "disc1.png"));
		ImageIO.write(sheet, "png", new File(folder, "disc2.png"));
		// Set before the Scan action runs, so the dialog reads this folder.
		System.setProperty("scan.folder", folder.getPath());

		LicenceManager.getInstance();
		Transport.apiMode = 0;
		final MainFrameTransport frame = MainFrameTransport.getInstance();
		final Scan action = new Scan();
		action.putValue("appli", frame);
		// the scan window is modal: opened apart, driven from here
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		DialogScan scan = null;
		// Polls up to 300 times at 100 ms, about 30 seconds, half the test timeout. Any company
		// list that appears on the way is disposed, and the last showing DialogScan found in a
		// pass is kept.
		for (int i = 0; i < 300 && scan == null; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof DialogCompanyList)
					window.dispose();
				if (window instanceof DialogScan && window.isShowing())
					scan = (DialogScan) window;
			}
			Thread.sleep(100);
		}
		assertNotNull("scan window not opened", scan);
		final DialogScan dialog = scan;

		SwingUtilities.invokeAndWait(() -> Screens.button(dialog, LanguageTranslator.getString("scan.scan")).doClick());
		// The array is read once by field name, and later assertions read its first element again
		// after each click.
		DiscInformation[] discs = Screens.field(dialog, "detail");
		assertNotNull("nothing scanned", discs[0].getAssociatedImage());
		assertEquals(510, discs[0].getAssociatedImage().getWidth(null));
		// the activity legend shows the colours of the activity types (5 crew, 6 other)
		assertEquals(new Color(TypeActivite.getActivityType(5).getColor()), Analyse.CouleurDE);
		assertEquals(new Color(TypeActivite.getActivityType(6).getColor()), Analyse.CouleurAA);

		// the next scan offers to keep the disc not analysed for later: its image waits
		Screens.answering(window -> {
			// Answers the windows raised by the second scan. In the disc choice, the first check
			// box is ticked before validating, which the waiting count below expects to leave
			// exactly one row.
			if (window instanceof DialogDiscSelect) {
				Screens.all(window, JCheckBox.class).get(0).setSelected(true);
				Screens.button(window, LanguageTranslator.getString("button.valid")).doClick();
			} else
				Screens.first(window);
		}, () -> {
			try {
				SwingUtilities.invokeAndWait(() -> Screens.button(dialog, LanguageTranslator.getString("scan.scan")).doClick());
			} catch (Exception ex) {
				throw new AssertionError(ex);
			}
		});
		// Counts through a root connection, naming the company base explicitly; the connection is
		// closed once read.
		ResultSet waiting = TestBases.root().createStatement().executeQuery("SELECT COUNT(*) FROM " + base + ".waiting");
		waiting.next();
		assertEquals(1, waiting.getInt(1));
		waiting.getStatement().getConnection().close();
		assertNotNull("second disc not scanned", discs[0].getAssociatedImage());

		// a night service, marked on the disc from 22:00 to 06:00 as two clicks mark it, is analysed
		SwingUtilities.invokeAndWait(() -> {
			((JTextField[]) Screens.field(dialog, "dateAnalyse"))[0].setText("11/03/2024");
			// 1320 minutes is 22:00 and 360 is 06:00, so the end comes before the start and the
			// span crosses midnight.
			dialog.setHeureDebut(1320);
			dialog.setHeureFin(false, 360);
			Screens.button(dialog, LanguageTranslator.getString("scan.analyse")).doClick();
		});
		assertTrue("night not analysed", discs[0].isAnalyzed());
		// Erasing drops that analysis, so the next analyse on the same date starts again from the
		// blank disc.
		SwingUtilities.invokeAndWait(() -> Screens.button(dialog, LanguageTranslator.getString("button.erase")).doClick());

		SwingUtilities.invokeAndWait(() -> {
			((JTextField[]) Screens.field(dialog, "dateAnalyse"))[0].setText("11/03/2024");
			Screens.button(dialog, LanguageTranslator.getString("scan.analyse")).doClick();
			((JTextArea) Screens.field(dialog, "txtComment")).setText("Retard \"client\"\tquai 2\nrepris a 9h");
		});
		final AbstractButton save = Screens.button(dialog, LanguageTranslator.getString("button.save"));
		// Save is only expected to be enabled once the analysis has run.
		assertTrue("not analysed", save.isEnabled());
		Screens.answering(Screens::first, () -> {
			try {
				SwingUtilities.invokeAndWait(save::doClick);
			} catch (Exception ex) {
				throw new AssertionError(ex);
			}
		});

		Statement check = TestBases.root().createStatement();
		ResultSet day = check.executeQuery("SELECT REPOS, SOURCE_NAME FROM " + base + ".t_jour WHERE CLE_CHAUFFEUR=1 AND DATE_JOUR='2024-03-11'");
		assertTrue("no day saved", day.next());
		// a disc without a trace is a day of rest
		assertEquals(1440, day.getInt(1));
		String picture = day.getString(2);
		ResultSet scanned = check.executeQuery("SELECT NOM FROM " + base + ".t_scan_image");
		assertTrue("no picture saved", scanned.next());
		// The day's SOURCE_NAME must match the name of the first stored scan image.
		assertEquals(picture, scanned.getString(1));
		// the offences of the saved days are calculated
		ResultSet calculated = check.executeQuery("SELECT DATE_CALCUL_BRUT, DATE_CALCUL_MODIFIE FROM " + base + ".t_conducteur WHERE CLE_CHAUFFEUR=1");
		calculated.next();
		// Both calculation dates are checked in one string, and each must be the analysed day.
		assertEquals("2024-03-11 2024-03-11", calculated.getString(1) + " " + calculated.getString(2));
		// the day's comment, typed on two lines, is saved whole
		ResultSet comment = check.executeQuery("SELECT COMM_ASS FROM " + base + ".t_lien_jour_commass WHERE CLE_CHAUFFEUR=1");
		assertTrue("no comment saved", comment.next());
		// The text holds quotes, a tab and a newline, and must come back character for character.
		assertEquals("Retard \"client\"\tquai 2\nrepris a 9h", comment.getString(1));
		check.getConnection().close();
		// Disposed on the event thread, as the dialog's other actions in this test are run there.
		SwingUtilities.invokeAndWait(dialog::dispose);
	}
}
