package transpo.system.uev.object;

import transpo.system.util.Fonctions;

/**
* 
* Seal identifier<br>
* Size 8 octet<br>
* 
*/
public class ExtendedSealIdentifier {
	
	private String manufacturerCode = null;//2octet
	private String sealIdentifier = null;//6octet ascii
	
	/**
	 * @return the manufacturerCode
	 */
	public String getManufacturerCode() {
		return manufacturerCode;
	}

	/**
	 * @param manufacturerCode the manufacturerCode to set
	 */
	public void setManufacturerCode(String manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	/**
	 * @return the sealIdentifier
	 */
	public String getSealIdentifier() {
		return sealIdentifier;
	}

	/**
	 * @param sealIdentifier the sealIdentifier to set
	 */
	public void setSealIdentifier(String sealIdentifier) {
		this.sealIdentifier = sealIdentifier;
	}

	/**
	 * Expects at least 8 bytes: a 2-byte manufacturer code at offset 0 and a 6-byte identifier at
	 * offset 2.
	 */
	public ExtendedSealIdentifier(byte[] toParse){
		
		this.manufacturerCode = Fonctions.getStringFromBuffer(toParse, 0, 2);
		this.sealIdentifier = Fonctions.getStringFromBuffer(toParse, 2, 6);
	}

}
