package transpo.system.uev.object;

/**
 * 
 * Type of a tachograph equipment (EquipmentType)<br>
 * Size 1 octet
 */
public class EquipmentType {

	/**
	 * The array index is the type code, 0 to 15, so the order of the names must not change.
	 */
	private static final String[] NAMES = { "Reserved", "Driver Card", "Workshop Card", "Control Card", "Company Card",
			"Manufacturing Card", "Vehicle Unit", "Motion Sensor", "GNSS facility", "Remote communication device",
			"ITS interface module", "Plaque", "M1N1 adapter", "European Root CA", "Member State CA",
			"External GNSS connection" };

	private int type = 0;

	public EquipmentType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Name of the type; values above 15 are reserved for future use.
	 */
	@Override
	public String toString() {
		// Negative values also give "RFU".
		return (type >= 0 && type < NAMES.length) ? NAMES[type] : "RFU";
	}
}
