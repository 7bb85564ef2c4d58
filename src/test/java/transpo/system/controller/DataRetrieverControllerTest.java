package transpo.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fr.bradevio.component.JTextDate;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DCMissingDriverActivity;
import fr.bradevio.data.bdd.DCMissingVuActivity;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.Screens;
import transpo.system.ui.actions.DataRetriever;
import transpo.system.ui.views.DialogDataRetriever;
import transpo.system.util.reader.FileReadListener;
import transpo.system.util.reader.FileReadManager;
import transpo.system.util.reader.FileReadResult;

/**
 * Downloads > Data retrieval (DataRetriever): over a period, the downloads of the drivers and
 * vehicles of the company, and the gaps in their activity: from the last card download of a
 * driver still employed, over the days that no vehicle unit download of a vehicle covers, the
 * whole period for a vehicle never downloaded.
 */
public class DataRetrieverControllerTest {

	@Test
	public void gapsOfThePeriodAreFound() throws Exception {
		TestBases.company("Retriever Test");
		// DUPONT's card read on 12 March 2024 at 18:00 and the vehicle unit of AB-123-CD (11 and
		// 12 March), imported as the menu imports them; and a vehicle never downloaded
		final BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(2);
		// Registered before queueFiles, so a file read before the wait starts is not missed.
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});
		File folder = Files.createTempDirectory("tims-retriever").toFile();
		FileReadManager.getInstance().queueFiles(Arrays.asList(
				TachographFiles.write(folder, "F__100000000000012403121800.C1B", TachographFiles.driverCard()),
				TachographFiles.write(folder, "F__AB-123-CD____2403121800.V1B", TachographFiles.vehicleUnitG1())));
		// The files are read on another thread. Each result is awaited for up to 60 seconds.
		for (int i = 0; i < 2; i++)
			assertNotNull(results.poll(60, TimeUnit.SECONDS));
		// A vehicle with no download at all, so its gap is the whole period.
		Transport.bdd.executeCmd("INSERT INTO t_vehicule (N_IMMATRICULATION, DESIGNATION_VEHICULE, ARCHIVAGE, CLE_AGENCE, DATE_ENTREE, DATE_SORTIE) "
				+ "VALUES ('XY-999-ZZ', 'Porteur', 0, 0, '1970-01-01', '1970-01-01')");
		// Ids are looked up by registration, since the base gives them.
		Map<String, Integer> vehicles = new HashMap<String, Integer>();
		for (Vehicule vehicle : Vehicule.loadList())
			vehicles.put(vehicle.getRegistrationNumber(), vehicle.getCleVehicule());
		Conducteur driver = new Conducteur();
		driver.loadByCard(TachographFiles.CARD_NUMBER, TachographFiles.FRANCE, 0);

		final DataRetriever action = new DataRetriever();
		// desktop() opens the main window on Retriever Test's base and hands it to the action
		// under "appli".
		action.putValue("appli", TestBases.desktop());
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
		DialogDataRetriever dialog = null;
		// invokeAndWait has returned, so the dialog is looked for among the windows that are
		// showing.
		for (Window window : Window.getWindows())
			if (window instanceof DialogDataRetriever && window.isShowing())
				dialog = (DialogDataRetriever) window;
		assertNotNull("no data retrieval window", dialog);
		final DialogDataRetriever retriever = dialog;
		// The dates are set and the filter is clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			((JTextDate) Screens.field(retriever, "txtBegin")).setText("01/03/2024");
			((JTextDate) Screens.field(retriever, "txtEnd")).setText("31/03/2024");
			((JButton) Screens.field(retriever, "btnFilter")).doClick();
		});

		assertEquals(1, ((JTable) Screens.field(retriever, "tblUev")).getRowCount());
		// The full name keeps it apart from the action class imported as DataRetriever.
		fr.bradevio.data.bdd.DataRetriever found = ((DataRetrieverController) Screens.field(retriever, "controller")).getCurrent();
		// the period is taken to the end of its last day
		Map<Integer, String> gaps = new HashMap<Integer, String>();
		for (DCMissingVuActivity gap : found.getVuMissingActivities())
			gaps.put(gap.getVehicleId(), ConversionTime.dateToStringDb(gap.getBegin()) + " " + ConversionTime.dateToStringDb(gap.getEnd()));
		Map<Integer, String> expected = new HashMap<Integer, String>();
		// from the first day to the last that the download does not cover
		expected.put(vehicles.get(TachographFiles.REGISTRATION), "2024-03-01 2024-04-01");
		expected.put(vehicles.get("XY-999-ZZ"), "2024-03-01 2024-04-01");
		assertEquals(expected, gaps);
		// DUPONT is the company's only driver.
		assertEquals(1, found.getDriverMissingActivities().size());
		DCMissingDriverActivity gap = found.getDriverMissingActivities().get(0);
		assertEquals(driver.getCleConducteur(), gap.getDriverId());
		// The gap starts at the card download, 12 March 18:00, and not at the start of the period.
		assertEquals("2024-03-12 18:00", ConversionTime.dateToString(gap.getBegin(), "yyyy-MM-dd HH:mm"));
		SwingUtilities.invokeAndWait(retriever::dispose);
	}
}
