/*
 * Decodes a 15-byte registration identification: byte 0 is the nation code and bytes 1-14 are
 * handed to VehicleRegistrationNumber for the code page and number text.
 */
package transpo.system.uev.object;

import java.util.Arrays;

import transpo.system.util.Fonctions;

public class VehicleRegistrationIdentification {

	private int nationNumeric = 0;
	private VehicleRegistrationNumber vrn = null;
	
	public int getNationNumeric() {
		return nationNumeric;
	}
	public void setNationNumeric(int nationNumeric) {
		this.nationNumeric = nationNumeric;
	}
	public VehicleRegistrationNumber getVrn() {
		return vrn;
	}
	public void setVrn(VehicleRegistrationNumber vrn) {
		this.vrn = vrn;
	}
	
	public VehicleRegistrationIdentification(byte[] toParse) {
		this.nationNumeric = Fonctions.bytesToInt(toParse, 0, 1);
		this.vrn = new VehicleRegistrationNumber(Arrays.copyOfRange(toParse, 1, 15));
	}
	
}
