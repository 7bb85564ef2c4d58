package transpo.system.core;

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
 * The server program watches the folders of each company (FTP_DIRECTORY, several joined by ';',
 * with the sub-folders found at start) and hands each tachograph file dropped there to the import,
 * under the base of the company that owns the folder.
 */
public class ServerCoreTest {

	@Test
	public void fileDroppedInACompanyFolderIsImportedUnderThatCompany() throws Exception {
		File first = Files.createTempDirectory("tims-ftp").toFile();
		File second = Files.createTempDirectory("tims-ftp").toFile();
		File sub = new File(second, "in");
		sub.mkdir();
		Societe watched = TestBases.company("Server Watched");
		try (Connection root = TestBases.root();
				PreparedStatement stm = root.prepareStatement("UPDATE " + TestBases.MAIN + ".t_societe SET FTP_DIRECTORY=? WHERE COMPANY_NAME=?")) {
			stm.setString(1, first.getAbsolutePath() + ";" + second.getAbsolutePath());
			stm.setString(2, watched.getNomSociete());
			stm.executeUpdate();
		}
		// the session is on another company when the file comes
		TestBases.company("Server Other");

		BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(10);
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});
		new ServerCore();

		// no tachograph content: the import reports an unknown file type
		Files.write(new File(sub, "UNKNOWN.DDD").toPath(), new byte[] { 1, 2, 3 });
		FileReadResult result = results.poll(30, TimeUnit.SECONDS);
		assertNotNull("the dropped file was not handed to the import", result);
		assertEquals("UNKNOWN.DDD", result.getFile());
		assertEquals(0, result.getStatus());
		assertEquals(watched.getNomBase(), BddTransport.getInstance().getCompany().getNomBase());
	}
}
