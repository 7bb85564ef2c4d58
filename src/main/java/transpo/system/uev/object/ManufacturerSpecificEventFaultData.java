/*
 * Decodes a manufacturer-specific event or fault entry: one byte gives the manufacturer code and
 * the next three are read as text into the specific code.
 */
package transpo.system.uev.object;

import transpo.system.util.Fonctions;

public class ManufacturerSpecificEventFaultData {

	private int manufacturerCode = 0;
	private String manufacturerSpecificCode = null;
	
	public int getManufacturerCode() {
		return manufacturerCode;
	}
	public void setManufacturerCode(int manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}
	public String getManufacturerSpecificCode() {
		return manufacturerSpecificCode;
	}
	public void setManufacturerSpecificCode(String manufacturerSpecificCode) {
		this.manufacturerSpecificCode = manufacturerSpecificCode;
	}
	
	/**
	 * Byte 0 becomes the manufacturer code and bytes 1-3 go through Fonctions.getStringFromBuffer,
	 * so the array must hold at least 4 bytes.
	 */
	public ManufacturerSpecificEventFaultData(byte[] toParse) {
		this.manufacturerCode = Fonctions.bytesToInt(toParse, 0, 1);
		this.manufacturerSpecificCode = Fonctions.getStringFromBuffer(toParse, 1, 3, 0);
	}
}
