/*
 * Parses an eight-byte buffer at fixed offsets into a serial number, month-year text, equipment
 * type and manufacturer code.
 */
package transpo.system.uev.object;

import transpo.system.util.Fonctions;

/**
 * 
 * Size 8 octet<br>
 * 
 */
public class ExtendedSerialNumber {

	int serialNumber = 0;// 3octet
	String monthYear = null; // 2octet bcd
	EquipmentType type = null;// 1octet
	int manufacturerCode = 0;

	public ExtendedSerialNumber(byte[] toParse) {
		this.serialNumber = Fonctions.bytesToInt(toParse, 0, 3);

		// Offsets run 0-2 serial, 3-4 month-year, 5 type, 6 manufacturer; byte 7 is never read.
		this.monthYear = Fonctions.getStringFromBuffer(toParse, 3, 2, 0);
		this.type = new EquipmentType(Fonctions.bytesToInt(toParse, 5, 1));
		this.manufacturerCode = Fonctions.bytesToInt(toParse, 6, 1);
	}
}
