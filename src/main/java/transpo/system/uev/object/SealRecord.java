/*
 * Decodes seal records, each an equipment type byte followed by an extended seal identifier; parse
 * cuts a buffer into consecutive records and decodes each in order.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.util.Fonctions;

public class SealRecord {
	
	/**
	 * Stride used by parse; the constructor reads only the first 9 bytes of each 11-byte slice.
	 */
	public static int RECORD_SIZE = 11;
	
	private EquipmentType equipmentType = null;
	private ExtendedSealIdentifier identifier = null;
	
	public EquipmentType getEquipmentType() {
		return equipmentType;
	}
	public void setEquipmentType(EquipmentType equipmentType) {
		this.equipmentType = equipmentType;
	}
	public ExtendedSealIdentifier getIdentifier() {
		return identifier;
	}
	public void setIdentifier(ExtendedSealIdentifier identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * Byte 0 gives the equipment type and bytes 1-8 are passed to ExtendedSealIdentifier.
	 */
	public SealRecord(byte[] toParse) {
		this.equipmentType = new EquipmentType(Fonctions.bytesToInt(toParse, 0, 1));
		this.identifier = new ExtendedSealIdentifier(Arrays.copyOfRange(toParse, 1, 9));
	}
	
	/**
	 * Steps by RECORD_SIZE, so a 22-byte buffer yields two records from offsets 0 and 11 and an
	 * empty buffer gives an empty list; copyOfRange pads a short trailing slice with zeros.
	 */
	public static ArrayList<SealRecord> parse(byte[] tmp) {
		ArrayList<SealRecord> toReturn = new ArrayList<SealRecord>();
		for(int start=0; start<tmp.length; start+=RECORD_SIZE) {
			SealRecord toAdd = new SealRecord(Arrays.copyOfRange(tmp, start, start+RECORD_SIZE));
			toReturn.add(toAdd);
		}
		return toReturn;
	}
}
