package transpo.system.uev.comm;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vehicleunit.VehicleUnitPeer;

/**
 * A vehicle-unit session over the serial port COM5 of WindowsRS232Connector, with the vehicle-unit
 * stand-in (VehicleUnitPeer) on the other end. The connector opens the port once for the JVM, so
 * both tests share one connection, established first.
 */
public class UEVConnectionTest {

	private static VehicleUnitPeer unit;
	private static UEVConnection connection;

	@BeforeClass
	public static void connect() throws Exception {
		unit = new VehicleUnitPeer(Files.createTempDirectory("uev").toFile(), request -> {
			switch (request) {
			// the unit first answers "response pending", then the data
			case "3621": return List.of(new int[] { 0x7F, 0x36, 0x78 }, new int[] { 0x76, 0x21, 0x0A, 0x0B, 0x0C });
			case "3623": return List.of(new int[] { 0x7F, 0x36, 0x50 });
			default: return List.of(new int[] { 0x7F, 0x36, 0xFA });
			}
		});
		System.setProperty("comm.port.COM5", unit.port);
		connection = new UEVConnection(new WindowsRS232Connector());
		assertEquals(BasicUEVConnection.SUCCESS, connection.etablishConnexion());
	}

	@AfterClass
	public static void close() {
		connection.getConnector().close();
		try {
			// a read that fails (here on the closed port) gives no answer, not an empty one taken as data
			assertEquals(BasicUEVConnection.NO_RESPONSE_FROM_UEV, connection.sendCommand("3621"));
		} finally {
			unit.delete();
		}
	}

	@Test
	public void downloadSessionRunsOverTheSerialPort() throws Exception {
		unit.requests.clear();
		assertEquals(BasicUEVConnection.SUCCESS, connection.openDiagnosticSession());
		assertEquals(BasicUEVConnection.SUCCESS, connection.downloadRequest());
		assertEquals(BasicUEVConnection.SUCCESS, connection.sendCommand("3621"));
		assertEquals(new String(new char[] { 0x76, 0x21, 0x0A, 0x0B, 0x0C }), connection.getLastResponse());
		assertEquals(BasicUEVConnection.SUCCESS, connection.endOfDownload());
		assertEquals(BasicUEVConnection.SUCCESS, connection.endOfCommunication());
		assertEquals(List.of("80EEF0021081F1", "80EEF00A350000000000FFFFFFFF99", "80EEF0023621B7", "80EEF0013796", "80EEF00182E1"),
				unit.requests);
	}

	@Test
	public void negativeAnswersGiveTheirCodes() throws Exception {
		// no company card in the unit
		assertEquals(BasicUEVConnection.NO_COMPANY_CARD, connection.sendCommand("3623"));
		// no data for the day asked: the download goes on without it
		assertEquals(BasicUEVConnection.DATA_UNAVAILABLE, connection.sendCommand("362265EE4A00"));
	}
}
