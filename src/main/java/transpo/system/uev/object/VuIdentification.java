/*
 * Decodes a vehicle unit identification block in the constructor by reading fixed byte offsets.
 * Text ranges become strings, two ranges become nested objects, a four-byte value becomes a date,
 * and two single bytes become integers. The getters and setters then expose or replace each
 * decoded value. The layout read here spans offsets 0 to 125.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuIdentification {

	// Nom du constructeur
	private String manufacturerName=null;
	// Address du constructeur
	private String manufacturerAddress=null;
	// Numero de pièce du VU
	private String partNumber=null;
	// Serial Number du VU
	private ExtendedSerialNumber serialNumber=null;
	// Identification du software du VU
	private VuSoftwareIdentification vuSoftwareIdentification=null;
	// Date de fabrication du VU
	private Date vuManufacturingDate=null;
	// Numero de l'agrement
	private String vuApprovalNumber=null;
	// Generation manageable
	private int generation=0;
	// Ability
	private int vuAbility=0;
	
	
	/**
	 * getName, setName, getAddress and setAddress read and write the manufacturer name and address
	 * fields.
	 */
	public String getName() {
		return manufacturerName;
	}
	public void setName(String name) {
		this.manufacturerName = name;
	}
	public String getAddress() {
		return manufacturerAddress;
	}
	public void setAddress(String address) {
		this.manufacturerAddress = address;
	}
	public String getPartNumber() {
		return partNumber;
	}
	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}
	public ExtendedSerialNumber getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(ExtendedSerialNumber serialNumber) {
		this.serialNumber = serialNumber;
	}
	public VuSoftwareIdentification getVuSoftwareIdentification() {
		return vuSoftwareIdentification;
	}
	public void setVuSoftwareIdentification(
			VuSoftwareIdentification vuSoftwareIdentification) {
		this.vuSoftwareIdentification = vuSoftwareIdentification;
	}
	public Date getVuManufacturingDate() {
		return vuManufacturingDate;
	}
	public void setVuManufacturingDate(Date vuManufacturingDate) {
		this.vuManufacturingDate = vuManufacturingDate;
	}
	public String getVuApprovalNumber() {
		return vuApprovalNumber;
	}
	public void setVuApprovalNumber(String vuApprovalNumber) {
		this.vuApprovalNumber = vuApprovalNumber;
	}
	public int getGeneration() {
		return generation;
	}
	public void setGeneration(int generation) {
		this.generation = generation;
	}
	public int getVuAbility() {
		return vuAbility;
	}
	public void setVuAbility(int vuAbility) {
		this.vuAbility = vuAbility;
	}
	
	
	

	
	
	public VuIdentification(byte[] toParse) {
		// Les noms de constructeurs, address etc sont lus avec un codage (peuvent contenir des accents)
		manufacturerName = Fonctions.getStringFromBuffer(toParse, 0, 36, 1);
		// The address starts where the 36-byte name ends and covers bytes 36 to 71.
		manufacturerAddress = Fonctions.getStringFromBuffer(toParse, 36, 36, 1);
		
		// Les part number et numero ne sont pas encodées
		partNumber = Fonctions.getStringFromBuffer(toParse, 72, 16, 0);
	
		// Copies seven bytes, 88 to 94. The software identification starts at 96, so byte 95 is
		// not decoded here.
		serialNumber = new ExtendedSerialNumber(Arrays.copyOfRange(toParse, 88, 95));
		
		vuSoftwareIdentification = new VuSoftwareIdentification(Arrays.copyOfRange(toParse, 96, 104));
		
		// Bytes 104 to 107 are read as one integer, which is handed to ConversionTime.getDate.
		vuManufacturingDate = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 104, 4));
		
		// The approval number covers bytes 108 to 123 and is read in mode 0, like the part number.
		vuApprovalNumber = Fonctions.getStringFromBuffer(toParse, 108, 16, 0);
		
		// Generation and ability each come from a single byte, at 124 and 125, the last offsets
		// this constructor reads.
		generation = Fonctions.bytesToInt(toParse, 124, 1);
		
		vuAbility = Fonctions.bytesToInt(toParse, 125, 1);
		
		
	}
}
