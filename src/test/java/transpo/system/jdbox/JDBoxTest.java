package transpo.system.jdbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.actions.DecodeFichier;

/**
 * Downloads > DBox > Decode a file (DecodeFichier): the file that the DBox download key leaves
 * (records F0 of records F1, each holding a driver card file A7 or the blocks A1 to A6 of a vehicle
 * unit file, lengths on one byte or on the bytes that 0x8n announces) is cut into the card and
 * vehicle unit files, named from their content in the save folder, and read on request.
 */
public class JDBoxTest {

	private static String base;
	private static MainFrameTransport frame;

	@BeforeClass
	public static void start() throws Exception {
		base = TestBases.company("DBox Test").getNomBase();
		// The trailing separator is needed because names are appended to savePath; download()
		// writes into this folder.
		Transport.savePath = Files.createTempDirectory("tims-dbox").toFile().getPath() + File.separator;
		// the menu's main window; the files are then read as the server program reads them
		frame = TestBases.desktop();
		Transport.apiMode = 1;
	}

	/** A record: its tag, its length (short or long form), its content. */
	private static byte[] record(int tag, byte[]... contents) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] one : contents)
			content.write(one, 0, one.length);
		int length = content.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		// Lengths under 128 take one byte. Longer ones take 0x82 and two big-endian bytes, up to
		// 65535, so 300 gives 82 01 2C.
		if (length < 128) {
			out.write(length);
		} else {
			out.write(0x82);
			// write keeps only the low 8 bits of the int.
			out.write(length >> 8);
			out.write(length);
		}
		out.write(content.toByteArray(), 0, length);
		return out.toByteArray();
	}

	/**
	 * The card as the key downloads it: its last download (file 050E, behind its id, type and
	 * length) is the download itself, on 12 March 2024 at 18:00 UTC.
	 */
	private static byte[] downloaded(byte[] card) {
		// Each card file is a 2-byte id, 1 type byte and a 2-byte length, then its data, so the
		// next one starts 5 + length further on. The time is written big-endian into the first 4
		// data bytes of each 050E entry, changing the given array in place.
		for (int at = 0; at < card.length; at += 5 + ((card[at + 3] & 0xFF) << 8 | card[at + 4] & 0xFF))
			if (card[at] == 0x05 && card[at + 1] == 0x0E)
				for (int i = 0; i < 4; i++)
					card[at + 5 + i] = (byte) (TachographFiles.time("2024-03-12 18:00") >> (8 * (3 - i)));
		return card;
	}

	private static String download(byte[] content) throws Exception {
		File file = File.createTempFile("dbox", ".tmp", new File(Transport.savePath));
		Files.write(file.toPath(), content);
		return file.getPath();
	}

	private static int count(String sql) throws Exception {
		Statement check = TestBases.root().createStatement();
		ResultSet rs = check.executeQuery(sql);
		rs.next();
		int count = rs.getInt(1);
		check.getConnection().close();
		return count;
	}

	@Test
	public void decodedFilesAreReadOnRequest() throws Exception {
		// One F0 holds two F1 records: a card file (A7) and a vehicle unit block (A1).
		final String dbox = download(record(0xF0, record(0xF1, record(0xA7, downloaded(TachographFiles.driverCard()))),
				record(0xF1, record(0xA1, TachographFiles.vehicleUnitG1()))));
		final DecodeFichier action = new DecodeFichier();
		action.putValue("appli", frame);
		// the file is chosen, the report read and both readings asked for
		Screens.answering(dialog -> {
			// the answer of a message or a question, whatever its content
			for (JOptionPane pane : Screens.all(dialog, JOptionPane.class))
				pane.setValue(JOptionPane.YES_OPTION);
			// With no option pane, the dialog is taken as the file chooser.
			if (Screens.all(dialog, JOptionPane.class).isEmpty())
				Screens.choosing(new File(dbox)).accept(dialog);
		}, () -> {
			SwingUtilities.invokeLater(() -> action.actionPerformed(null));
			try {
				// Waits up to 600 × 100 ms = 60 s for the card download row.
				for (int i = 0; i < 600 && count("SELECT COUNT(*) FROM " + base + ".t_telechargement") == 0; i++)
					Thread.sleep(100);
			} catch (Exception ex) {
				throw new AssertionError(ex);
			}
		});
		assertEquals(1, count("SELECT COUNT(*) FROM " + base + ".t_telechargement_UEV WHERE NOM_FICHIER LIKE '%AB-123-CD%.V1B'"));
		// The card file's name holds the first 14 characters of the card number.
		assertEquals(1, count("SELECT COUNT(*) FROM " + base + ".t_telechargement WHERE NOM_FICHIER LIKE '%" + TachographFiles.CARD_NUMBER.substring(0, 14) + "%.C1B'"));
	}

	@Test
	public void emptyOrUnknownDownloadsAreRefused() throws Exception {
		// 200 bytes or less: nothing was downloaded
		assertEquals(JDBox.CODE_ERREUR_VIDE, new JDBox().decodeTmp(download(record(0xF0, record(0xF1, record(0xA7, new byte[150]))))));
		// a record of an unknown kind
		assertEquals(JDBox.CODE_ERREUR_LECTURE_DECODAGE, new JDBox().decodeTmp(download(record(0xF0, record(0xF1, record(0xA8, new byte[300]))))));
		// a download cut short after the tag of its second record
		byte[] card = record(0xF1, record(0xA7, new byte[300]));
		// Each F1 is 4 + (4 + 300) = 308 bytes. Keeping 4 + 308 + 1 bytes leaves the F0 header,
		// the first F1 and the tag of the second.
		assertEquals(JDBox.CODE_ERREUR_LECTURE_DECODAGE, new JDBox().decodeTmp(download(Arrays.copyOf(record(0xF0, card, card), 4 + card.length + 1))));
	}

	@Test
	public void vehicleUnitBlocksMakeOneFile() throws Exception {
		byte[] vehicleUnit = TachographFiles.vehicleUnitG1();
		JDBox decoder = new JDBox();
		// The vehicle unit is cut into A1 (first 600 bytes) and A2 (the rest); copyOfRange needs
		// it to be longer than 600. The decoder must join the blocks back into one file, byte for
		// byte.
		assertEquals(JDBox.CODE_OK_DECOD, decoder.decodeTmp(download(record(0xF0, record(0xF1, record(0xA1, Arrays.copyOf(vehicleUnit, 600)),
				record(0xA2, Arrays.copyOfRange(vehicleUnit, 600, vehicleUnit.length)))))));
		Vector<File> files = Screens.field(decoder, "nomFichierVehicule");
		assertEquals(1, files.size());
		assertTrue(files.get(0).getName().contains(TachographFiles.REGISTRATION));
		assertArrayEquals(vehicleUnit, Files.readAllBytes(files.get(0).toPath()));
		// Removed so it does not stay in the shared save folder.
		files.get(0).delete();
	}

	@Test
	public void cardNamedOutOfTheSaveFolderIsDropped() throws Exception {
		JDBox decoder = new JDBox();
		assertEquals(JDBox.CODE_OK_DECOD,
				decoder.decodeTmp(download(record(0xF0, record(0xF1, record(0xA7, TachographFiles.driverCard("2024-03-11", "../../tmp/dbox00")))))));
		assertEquals(0, ((Vector<?>) Screens.field(decoder, "nomFichierCarte")).size());
	}
}
