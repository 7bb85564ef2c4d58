/*
 * Decodes a 14-byte registration number: the first byte is kept as a code page and the next 13
 * become trimmed text, where any byte outside 0-126 is shown as '-' and clears the valid flag.
 */
package transpo.system.uev.object;

public class VehicleRegistrationNumber {

	int codePage = 0;
	String vehicleRegistrationNumber = null;
	/**
	 * Starts true and turns false only through the constructor or the setter.
	 */
	boolean valid = true;
	
	public VehicleRegistrationNumber(byte[] VRN) {
		this.codePage = VRN[0];
		byte reg[] = new byte[13];
		for (int x = 1; x < 14; x++) {
			// non-ASCII bytes are replaced by '-' and mark the number as invalid
			if (VRN[x]<127 && VRN[x]>=0) reg[x-1] = VRN[x];
			else {
				this.valid = false;
				reg[x-1] = '-';
			}
		}
		// Uses the platform default charset; trim drops leading and trailing characters up to
		// space, including zero bytes, so "AB123CD" followed by six spaces becomes "AB123CD".
		this.vehicleRegistrationNumber = new String(reg).trim();
	}
	
	@Override
	public String toString() {
		return this.codePage + " // " + this.vehicleRegistrationNumber;
	}
	
	public int getCodePage() {
		return codePage;
	}
	public void setCodePage(int codePage) {
		this.codePage = codePage;
	}
	public String getVehicleRegistrationNumber() {
		return vehicleRegistrationNumber;
	}
	public void setVehicleRegistrationNumber(String vehicleRegistrationNumber) {
		this.vehicleRegistrationNumber = vehicleRegistrationNumber;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	
}
