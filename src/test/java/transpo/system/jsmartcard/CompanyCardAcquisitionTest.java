package transpo.system.jsmartcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cardreader.ImageCard;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.Screens;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * A company card read from the Downloads menu (CompanyCardAcquisition), through the card of the card
 * reader stand-in in place of the native reader: its files are written one after the other, each behind
 * its id and length, and the size of the company activities follows the number of records that
 * the card announces.
 */
public class CompanyCardAcquisitionTest {

	@Test
	public void companyCardIsDownloadedIntoTheSaveFolder() throws Exception {
		TestBases.start();
		ImageCard card = new ImageCard(TachographFiles.companyCard());
		CompanyCardAcquisition acquisition = new CompanyCardAcquisition();
		acquisition.communicator = new SmartCardCommunicator(card);
		long before = System.currentTimeMillis();
		assertEquals(2, acquisition.lireCaP());

		File download = null;
		for (long time = before; download == null && time <= System.currentTimeMillis() + 60000; time += 60000) {
			File candidate = new File(Transport.savePath + new SimpleDateFormat("yyMMddHHmm").format(new Date(time)) + ".S1B");
			if (candidate.exists())
				download = candidate;
		}
		assertNotNull("no download in " + Transport.savePath, download);
		ByteBuffer read = ByteBuffer.wrap(Files.readAllBytes(download.toPath()));
		download.delete();
		List<String> ids = new ArrayList<String>();
		byte[] activities = null;
		while (read.remaining() >= 5) {
			int id = read.getShort() & 0xFFFF;
			read.get();
			byte[] data = new byte[read.getShort() & 0xFFFF];
			read.get(data);
			ids.add(String.format("%04X", id));
			if (id == 0x050D)
				activities = data;
		}
		assertEquals(Arrays.asList("0002", "0005", "0501", "C100", "C108", "050D", "0520"), ids);
		// the whole file of activities: pointer and the two records that the card announced
		assertArrayEquals(card.files.get(0x050D), activities);
	}

	/** The reader choice (of both card communicators) validated with its preference ticked and no reader picked: no reader, and none kept. */
	@Test
	public void readerChoiceWithNothingPickedKeepsNoPreference() {
		SmartCardCommunicator.SelectSource choice = new SmartCardCommunicator(null).new SelectSource(null, new String[] { "Lecteur A", "Lecteur B" });
		Screens.button(choice.getContentPane(), LanguageTranslator.getString("preference.save")).doClick();
		Screens.button(choice.getContentPane(), LanguageTranslator.getString("button.valid")).doClick();
		assertFalse(choice.isCanceled());
		assertNull(choice.getSrcName());
		assertNull(Preferences.userRoot().node("TIMS").get("preference.reader", null));
		CCIDReader.SelectSource other = new CCIDReader().new SelectSource(null, new String[] { "Lecteur A", "Lecteur B" });
		Screens.button(other.getContentPane(), LanguageTranslator.getString("preference.save")).doClick();
		Screens.button(other.getContentPane(), LanguageTranslator.getString("button.valid")).doClick();
		assertNull(other.getSrcName());
		assertNull(Preferences.userRoot().node("TIMS").get("preference.reader", null));
	}
}
