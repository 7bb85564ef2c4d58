/*
 * Builds vehicle-unit records byte by byte and checks what the record parsers read from them,
 * including the holder names passed on to VehicleUsed. Each test sets only the bytes it checks and
 * leaves the rest zero.
 */
package transpo.system.uev.object;

import static org.junit.Assert.assertEquals;

import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * HolderName, EquipmentType and EntryTypeDailyWorkPeriod decoded from vehicle-unit records built
 * by hand.
 */
public class TachographTypesTest {

	/** A Name: code page byte, then 35 characters padded with spaces. */
	private static void putName(byte[] buffer, int offset, int codePage, String name) {
		// The 35 bytes after the code-page byte are space-filled first, so a short name ends in
		// padding. A name must fit in 35 ISO-8859-1 bytes, where É and Ô take one byte each.
		buffer[offset] = (byte) codePage;
		Arrays.fill(buffer, offset + 1, offset + 36, (byte) ' ');
		byte[] text = name.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(text, 0, buffer, offset + 1, text.length);
	}

	@Test
	public void cardRecordGivesTheHolderNamesToTheVehicleUse() {
		byte[] record = new byte[VuCardRecord.RECORD_SIZE];
		putName(record, 0, 1, "DUPONT");
		// The first name starts at 36 because the surname takes one code-page byte plus 35
		// characters.
		putName(record, 36, 1, "JÉRÔME");

		VuCardRecord read = VuCardRecord.parse(record).get(0);
		assertEquals("DUPONT", read.getCardHolder().getSurName());
		assertEquals("JÉRÔME", read.getCardHolder().getFirstName());

		VehicleUsed used = VehicleUsed.fromVuCardRecord(read, new Vehicule());
		assertEquals("DUPONT", used.getNom());
		assertEquals("JÉRÔME", used.getPrenom());
	}

	@Test
	public void sealAndSerialNumberReadTheirEquipmentType() {
		byte[] seals = new byte[2 * SealRecord.RECORD_SIZE];
		seals[0] = 7;
		// Only the first byte of each record is set. The second record's 0xA0 is expected back
		// unchanged from getType, while its text is RFU.
		seals[SealRecord.RECORD_SIZE] = (byte) 0xA0;
		assertEquals("Motion Sensor", SealRecord.parse(seals).get(0).getEquipmentType().toString());
		assertEquals(0xA0, SealRecord.parse(seals).get(1).getEquipmentType().getType());
		assertEquals("RFU", SealRecord.parse(seals).get(1).getEquipmentType().toString());

		byte[] serial = { 0x01, 0x02, 0x03, 0x12, 0x20, 0x06, 0x21, 0x00 };
		// The assertions fix which of the eight bytes the constructor reads as the serial number
		// and which as the equipment type.
		ExtendedSerialNumber number = new ExtendedSerialNumber(serial);
		assertEquals(0x010203, number.serialNumber);
		assertEquals("Vehicle Unit", number.type.toString());
	}

	@Test
	public void controlActivityReadsTheDownloadPeriodBeginFirst() {
		byte[] record = new byte[VuControlActivityData.RECORD_SIZE];
		// 1 January 2024 then 31 January 2024, in seconds since 1970
		byte[] begin = { 0x65, (byte) 0x92, 0x00, (byte) 0x80 }, end = { 0x65, (byte) 0xB9, (byte) 0x8D, (byte) 0x80 };
		// Begin sits at offset 24 and end at 28. Read big-endian, 0x65920080 is 1704067200
		// seconds, which is asserted as 1704067200000 milliseconds.
		System.arraycopy(begin, 0, record, 24, 4);
		System.arraycopy(end, 0, record, 28, 4);

		VuControlActivityData read = VuControlActivityData.parse(record).get(0);
		assertEquals(1704067200000L, read.getDownloadPeriodBegin().getTime());
		assertEquals(1706659200000L, read.getDownloadPeriodEnd().getTime());
	}

	@Test
	public void placeRecordReadsItsEntryType() {
		byte[] place = new byte[PlaceRecord.RECORD_SIZE];
		// Offset 4 holds the entry type, and 3 is expected to map to END_MANUAL.
		place[4] = 3;
		assertEquals(EntryTypeDailyWorkPeriod.END_MANUAL, new PlaceRecord(place).getType().getType());
		assertEquals("End, time manually entered", new PlaceRecord(place).getType().toString());
	}
}
