/*
 * Checks that the tray server hands a dropped file to the company whose FTP_DIRECTORY is that
 * folder. It points one company at a fresh temporary folder and creates a second company. A
 * listener on the FileReadManager singleton puts each read result into a queue. It then starts
 * ServerUI, writes a three-byte file into the folder, waits for a result, and checks the result's
 * status and the database company in use.
 */
package transpo.system.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Societe;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.util.reader.FileReadListener;
import transpo.system.util.reader.FileReadManager;
import transpo.system.util.reader.FileReadResult;

/**
 * The tray variant of the server program: its tray icon where the desktop has a tray, and a
 * watcher on each folder of each company that hands the files dropped there to the import.
 */
public class ServerUITest {

	@Test
	public void fileDroppedInACompanyFolderIsImportedUnderThatCompany() throws Exception {
		File folder = Files.createTempDirectory("tims-ftp").toFile();
		Societe watched = TestBases.company("Tray Watched");
		try (Connection root = TestBases.root();
				PreparedStatement stm = root.prepareStatement("UPDATE " + TestBases.MAIN + ".t_societe SET FTP_DIRECTORY=? WHERE COMPANY_NAME=?")) {
			stm.setString(1, folder.getAbsolutePath());
			stm.setString(2, watched.getNomSociete());
			stm.executeUpdate();
		}
		TestBases.company("Tray Other");

		// Holds up to ten results; add throws IllegalStateException if the queue is already full
		// when the reader reports.
		BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(10);
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});
		new ServerUI();

		Files.write(new File(folder, "UNKNOWN.DDD").toPath(), new byte[] { 1, 2, 3 });
		// poll gives null after 30 seconds without a result, which the next assertion turns into
		// its message.
		FileReadResult result = results.poll(30, TimeUnit.SECONDS);
		assertNotNull("the dropped file was not handed to the import", result);
		assertEquals(0, result.getStatus());
		// Passes only if the current company after the import is the watched one, not "Tray
		// Other".
		assertEquals(watched.getNomBase(), BddTransport.getInstance().getCompany().getNomBase());
	}
}
