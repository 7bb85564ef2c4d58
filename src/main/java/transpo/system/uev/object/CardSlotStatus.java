package transpo.system.uev.object;

/**
 * 
 * Slot status<br>
 * Size 1 octet
 */
public class CardSlotStatus {

	private int slotStatus = 0;
	
	
	public CardSlotStatus(byte[] tmp)
	{
		// The byte is sign-extended, so values above 0x7F become negative.
		this.slotStatus = tmp[0];
	}
	
	/**
	 * if driver card is inserted
	 * @return true or false
	 */
	public boolean isDriverCardInserted()
	{
		// Inserted when either slot nibble holds the driver card value 1, whatever the other
		// slot holds.
		if((this.slotStatus & 0x0F) != 0x01 && (this.slotStatus & 0xF0) != 0x10)
			return false;
		return true;
	}

}
